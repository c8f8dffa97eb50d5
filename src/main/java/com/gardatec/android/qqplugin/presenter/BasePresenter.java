/*
 * Base presenter that opens a URL in the host's browser activity and reports whether any network
 * is connected, both through the context given at construction. gotoWebView tags the URL with a
 * source_page parameter and launches only when that context is a BusCardActivity, acting through
 * its outer activity.
 */
package com.gardatec.android.qqplugin.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardatec.android.qqplugin.activity.BusCardActivity;
import com.gardatec.android.qqplugin.util.LogUtil;

public class BasePresenter implements IGoWebView{
	private Context mContext;
	
	public BasePresenter(Context mContext){
		this.mContext = mContext;
	}
	
	@Override
	public void gotoWebView(String url,boolean need_finish,String name) {
		LogUtil.d("CFT", "gotoQQWebview url="+url);
		if(url != null){
			// A query string gets "&", otherwise "?" starts one: "a?x=1" with name "home" becomes
			// "a?x=1&source_page=home", and "a" becomes "a?source_page=home".
			if(!url.contains("&source_page=")){
				if(url.contains("?")){
					url = url+"&source_page="+name;
				}else{
					url = url+"?source_page="+name;
				}
			}
			  BusCardActivity activity = null;
			  if(mContext instanceof BusCardActivity){
				  activity = (BusCardActivity)mContext;
			  }
			 
		      if(activity!=null)
		      {
		    	  Intent intent = new Intent();
		          // Launching and the optional finish go through getOutActivity() rather than the
		          // card activity itself; with any other context nothing happens.
		          intent.setClassName(activity.getOutActivity(), "com.tencent.mobileqq.activity.QQBrowserActivity");
		          intent.putExtra("url",url);
		          intent.putExtra("startOpenPageTime",System.currentTimeMillis());
		          activity.getOutActivity().startActivity(intent);
		          if(need_finish)
		          activity.getOutActivity().finish();
		      }	
		}
	}

    protected boolean isInternetConnected() {
    	boolean ret = false;
    	try{
    		  ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    		  if(connManager == null){
    			  ret = false;
    		  }else{
    			  NetworkInfo[] info = connManager.getAllNetworkInfo();
    			  if(info != null){
    				  // Any single network in CONNECTED state makes the result true; an exception
    				  // is logged and counts as offline.
    				  for(int i = 0, len = info.length; i < len; i++){
    					  if(info[i].getState() == NetworkInfo.State.CONNECTED){
    						  ret = true;
    					  }
    				  }
    			  }
    		  }
    	}catch(Exception e){
    		LogUtil.uploadExceptionToRDM("BasePresenter", e, "e.getMsg="+(e.getMessage()!=null?e.getMessage().toString():""), true, false, false, true);
    		return false;
    	}
    	return ret;
	  }
}
