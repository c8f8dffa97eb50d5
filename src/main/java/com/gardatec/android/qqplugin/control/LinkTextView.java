/*
 * Renders an HTML string in this marquee text view and sends link clicks to a web-view listener
 * instead of the default link handling. init posts the work to the main thread. setTextViewHTML
 * parses the HTML and passes each link span to makeLinkClickable. makeLinkClickable swaps each URL
 * span for a click span that calls the listener with the URL and source page, plus a span that
 * turns off underlining. The listener is read at click time, so it may be set before or after
 * init.
 */
package com.gardatec.android.qqplugin.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gardatec.android.qqplugin.presenter.IGoWebView;

public class LinkTextView extends MarqueeTextView
{
  private Handler mHandler = new Handler(Looper.getMainLooper());
  private IGoWebView mGoWebViewListener;

  public LinkTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setGoWebViewListener(IGoWebView goWebViewListener) {
    this.mGoWebViewListener = goWebViewListener;
  }
  public void init(final String text, final String sourcePage) {
    this.mHandler.post(new Runnable() {
      public void run() {
        setTextViewHTML(LinkTextView.this, text, sourcePage);
        // Without a link movement method the click spans never receive touch events.
        setMovementMethod(LinkMovementMethod.getInstance());
      }
    });
  }

  private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final String sourcePage)
  {
	
    int start = strBuilder.getSpanStart(span);
    int end = strBuilder.getSpanEnd(span);
    int flags = strBuilder.getSpanFlags(span);
    ClickableSpan clickable = new ClickableSpan()
    {
      public void onClick(View view)
      {
        // With no listener set, a click does nothing.
        if (mGoWebViewListener != null)
          mGoWebViewListener.gotoWebView(span.getURL(), false, sourcePage);
      }
    };
    UnderlineSpan underLine = new UnderlineSpan()
    {
      public void updateDrawState(TextPaint paint)
      {
        // Drawn with no underline, so links keep the surrounding text style.
        paint.setUnderlineText(false);
      }
    };
    // Both new spans copy the link's range and flags, so they cover the same text.
    strBuilder.setSpan(clickable, start, end, flags);
    strBuilder.setSpan(underLine, start, end, flags);
    // The original URL span is removed; otherwise its own click handling would open the URL
    // alongside the listener.
    strBuilder.removeSpan(span);
  }

  private void setTextViewHTML(TextView textView, String html, String sourcePage)
  {
    CharSequence sequence = Html.fromHtml(html);
    SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
    URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
    int count = urls.length;
    for (int index = 0; index < count; index++){
    	
      makeLinkClickable(strBuilder, urls[index], sourcePage);
    }
    textView.setText(strBuilder);
  }
}
