/*
 * Shows server-driven prompts. A DialogInfo is built from JSON or from arguments, and replaceParam
 * fills its ${name} placeholders from a Bundle; showDialog then posts to
 * HandlerUtils.getMainHandler() and, by modelId, shows either a toast or a single reused custom
 * dialog. All state is static and shared: one toast reference, one dialog instance, and the last
 * Activity seen. dimiss checks that Activity before it tears the dialog down.
 */
package com.gardatec.android.qqplugin.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.control.QQToast;

import org.json.JSONObject;

public class DialogUtils {
	private static String TAG = DialogUtils.class.getSimpleName();
	/**
	 * Set only inside the posted Runnable, so it changes after showDialog returns; dimiss acts
	 * only when given this same context.
	 */
	private static Context mContext ;  
	/**
	 * 0 is not among these ids, so showDialog treats it as "show nothing".
	 */
	public static final int MODELID_ONEBUTTON_DIALOG = 2;
	public static final int MODELID_TWOBUTTON_DIALOG = 3;
	public static final int MODELID_TOAST = 1;
	
	public static final String PARAM_CARD_NAME = "cardname";
	public static final String PARAM_CARD_CITYCODE = "citycode";
	public static final String PARAM_REGISTPHONE_TITILE = "registphone_title";
	public static final String PARAM_REGISTPHONE_AGREE = "registphone_agree";
	public static final String PARAM_REGISTPHONE_AGREE_URL = "registphone_agree_url";
	public static final String PARAM_DISBUND_FRIEND_QQ = "firendqq";
	public static final String PARAM_CITY_CODE = "dialog_citycode";
	public static final String PARAM_ORDER_ID = "dialog_orderId";
	public static final String ACTION_CLOSE_BUTTON = "close";
	public static final String ACTION_LEFT_BUTTON = "onLeftBtnClick";
	public static final String ACTION_RIGHT_BUTTON = "onRightBtnClick";
	/**
	 * Created on the first dialog request and bound to that request's Activity; later requests
	 * reuse it, even from another Activity, until dimiss clears it.
	 */
	private static QQCustomDialog dialog;
	/**
	 * Each new toast cancels this one first, so toasts replace each other instead of queueing.
	 */
	private static Toast mQQToast;

	public static void showDialog(final Activity context, final DialogInfo dialogInfo){
		// optInt returns 0 for a missing "modelid", so a response without one shows nothing.
		if(context == null || dialogInfo == null || dialogInfo.modelId == 0){
			return ;
		}
		HandlerUtils.getMainHandler().post(new Runnable() {
			
			@Override
			public void run() {
				mContext = context;
				// Ids other than the three listed match no case and show nothing; the two dialog
				// ids reach the same method.
				switch(dialogInfo.modelId){
				 case MODELID_TOAST://Toast
					 showToast(context,dialogInfo);
					 break;
				 case MODELID_ONEBUTTON_DIALOG://OneOrTwoButton
					 showDialogWithOneOrTwoButton(context,dialogInfo);
					 break;
				 case MODELID_TWOBUTTON_DIALOG://TwoButton
					 showDialogWithOneOrTwoButton(context,dialogInfo);
					 break;
				}
			}
		});
	}

	public static void showToast(Context context ,String txt,int iconType) {

		if (context != null) {
			// The old toast is cancelled even when txt is empty, so an empty text just clears the
			// current toast.
			if (mQQToast != null) {
				mQQToast.cancel();
			}
			if (!Utils.isEmpty(txt)) {
				mQQToast = QQToast.makeText(context, iconType, txt, Toast.LENGTH_SHORT).show(getTitleBarHeight(context));
			}
		}
	}

	
	
	private static void  showToast(Context context, DialogInfo dialogInfo){
    	// The cancel also happens when context is null or the title is empty, so such a call only
    	// hides the previous toast.
    	if(mQQToast != null){
    		mQQToast.cancel();
    	}
		  if(context != null && dialogInfo != null &&!Utils.isEmpty(dialogInfo.title)){
		    	// Used when titlePrepic is empty, which includes a missing "titleprepic", since
		    	// optString returns "" for that.
		    	String toastPrePic = "common_alert_icon";
		    	if(!Utils.isEmpty(dialogInfo.titlePrepic)){
		    		toastPrePic = dialogInfo.titlePrepic;
		    	}
		    	mQQToast = QQToast.makeText(context, toastPrePic, dialogInfo.title, Toast.LENGTH_SHORT).show(getTitleBarHeight(context));
		  }
	}
	
	private static void  showDialogWithOneOrTwoButton(Activity context ,DialogInfo dialogInfo ){
		  // Nothing is shown for an Activity that is already finishing.
		  if (!context.isFinishing()) {
			  if(dialogInfo == null){
				  return ;
			  }
			  // A visible dialog is dismissed before being refilled, so only the latest DialogInfo
			  // is ever on screen.
			  if(dialog != null){
				  if(dialog.isShowing()){
					  dialog.dismiss();
				  }
			  }else{
				  dialog = new QQCustomDialog(context,R.style.qZoneInputDialog);
			  }
				dialog.setDialogInfo(dialogInfo);
				// A failure in show is reported through LogUtil and swallowed; the dialog
				// reference is kept for the next request.
				try{
					dialog.show();
				}catch (Exception e){
					LogUtil.uploadExceptionToRDM(TAG,
							e,
							"e.getMsg="
									+(e.getMessage() != null? e.getMessage().toString() :"")
							, true, false, false, true);
				}
			}   	         
		
	}
	

	public static QQCustomDialog getDialogWithOneOrTwoButton(){ 	
		return dialog;
	}
	
	
	 /**
	  * Returns the title_bar_height dimension minus 5dp in pixels; for example, a 48dp bar at
	  * density 3 gives 144 - 15 = 129. If the dimension lookup throws, the result is 0; if only
	  * the density read throws, the result is the unreduced height.
	  */
	 private static int getTitleBarHeight(Context ctx) {
	        int statusBarHeight = 0;
	        try {
	        	
	            statusBarHeight = ctx.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
	            float density = ctx.getResources().getDisplayMetrics().density;
	            statusBarHeight = statusBarHeight - (int) (5 * density); //5dp
	        } catch (Exception e) {
	        	LogUtil.uploadExceptionToRDM(TAG,
						e,
						"e.getMsg="
								+(e.getMessage() != null? e.getMessage().toString() :"")
						, true, false, false, true);
	        }
	        return statusBarHeight;
	    }
	
	/**
	 * Carries the text, sizes, alignments and button labels and actions for one prompt;
	 * placeholders are filled once, at construction.
	 */
	public static class DialogInfo{
		public int retCode;
		public int modelId;
		public String title;
		public String titlePrepic;
		public String firstContent;
		public int firstContent_textsize;
		public int firstContent_align;
		public String secondContent;
		public int secondContent_textsize;
		public int secondContent_align;
		public String leftButton_text;
		public String leftButton_action;
		public String rightButton_text;
		public String rightButton_action;
		/**
		 * paramBundle starts as an empty Bundle, while tmpBundle is null unless a constructor
		 * stores the substitution Bundle there.
		 */
		public Bundle paramBundle = new Bundle();
	    public Bundle tmpBundle = null;
		/**
		 * This constructor copies title as given, without placeholder substitution.
		 */
		public DialogInfo(int modelid,String title,String titleprepic){
			this.modelId = modelid;
			this.title = title;
			this.titlePrepic = titleprepic;
		}
		
		public DialogInfo(int modelId, String title, String titlePrepic,
				String firstContent, int firstContent_textsize,
				int firstContent_align, String secondContent,
				int secondContent_textsize, int secondContent_align,
				String leftButton_text, String leftButton_action, String rightButton_text,
				String rightButton_action,Bundle tmpndle) {
			this.modelId = modelId ;
			tmpBundle = tmpndle;
			// Substitution happens here, so later changes to tmpndle do not reach the stored
			// strings.
			this.title = replaceParam(title,tmpndle);
			this.titlePrepic = titlePrepic;
			this.firstContent = replaceParam(firstContent,tmpndle);
			this.firstContent_textsize = firstContent_textsize;
			this.firstContent_align = firstContent_align;
			this.secondContent = replaceParam(secondContent,tmpndle);
			this.secondContent_textsize = secondContent_textsize;
			this.secondContent_align = secondContent_align;
			this.leftButton_text = replaceParam(leftButton_text,tmpndle);
			this.leftButton_action = replaceParam(leftButton_action,tmpndle);
			this.rightButton_text = replaceParam(rightButton_text,tmpndle);
			this.rightButton_action = replaceParam(rightButton_action,tmpndle);
		}
		
		/**
		 * Missing keys become 0 or "" through optInt and optString. A null retresult leaves every
		 * field at its default, including modelId 0, which showDialog ignores.
		 */
		public DialogInfo(JSONObject retresult,Bundle tmpndle ) {
			if(retresult != null){
				this.retCode = retresult.optInt("retcode");
				this.modelId= retresult.optInt("modelid");
				this.tmpBundle = tmpndle;
				JSONObject tipsinfo = retresult.optJSONObject("tipsinfo");
				if(tipsinfo != null){
				this.title = replaceParam(tipsinfo.optString("title"),tmpndle);
				this.titlePrepic = tipsinfo.optString("titleprepic");
				this.firstContent = replaceParam(tipsinfo.optString("firstcontent"),tmpndle);
				this.firstContent_textsize= tipsinfo.optInt("firstcontent_textsize");
				this.firstContent_align= tipsinfo.optInt("firstcontent_textalign");
				this.secondContent = replaceParam(tipsinfo.optString("secondcontent"),tmpndle);
				this.secondContent_textsize = tipsinfo.optInt("secondcontent_textsize");
				this.secondContent_align= tipsinfo.optInt("secondcontent_align");
				
				JSONObject leftbutton = tipsinfo.optJSONObject("leftbutton");
				if(leftbutton != null){
					this.leftButton_text = replaceParam(leftbutton.optString("text"),tmpndle);
					this.leftButton_action = replaceParam(leftbutton.optString("action"),tmpndle);
				}
				JSONObject rightbutton = tipsinfo.optJSONObject("rightbutton");
				if(rightbutton != null){
					this.rightButton_text = replaceParam(rightbutton.optString("text"),tmpndle);
					this.rightButton_action = replaceParam(rightbutton.optString("action"),tmpndle);
				}
				}
			}
		}


		/**
		 * Empty hooks that a subclass or an anonymous instance can override.
		 */
		public void onLeftBtnClick(){
			//Do nothing
		}
		public void onRightBtnClick(){
			//Do nothing
		}

		public void onCancel() {
			//Do nothing
			
		}
	}
 
	
	
	/**
	 * Empty or null input returns "", and a null Bundle returns the input unchanged. Otherwise six
	 * placeholders are replaced, using "" for missing keys: "Card ${cardname}" becomes "Card X"
	 * when cardname is "X", and "Card " when the key is absent. ${dialog_citycode} and
	 * ${dialog_orderId} are not replaced here.
	 */
	public static String replaceParam(String str,Bundle valueBundle){
		String cardname,citycode,registphone_title,registphone_agree,registphone_agree_url,friendQQ;
		if(!Utils.isEmpty(str)){
			if(valueBundle != null){
				cardname = valueBundle.getString(PARAM_CARD_NAME);
				citycode = valueBundle.getString(PARAM_CARD_CITYCODE);
				registphone_title = valueBundle.getString(PARAM_REGISTPHONE_TITILE);
				registphone_agree = valueBundle.getString(PARAM_REGISTPHONE_AGREE);
				registphone_agree_url = valueBundle.getString(PARAM_REGISTPHONE_AGREE_URL);
				friendQQ = valueBundle.getString(PARAM_DISBUND_FRIEND_QQ);
				if(cardname == null){
					cardname = "";
				}
				// Replacement is literal and covers every occurrence. Later steps scan the text
				// inserted by earlier ones, so a card name containing ${citycode} gets expanded
				// too.
				str = str.replace("${"+PARAM_CARD_NAME+"}", cardname);
				if(citycode == null){
					citycode = "";
				}
				str = str.replace("${"+PARAM_CARD_CITYCODE+"}", citycode);
				if(registphone_title == null){
					registphone_title = "";
				}
				str = str.replace("${"+PARAM_REGISTPHONE_TITILE+"}", registphone_title);
				if(registphone_agree == null){
					registphone_agree = "";
				}
				str = str.replace("${"+PARAM_REGISTPHONE_AGREE+"}", registphone_agree);
				if(registphone_agree_url == null){
					registphone_agree_url = "";
				}
				str = str.replace("${"+PARAM_REGISTPHONE_AGREE_URL+"}", registphone_agree_url);
				if(friendQQ == null){
					friendQQ = "";
				}
				str = str.replace("${"+PARAM_DISBUND_FRIEND_QQ+"}", friendQQ);
			}
		}else {
			str = "";
		}
		return str;
	}
	

	/**
	 * Does nothing until a posted showDialog has stored mContext. Clearing the reference makes the
	 * next request build a fresh dialog on its own Activity.
	 */
	public static void dimiss(Context contex){
		   if(mContext != null && contex != null && mContext.equals(contex) ){
			   if(dialog!= null&& dialog.isShowing()){
			   dialog.dismiss();
			   }
			   dialog = null;
		   }
	}

}
