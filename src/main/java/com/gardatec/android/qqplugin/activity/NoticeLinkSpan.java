/*
 * Clickable span for the notice link label built by BusCardNoticeLayoutListener. On click it opens
 * the notice URL in the QQ web view, with page parameters keyed by a submodule id taken from the
 * presenter's message type. It draws the link bold and dark grey with no underline.
 */
package com.gardatec.android.qqplugin.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.gardatec.android.qqplugin.util.CardParams;

import java.util.HashMap;

class NoticeLinkSpan extends ClickableSpan {
    final BusCardNoticeLayoutListener listener;
    NoticeLinkSpan(BusCardNoticeLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // Message types 4000 through 9000 keep their own value as the submodule id, and any other
        // type maps to 2000. For example, type 6000 gives 6000 and type 3000 gives 2000.
        int submoduleId = 4000;
        if (listener.activity.mPresenter.getMsgType() == 9000) {
            submoduleId = 9000;
        } else if (listener.activity.mPresenter.getMsgType() != 4000) {
            if (listener.activity.mPresenter.getMsgType() == 5000) {
                submoduleId = 5000;
            } else if (listener.activity.mPresenter.getMsgType() == 6000) {
                submoduleId = 6000;
            } else if (listener.activity.mPresenter.getMsgType() == 7000) {
                submoduleId = 7000;
            } else if (listener.activity.mPresenter.getMsgType() == 8000) {
                submoduleId = 8000;
            } else {
                submoduleId = 2000;
            }
        }
        HashMap<String, String> clickInfo = CardParams.addPageParams(null, submoduleId);
        // b_c_flag is 0 for notice links, unlike the 1 used by the web click handlers.
        clickInfo.put("b_c_flag", "0");
        listener.activity.gotoQQWebView(listener.notice.getUrl(), clickInfo, null, false);

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.rgb(66, 66, 66));
        ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ds.setUnderlineText(false);
    }
}
