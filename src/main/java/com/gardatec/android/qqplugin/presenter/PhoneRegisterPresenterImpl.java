/*
 * Drives phone registration: goVerfiyCodePage shows the code page and asks the server for an SMS
 * code, verifyPhoneCode sends the user's entry for checking, and DataCallback turns both server
 * answers into view actions. Meanwhile an SmsObserver watches the SMS provider. On each change it
 * pulls the newest message from the last ten minutes, extracts a six-digit code and passes it
 * through smsHandler to the view. The constructor registers the callback and the observer, and
 * doOnDestory unregisters them again.
 */
package com.gardatec.android.qqplugin.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.callback.GetPhoneRegisterCodeCallback;
import com.gardatec.android.qqplugin.callback.VerifyPhoneRegisterCodeCallback;
import com.gardatec.android.qqplugin.engine.GetPhoneRegisterCodeEngine;
import com.gardatec.android.qqplugin.engine.VerifyPhoneRegisterCodeEngine;
import com.gardatec.android.qqplugin.entity.ReqPhoneVerifyCodeEntity;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.view.IPhoneRegisterView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PhoneRegisterPresenterImpl extends BasePresenter implements IPhoneRegisterPresenter {
	private static String TAG = PhoneRegisterPresenterImpl.class.getSimpleName();
	private IPhoneRegisterView mRegisterView;
	private GetPhoneRegisterCodeEngine mGetPhoneRegisterCodeEngine;
	private VerifyPhoneRegisterCodeEngine mVerifyPhoneRegisterCodeEngine;
	private DataCallback mCallback;
	/**
	 * Same context as the private field in BasePresenter, kept again here because that field is
	 * not visible to subclasses.
	 */
	private Context mContext;
	

	private SmsObserver smsObserver;
	private final static int MSG_OUTBOXCONTENT = 88;
	/**
	 * Root of all messages; the observer is registered with descendants, so a change under any SMS
	 * sub-path triggers it.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	
	public PhoneRegisterPresenterImpl(IPhoneRegisterView registerView,
			Context context) {
		super(context);
		this.mRegisterView = registerView;
		this.mContext = context;
		mGetPhoneRegisterCodeEngine = new GetPhoneRegisterCodeEngine(mContext.getApplicationContext());
		mVerifyPhoneRegisterCodeEngine = new VerifyPhoneRegisterCodeEngine(context.getApplicationContext());
		mCallback = new DataCallback();
		mGetPhoneRegisterCodeEngine.register(mCallback);
		mVerifyPhoneRegisterCodeEngine.register(mCallback);
		
		// smsHandler is a field initializer and already exists at this point; the observer's
		// callbacks run on that handler's thread.
		smsObserver = new SmsObserver(mContext, smsHandler);
		mContext.getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
		
	}
	
	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs the
	 * presenter, and that thread must have one.
	 */
	public Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (null != msg) {
				switch (msg.what) {
				// verification code read from the SMS inbox
				case MSG_OUTBOXCONTENT:
					// obj is null when the observer has not yet matched any code, and then the
					// view is left unchanged.
					if(msg.obj != null){
						String code = (String)msg.obj;
						LogUtil.d("cft", ">>>>>>>>>>>>>>>>收到验证码：");
						mRegisterView.setVerifyCode(code);
					}
					break;

				default:
					break;
				}
			}
		}
	};
	
	class SmsObserver extends ContentObserver
	{
		private Handler smsHandler;
		private Context smsContext;
		/**
		 * Kept across onChange calls, so a change with no match resends the last code found, or
		 * null if none was found yet.
		 */
		private String code;
		public SmsObserver(Context context, Handler handler)
		{
			super(handler);
			this.smsContext = context;
			this.smsHandler = handler;
		}
		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			getSmsFromPhone();
		}
		
		private void getSmsFromPhone(){
			// The inbox is read only when the named host package holds READ_SMS; otherwise the
			// change is ignored.
			int checkResult = smsContext.getPackageManager().checkPermission("android.permission.READ_SMS", "com.tencent.mobileqq");
			if(checkResult == PackageManager.PERMISSION_GRANTED)
			{
				ContentResolver cr = smsContext.getContentResolver();  
		        String[] projection = new String[] { "body", "address", "person" };
		        // only messages received within the last ten minutes
		        String where = " date >  " + (System.currentTimeMillis() - 10*60 * 1000);  
		        Cursor cur = null;  
		        try {  
		            // Rows newer than ten minutes, newest first: with the clock at 1,000,000,000
		            // ms the filter is date > 999,400,000, and only the first row is read.
		            cur = cr.query(SMS_INBOX, projection, where, null, "date desc");  
		            if (null == cur) 
		            	return;  
		            if (cur.moveToNext()) {  
		                String number = cur.getString(cur.getColumnIndex("address"));//手机号  
		                String name = cur.getString(cur.getColumnIndex("person"));//联系人姓名列表  
		                String body = cur.getString(cur.getColumnIndex("body"));
		                LogUtil.d("cft", ">>>>>>>>>>>>>>>>手机号："+number);
		                LogUtil.d("cft", ">>>>>>>>>>>>>>>>联系人姓名列表："+name);
		                LogUtil.d("cft", ">>>>>>>>>>>>>>>>短信的内容：");
		                // Matches six digits followed by a full-width opening parenthesis; for
		                // "...482913（..." the group is "482913（" and substring(0,6) keeps
		                // "482913".
		                Pattern pattern = Pattern.compile("[0-9]{6}（");  
		                Matcher matcher = pattern.matcher(body);  
		                if(matcher.find()){ 
		                	code = matcher.group().substring(0,6);   //返回验证码号码  
		                }
		            }  
		            
		            // Sent even when no row matched, carrying whatever code holds; the handler
		            // drops null.
		            smsHandler.obtainMessage(MSG_OUTBOXCONTENT,code).sendToTarget();
		        }  catch (SecurityException e) {
                    LogUtil.uploadExceptionToRDM(TAG, e, "e.getMsg="+(e.getMessage()!=null?e.getMessage().toString():""), true, false, false, true);
                } 
		        finally {  
		            if (cur != null) {  
		                cur.close();  
		            }  
		        }
			}
		}
	}
	
	@Override
	public void doOnResume() {
		if(mRegisterView != null){
			mRegisterView.onNfcManaerResume();
		}
		
	}

	@Override
	public void doOnpause() {
		if(mRegisterView != null){
			mRegisterView.onNfcManagerPause();
		}
	}

	@Override
	public void doOnDestory() {
		// Unregisters both engines and the observer, so none of them calls into this presenter
		// after the screen is gone.
		mGetPhoneRegisterCodeEngine.unregister(mCallback);
		mVerifyPhoneRegisterCodeEngine.unregister(mCallback);
		if(smsObserver != null){
			mContext.getContentResolver().unregisterContentObserver(smsObserver);
		}
	}

	@Override
	public void initConfig(String key, int configver) {
		
	}
	//获取手机验证码
	@Override
	public void goVerfiyCodePage() {
		// The page is shown before the request is sent, so it stays up even if the request fails;
		// such a failure is only logged.
		mRegisterView.showVerifyPage();
		//向服务器发送请求获取手机验证码
		ReqPhoneVerifyCodeEntity entry = mRegisterView.getPhoneVerifyCodeEntity();
		mGetPhoneRegisterCodeEngine.reqPhoneRegisterCode(entry);
	}

	
	//验证手机验证码
	@Override
	public void verifyPhoneCode() {
		ReqPhoneVerifyCodeEntity reqEnty = mRegisterView.getVerifyPhoneVerifyCodeEntity();
		mVerifyPhoneRegisterCodeEngine.verifyPhoneRegisterCode(reqEnty);
	}
	
	//数据回调
	private class DataCallback implements GetPhoneRegisterCodeCallback,VerifyPhoneRegisterCodeCallback{

		/**
		 * No action on success, because the code arrives by SMS, typed by the user or filled in by
		 * the observer.
		 */
		@Override
		public void onGetPhoneRegisterCodeSuccessed(
				ArrayMap<String, String> param, JSONObject response) {
			
		}

		@Override
		public void onGetPhoneRegisterCodeFailed(int retCode,
				ArrayMap<String, String> param, JSONObject response) {
			LogUtil.uploadExceptionToRDM(TAG, null, "response="+(response!=null?response.toString():""), true, false, false, true);
		}

		@Override
		public void onVerifyPhoneRegisterCodeSuccessed(
				ArrayMap<String, String> param, JSONObject response) {
			DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_phoneregister_verifycode_success), 2);
			mRegisterView.goToShowResult();
		}

		@Override
		public void onVerifyPhoneRegisterCodeFailed(int retCode,
				ArrayMap<String, String> param, JSONObject response) {
			// A rejected code shows an error dialog and uploads the server response for diagnosis.
			mRegisterView.showVerifyCodeErrorDialog();
			LogUtil.uploadExceptionToRDM(TAG, null, "response="+(response!=null?response.toString():""), true, false, false, true);
		}

	}

}
