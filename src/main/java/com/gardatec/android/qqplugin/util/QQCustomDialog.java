/*
 * Fills a fixed dialog layout from a DialogUtils.DialogInfo: a title with an optional icon, two
 * HTML message blocks and up to two buttons driven by action strings. initView looks up the child
 * views and hides both buttons. setDialogInfo then shows or hides each part according to which
 * DialogInfo fields are non-empty, so it depends on the fields initView assigns. Button clicks
 * forward an action through IntentUtils, call back into DialogInfo, or simply close, each ending
 * in dismiss, which swallows any exception from the superclass.
 */
package com.gardatec.android.qqplugin.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.R;

public class QQCustomDialog extends AbstractDialog {

	LinearLayout bodyLayout;
	TextView title;
	TextView text;
	TextView text2;
	TextView lBtn;
	TextView rBtn;
	Context mContext;

	/**
	 * All constructors pass the same layout to AbstractDialog and keep the caller's context, which
	 * IntentUtils.forward receives on button clicks.
	 */
	public QQCustomDialog(Context context) {
		super(context, R.layout.qb_tenpay_custom_dialog_temp);
		mContext = context;
	}

	protected QQCustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener,
				R.layout.qb_tenpay_custom_dialog_temp);
		mContext = context;
	}

	public QQCustomDialog(Context context, int theme) {
		super(context, theme, R.layout.qb_tenpay_custom_dialog_temp);
		mContext = context;
	}

	@Override
	public void initView() {
		title =  (TextView) findViewById(R.id.dialogTitle);
		text =  (TextView) findViewById(R.id.dialogText);
		text2 =  (TextView) findViewById(R.id.dialogText2);
		lBtn =  (TextView) findViewById(R.id.dialogLeftBtn);
		rBtn =  (TextView) findViewById(R.id.dialogRightBtn);
		// Both buttons start hidden; setLeftButton and setRightButton show them only when the
		// matching text is non-empty.
		lBtn.setVisibility(View.GONE);
		rBtn.setVisibility(View.GONE);
		bodyLayout  = (LinearLayout) findViewById(R.id.bodyLayout);
	}

	@Override
	public void setDialogInfo(final DialogUtils.DialogInfo dialogInfo) {
		// A null info leaves the dialog as initView left it.
		if (dialogInfo != null) {
			setTitle(dialogInfo);
			setMessage(dialogInfo);
			setLeftButton(dialogInfo);
			setRightButton(dialogInfo);
		}
	}

	private QQCustomDialog setTitle(DialogUtils.DialogInfo dialogInfo) {
		if (!TextUtils.isEmpty(dialogInfo.title)) {	
			title.setText(dialogInfo.title);
			// titlePrepic names a field of the drawable resource class and is looked up by
			// reflection, so the icon can be chosen by name from data. Any lookup failure leaves
			// picResId at 0, which shows the title without an icon.
			if(!TextUtils.isEmpty(dialogInfo.titlePrepic)){
				int picResId = 0;
				try {
					Class<?> clz = Class.forName("com.tencent.mobileqq.buscard.R$drawable");
					picResId = clz.getDeclaredField(dialogInfo.titlePrepic).getInt(null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if (picResId != 0) {
				// setCompoundDrawables draws using the drawable's own bounds, so the 22 dp square
				// set next is what gives the icon its size.
				Drawable drawable = getContext().getResources().getDrawable(picResId);  
	            // / 这一步必须要做,否则不会显示.  
	            drawable.setBounds(0, 0, Utils.dip2px(getContext(), 22),Utils.dip2px(getContext(), 22));
	            // 设置图片在文字的哪个方向  
	            title.setCompoundDrawables(drawable, null, null, null);  
	            title.setCompoundDrawablePadding(Utils.dip2px(getContext(), 8));
				} else {
					title.setCompoundDrawables(null, null, null, null);
				}
			}else{
				title.setCompoundDrawables(null, null, null, null);  
			}
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
		return this;
	}

	private QQCustomDialog setMessage(DialogUtils.DialogInfo dialogInfo) {
		if (!TextUtils.isEmpty(dialogInfo.firstContent)) {
			// A text size of zero or less keeps the layout's size, while gravity and link colour
			// are applied every time.
			if (dialogInfo.firstContent_textsize > 0) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						dialogInfo.firstContent_textsize);
			}
			text.setGravity(dialogInfo.firstContent_align);
			// The content is parsed as HTML, and LinkMovementMethod makes its links respond to
			// taps.
			text.setText(Html.fromHtml(dialogInfo.firstContent));
			text.setMovementMethod(LinkMovementMethod.getInstance());
			text.setLinkTextColor(getContext().getResources().getColor(R.color.login_error_url));
			text.setVisibility(View.VISIBLE);
		} else {
			text.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(dialogInfo.secondContent)) {
			if (dialogInfo.secondContent_textsize > 0) {
				text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, dialogInfo.secondContent_textsize);
			}
			text2.setGravity(dialogInfo.secondContent_align);
			text2.setText(Html.fromHtml(dialogInfo.secondContent));
			text2.setMovementMethod(LinkMovementMethod
					.getInstance());
			text2.setLinkTextColor(getContext().getResources().getColor(R.color.login_error_url));
			text2.setVisibility(View.VISIBLE);
		}else{
			text2.setVisibility(View.GONE);
		}

		return this;
	}

	private QQCustomDialog setLeftButton(final DialogUtils.DialogInfo dialogInfo) {
		if (dialogInfo != null
				&& !TextUtils.isEmpty(dialogInfo.leftButton_text)) {
			lBtn.setText(dialogInfo.leftButton_text);
			lBtn.setContentDescription(dialogInfo.leftButton_text);
			lBtn.setVisibility(View.VISIBLE);
			// Without an action no listener is attached, so the visible button does nothing on
			// click.
			if(dialogInfo!=null && !TextUtils.isEmpty(dialogInfo.leftButton_action)){
				lBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String action = dialogInfo.leftButton_action;
						if (!TextUtils.isEmpty(action)) {
							// An action starting with tmast is forwarded with both bundles, close
							// only dismisses, and onLeftBtnClick runs the DialogInfo callback
							// first. Any other value does nothing and the dialog stays open. The
							// action is read at click time, so later changes to the field take
							// effect.
							if (action.startsWith("tmast")) {
								IntentUtils.forward(mContext, action, dialogInfo.paramBundle,dialogInfo.tmpBundle);
								dismiss();
							} else if (action.equals("close")) {
								dismiss();
							} else if (action.equals("onLeftBtnClick")) {
								dialogInfo.onLeftBtnClick();
								dismiss();
							}
						}
					}
				});
			}
			
		} else {
			lBtn.setVisibility(View.GONE);
		}
		return this;
	}

	private QQCustomDialog setRightButton(final DialogUtils.DialogInfo dialogInfo) {
		if (dialogInfo != null
				&& !TextUtils.isEmpty(dialogInfo.rightButton_text)) {
			rBtn.setText(dialogInfo.rightButton_text);
			rBtn.setContentDescription(dialogInfo.rightButton_text);
			rBtn.setVisibility(View.VISIBLE);
			if(dialogInfo!=null && !TextUtils.isEmpty(dialogInfo.rightButton_action)){
				rBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String action = dialogInfo.rightButton_action;
						if (!TextUtils.isEmpty(action)) {
							// Same dispatch as the left button, except the callback action is
							// onRightBtnClick; onLeftBtnClick is ignored here.
							if (action.startsWith("tmast")) {
								IntentUtils.forward(mContext, action, dialogInfo.paramBundle,dialogInfo.tmpBundle);
								dismiss();
							} else if (action.equals("close")) {
								dismiss();
							} else if (action.equals("onRightBtnClick")) {
								dialogInfo.onRightBtnClick();
								dismiss();
							}
						}
					}					
				});
			}
		} else {
			rBtn.setVisibility(View.GONE);
		}
		return this;
	}

	@Override
	public void dismiss() {
		// Any exception from the base dismiss is swallowed, so a repeated or late dismiss does not
		// propagate.
		try{
			super.dismiss();
		}catch(Exception e){
			return;
		}
	
	}
	
	 /**
	   * 转换为半角字符
	   * @return
	   */
	  public String toDBC(String qString){
	     // Converts full-width characters to half-width. The ideographic space 12288 becomes an
	     // ASCII space 32, and 65281 to 65374 are shifted down by 65248; for example, full-width A
	     // (65313) becomes A (65).
	     if (!TextUtils.isEmpty(qString)) {
	        char[] c = qString.toCharArray();
	        for (int i = 0; i < c.length; i++) {
	               if (c[i] == 12288)
	               {
	                   c[i] = (char) 32;
	                   continue;
	               }if (c[i]> 65280&& c[i]< 65375)
	                  c[i] = (char) (c[i] - 65248);
	        }
	        return new String(c);
	     }else if(qString == null){
	         return "";
	     }else {
	         return qString;
	     }
	  }

}
