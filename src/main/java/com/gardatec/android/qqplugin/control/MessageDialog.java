/*
 * A non-cancellable, full-width dialog that shows one text message; setMessage writes into the
 * TextView that initView finds, so it relies on the constructor having run initView.
 */
package com.gardatec.android.qqplugin.control;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.R;

public class MessageDialog extends Dialog {
    /** 文本框 */
    protected TextView textView;

    public MessageDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    protected void initView(Context context) {
        setContentView(R.layout.tenpay_message_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView = (TextView) findViewById(R.id.text_loading);
        // Cancelling is off; the first search key press is swallowed.
        setCancelable(false);
        // Key presses still reach this listener; with setCancelable(false), the back key alone no
        // longer closes the dialog.
        setOnKeyListener(new TextDialogKeyListener(this));
    }

    public void setMessage(String message) {
        textView.setText(message);
    }

    @Override
    public void show() { super.show(); }
}
