/*
 * Formats and shows the notice once its layout has run. It cuts and wraps the content to the text
 * view's width and writes the result back to the NoticeEntity; for type 1 it also appends a
 * tappable link. It then wires the close image, sets the event button's top margin to zero and
 * registers EventButtonLayoutListener for the next pass.
 */
package com.gardatec.android.qqplugin.activity;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.entity.NoticeEntity;
import com.gardatec.android.qqplugin.util.StringUtil2;

class NoticeTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final BusCardActivity activity;
	final NoticeEntity info;

	NoticeTextLayoutListener(BusCardActivity activity, NoticeEntity info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onGlobalLayout() {
		// The listener is removed first so this runs only once.
		activity.mNoticeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		TextView textView = (TextView) activity.findViewById(R.id.buscard_notice_txt);
		ImageView setLayoutImg = (ImageView) activity.findViewById(R.id.buscard_notice_img);
		String noticetext = info.getContent();
		/** 不能超过100个字 */
		if (noticetext.length() > 100) {
			// Type 2 keeps 97 characters plus three dots, 100 in all; type 1 keeps 90 plus three
			// dots; other types stay uncut.
			if (info.getType() == 2) {
				noticetext = noticetext.substring(0, 97) + "...";
			} else if (info.getType() == 1) {
				noticetext = noticetext.substring(0, 90) + "...";
			}
			info.setContent(noticetext);
		}
		float totalWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		Paint paint = textView.getPaint();
		float setLayTv = paint.measureText(noticetext, 0, noticetext.length());
		/** 如果文本长度大于textview宽度 */
		if (setLayTv > totalWidth) {
			float textSize = 0;
			StringBuilder sb = new StringBuilder();
			// Characters are appended while the running width still fits. On overflow a newline is
			// added and i-- retries the same character on the new line; at width 100 and 30 px per
			// character, the fourth character (120) starts line two.
			for (int i = 0; i < noticetext.length(); i++) {
				char word = noticetext.charAt(i);
				textSize += paint.measureText(String.valueOf(word));
				if (textSize <= totalWidth) {
					sb.append(word);
				} else {
					sb.append("\n");
					i--;// 字符距离过小  少1必换行
					textSize = 0;
				}
			}
			info.setContent(sb.toString());
		}
		if (info.getType() == 2) {
			textView.setText(info.getContent());
		} else if (info.getType() == 1) {
			String hint = info.getContent() + "xxx" + (StringUtil2.isEmpty(info.getLinkText()) ? "详情" : info.getLinkText()) + ">";
			String s;
			// 根据最后一行剩余宽度决定链接前换行还是加空格
			if ((int) textView.getPaint().measureText(hint) % textView.getWidth() < textView.getPaint().measureText(
					hint.substring(hint.indexOf("xxx") + 3))) {
				s = hint.replace("xxx", "\r\n");
			} else {
				s = hint.replace("xxx", "   ");
			}
			SpannableString spannableString = new SpannableString(s);
			// 设置点击事件
			spannableString.setSpan(new NoticeLinkSpan(new BusCardNoticeLayoutListener(activity, info)), spannableString.length() - 3,
					spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(spannableString);
		}
		setLayoutImg.setOnClickListener(new NoticeCloseListener(this));
		View  eventButton=activity.findViewById(R.id.buscard_event_button);
        LinearLayout.LayoutParams para=(LinearLayout.LayoutParams)eventButton.getLayoutParams();
        para.topMargin=0;
        eventButton.setLayoutParams(para);
         activity.mNoticeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new EventButtonLayoutListener(this));
	}
}
