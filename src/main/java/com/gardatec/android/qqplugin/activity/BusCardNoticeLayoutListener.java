/*
 * Runs after the notice area has been laid out, fits the notice text into the doc label and wires
 * up its click handlers. It first unregisters itself and cuts long content short. It then inserts
 * line breaks by measuring each character against the label's inner width, and writes the result
 * back into the NoticeEntity. Type 2 notices show plain text; type 1 notices get a trailing link
 * label whose span opens the notice URL through NoticeLinkSpan. Last, it attaches the icon click
 * listener and a NoticeGlobalLayoutListener to the same layout.
 */
package com.gardatec.android.qqplugin.activity;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatec.android.qqplugin.entity.NoticeEntity;
import com.gardatec.android.qqplugin.util.Utils;

class BusCardNoticeLayoutListener implements
        ViewTreeObserver.OnGlobalLayoutListener {
    final BusCardActivity activity;
    final NoticeEntity notice;
    BusCardNoticeLayoutListener(BusCardActivity activity, NoticeEntity notice) {
        this.activity = activity;
        this.notice = notice;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the wrapping below runs for this layout pass only; the label's width is
        // only known once layout has happened, which is why the work waits until now.
        activity.mNoticeLayout.getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);
        TextView docLabel = (TextView) activity
                .findViewById(R.id.bus_card_doc_label);
        ImageView iconView = (ImageView) activity
                .findViewById(R.id.bus_card_doc_icon);
        String content = notice.getContent();
        // Over 100 characters, type 2 keeps 97 characters plus the ellipsis (100 in all), and type
        // 1 keeps 90 plus the ellipsis to leave room for the link label. Other types are written
        // back unchanged.
        if (content.length() > 100) {
            if (notice.getType() == 2) {
                content = content.substring(0, 97) + "...";
            } else if (notice.getType() == 1) {
                content = content.substring(0, 90) + "...";
            }
            notice.setContent(content);
        }
        // Wrap the content manually so each line fits the label width
        float paddingLenghth = docLabel.getWidth() - docLabel.getPaddingLeft()
                - docLabel.getPaddingRight();
        Paint p = docLabel.getPaint();
        float contentWidth = p.measureText(content, 0, content.length());
        if (contentWidth > paddingLenghth) {
            final StringBuilder sb = new StringBuilder();
            float length = 0;
            for (int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);
                float cw = p.measureText(String.valueOf(c));
                length += cw;
                // A character stays on the current line while the running width fits. The test
                // length == cw also accepts the first character of a line even when it alone is
                // wider than the label, which keeps the loop from retrying that character forever.
                if (length <= paddingLenghth || length == cw) {
                    sb.append(c);
                } else {
                    // Step back so the same character is measured again as the first one of the
                    // new line. Example: with width 100 and characters 40 wide, two fit (80); the
                    // third reaches 120, so a newline is added and that character restarts the
                    // line at 40.
                    i--;
                    length = 0;
                    sb.append("\n");
                }
            }
            notice.setContent(sb.toString());
        }
        if (notice.getType() == 2) {
            docLabel.setText(notice.getContent());
        } else if (notice.getType() == 1) {
            // The xxx marker holds the join between the content and the link label, so it can be
            // swapped for a line break or for spaces below.
            String text = notice.getContent() + "xxx";
            text += Utils.isEmpty(notice.getUrlText()) ? "详情" : notice
                    .getUrlText();
            text += ">";
            String realText = text;
            // Compares the width left on the last wrapped row (total text width modulo the label
            // width) with the width of the link label after the marker. If the label would not fit
            // in that space it moves to its own line; otherwise three spaces separate it. A zero
            // label width skips the check and uses spaces.
            if (docLabel.getWidth() > 0 && (int) docLabel.getPaint().measureText(text)
                    % docLabel.getWidth() < docLabel.getPaint().measureText(
                    text.substring(text.indexOf("xxx") + 3))) {
                realText = text.replace("xxx", "\r\n");
            } else {
                realText = text.replace("xxx", "   ");
            }
            SpannableString ss = new SpannableString(realText);
            // The span covers the two characters just before the final >, so the > itself is never
            // linked; with the default two-character label this is exactly the label.
            ss.setSpan(new NoticeLinkSpan(this), ss.length() - 3, ss.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            docLabel.setMovementMethod(LinkMovementMethod.getInstance());
            docLabel.setText(ss);
        }
        iconView.setOnClickListener(new NoticeIconClickListener(this));
        // Added only after this listener has removed itself, so the new listener handles later
        // layout passes instead of this one.
        activity.mNoticeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new NoticeGlobalLayoutListener(this));
    }



}
