/*
 * Text-only loading dialog: initViews fills the window width, finds the message label, makes the
 * dialog non-cancellable and blocks the Search key, and setMessage replaces the label text
 * afterward.
 */
package com.gardatec.android.qqplugin.control;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.gardatec.android.qqplugin.R;

/**
 * 只有文字显示的提示框 一般在这里改变提示文字进行提示信息的显示的更改
 */
public class TextLoadingDialog extends Dialog {

	protected TextView messageView;

	public TextLoadingDialog(Context context, int theme) {
		super(context, theme);
		initViews(context);
	}

	protected void initViews(Context context) {
		setContentView(R.layout.loading_text_layout);
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Looked up by the same view id that the progress dialog uses for its message, here in the
		// text-only layout.
		messageView = (TextView) findViewById(R.id.progress_messgae);
		setCancelable(false);
		setOnKeyListener(new TextDialogKeyListener(this));
	}

	/**
	 * Update the text in this dialog.
	 */
	public void setMessage(String str) {
		// messageView is always set, since the constructor runs initViews before the dialog can be
		// used.
		messageView.setText(str);
	}

	@Override
	public void show() {
		super.show();
	}
}
