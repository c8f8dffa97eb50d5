/*
 * Shows the result screen after a successful recharge and lets the user follow up to two
 * promotional actions. The screen is filled from intent extras: fee, succ_msg, from, and an
 * act_info JSON array that sets a button action and a text-link action. A click on either control
 * goes to activityLinkOnClickAction, which opens a web page with signed parameters, builds a QR
 * share image over the IPC sender, or returns to BusCardActivity. The IPC connection is opened in
 * onCreate, before any click can request a QR code, and most exits go through gotoBuscardAty.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.control.MarqueeTextView;
import com.gardatec.android.qqplugin.dialog.ToastShower;
import com.gardatec.android.qqplugin.ipc.BuscardIpcSender;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.ImageUtil;
import com.gardatec.android.qqplugin.util.ShareUtil;
import com.gardatec.android.qqplugin.util.UiHelper;
import com.gardatec.android.qqplugin.util.UrlParamUtils;
import com.gardatec.android.qqplugin.util.Utils;

public class LoadSuccActivity extends NfcBaseAty implements View.OnClickListener{
    private TextView mTitle;
    private TextView mAmount;
    private TextView mBalance;
    private MarqueeTextView mRightTxt;
    private Button mBtn;
    private TextView mTextLink;
    
    /**
     * Stay null until initData finds a matching act_info entry; the click handler treats null like
     * an empty string through TextUtils.isEmpty.
     */
    private String btnShareType,btnActImgUrl,btnActUrl;
    private String txtShareType,txtActImgUrl,txtActUrl;
    
    /**
     * Starts at 0, and is updated only by clicks that pass the throttle check, so a rejected fast
     * click does not restart the interval.
     */
    private long mLastClickTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        
        // openIPC reports connection errors instead of throwing them, so the views are still built
        // if the IPC connection fails.
        openIPC();
        
        initView();
        initData();
        
        
        String actId = BaseCache.getInstance(getApplicationContext()).getString("cache_from_actid", 0);
        BuscardReport.getInstance().reportDataLog(ReportConstant.ModuleEventName.SHOW,
                actId,
                "1100",
                1800,0);
        
    }
    
    /**
     * Reuses the current intent rather than a fresh one, so every extra this screen received,
     * including those merged in onNewIntent, is passed on to BusCardActivity. skey and uin come
     * from buscard_pref and default to empty strings, and finish() takes this screen off the back
     * stack.
     */
    private void gotoBuscardAty(){
        SharedPreferences sp = getSharedPreferences("buscard_pref", MODE_PRIVATE);
        Intent intent = getIntent();
        if(null == intent)
            intent = new Intent();
        intent.setClass(this, BusCardActivity.class);
        intent.putExtra("skey", sp.getString("SP_CACHE_SKEY", ""));
        intent.putExtra("uin", sp.getString("SP_CACHE_UIN", ""));
        startActivity(intent);
        finish();
    }
   
    // 处理活动连接按钮的点击事件
    private void activityLinkOnClickAction(final String shareType,final String actImgUrl,final String actUrl){
        long curTime = System.currentTimeMillis();
        
        // A click that comes too soon after the last accepted one still leaves the screen: it
        // shows a toast and returns to BusCardActivity instead of ignoring the tap.
        if( !UiHelper.isTimeout(mLastClickTime, curTime) ){
            ToastShower.showToast(this, this.getString(R.string.qb_tenpay_bus_sharepyq_fast), Toast.LENGTH_LONG);
            gotoBuscardAty();
            return;
        }
        mLastClickTime = curTime;
        
        // Fields never set by initData arrive here as null, so a control with no configured action
        // simply returns to BusCardActivity.
        if(TextUtils.isEmpty(actUrl) || TextUtils.isEmpty(shareType)){
            gotoBuscardAty();
            return;
        }
        
        // Because && binds tighter than ||, this branch runs when the type is none of the three
        // qrcode values, or when the image URL is empty. For example, "qrcode_center" with an
        // empty image URL lands here, fails the h5page test, and returns to BusCardActivity.
        if( !shareType.equals("qrcode_center") && !shareType.equals("qrcode_leftbottom") && !shareType.equals("qrcode_rightbottom") || TextUtils.isEmpty(actImgUrl) ){
            if( shareType.equals("h5page") && !TextUtils.isEmpty(actUrl) ){
                String url = actUrl;
                ArrayMap<String,String> params = null;
                // The map starts as null and each UrlParamUtils call returns the map the next call
                // extends, so action, statistic and then signing parameters are added in that
                // order.
                params = UrlParamUtils.addActionParams(params,0);
                params = UrlParamUtils.addStatisticParams(params, 1100);
                params = UrlParamUtils.addSecurityAndSignParams(params);
                gotoQQWebView(url,params,false);
            }else{
                gotoBuscardAty();
            }
        }else{
            // Progress is dismissed in the image callback below, or at once when no QR path comes back.
            showProgress(this.getString(R.string.qb_tenpay_common_loading_text));
            Bundle param = new Bundle();
            param.putString("cmd", "getQrCode");
            param.putString("sharelink", actUrl);
            param.putInt("imgsize", 200);
            param.putInt("margin", 5);
            param.putBoolean("showlogo", false);
            // The reply Bundle is returned straight from transfer; a null reply or one without a
            // "path" entry ends the attempt with only the progress dismissed.
            Bundle bundle = BuscardIpcSender.getInstance(mOutActivity.getApplicationContext()).transfer(param);
            if(bundle!=null){
                final String qrpath = bundle.getString("path");
                
                BuscardReport.getInstance().reportErrorLog(null, "shareBigPicToWeixinPyq result: ipc_getQrcode:param="+(param!=null?param.toString():"null")+";qrcodePath="+(bundle!=null?bundle.toString():"null")+" act_img_url="+actImgUrl+"; qrpath="+(qrpath!=null?qrpath:"null")+";share_type="+shareType, null);
                
                if( !TextUtils.isEmpty(qrpath) ){
                    
                    // The share is built inside the image callback, once the bitmap for actImgUrl
                    // has loaded, by combining it with the QR file path. This path does not finish
                    // the activity, so the user stays on this screen after sharing.
                    ImageUtil.getInstance(this).loadBitmaps(actImgUrl, new ImageUtil.ImageDataCallback(){

                        @Override
                        public void onComplete(String imageUrl, Bitmap bitmap) {
                            boolean isSuccess =  ShareUtil.getInstance(getOutActivity()).shareBigPicToWeixinPyq(actImgUrl,bitmap, qrpath,shareType);
                            if(!isSuccess){
                                ToastShower.showToast(LoadSuccActivity.this, getString(R.string.qb_tenpay_bus_sharepyq_failed), Toast.LENGTH_LONG);
                            }
                            dismissProgress();
                        }
                        
                    });
                }else{
                    dismissProgress();
                }
            }else{
                dismissProgress();
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to BusCardActivity, which already calls finish(), and the key event is still
        // passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoBuscardAty();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent intentOld = this.getIntent();
        // Extras from the new intent overwrite same-named keys on the original intent, and other
        // keys are kept, so gotoBuscardAty later forwards the merged set.
        if(intentOld !=null && intent!=null && intent.getExtras()!=null){
            intentOld.putExtras(intent.getExtras());
        }
        this.setIntent(intentOld);
    }
    private void initView(){
        setContentView(R.layout.qb_tenpay_bus_load_succ);  
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.ivTitleName);
        mAmount = (TextView)findViewById(R.id.amount);
        // The balance view is cast to MarqueeTextView even though the field is declared as a plain
        // TextView.
        mBalance = (MarqueeTextView)findViewById(R.id.new_balance);
        mBtn = (Button)findViewById(R.id.pay_success_btn);
        mBtn.setOnClickListener(this);
        mTextLink = (TextView)findViewById(R.id.aty_link_text);
        mTextLink.setOnClickListener(this);
        // The text link stays hidden unless initData finds a valid "text" entry that has a label.
        mTextLink.setVisibility(View.GONE);
        
        mRightTxt = (MarqueeTextView)findViewById(R.id.ivTitleBtnRightButton);
        mRightTxt.setVisibility(View.VISIBLE);
        mRightTxt.setText(R.string.qb_tenpay_btn_close);
        mRightTxt.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //以下代码用于适配沉浸式状态栏
            findViewById(R.id.loadsucc_root).setFitsSystemWindows(true);
        }
    }
    
    private String jsonToString(JsonPrimitive jp){
        // Mapping a missing key to "" lets callers run equals and isEmpty on the result without
        // null checks.
        return jp!=null?jp.getAsString():"";
    }
    private void initData(){
        
        // Text from Utils.getPageDocString takes precedence, and the string resource is used when
        // it returns empty.
        String title = Utils.getPageDocString("qb_tenpay_bus_deposit_success_title");
        if(TextUtils.isEmpty(title)){
            title = this.getString(R.string.qb_tenpay_bus_deposit_success_title);
        }
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        if(intent != null){
            String fee = intent.getStringExtra("fee");
            if(TextUtils.isEmpty(fee)){
                mAmount.setVisibility(View.GONE);
            }else{
                // Float.valueOf throws NumberFormatException on non-numeric input. A value such as
                // "12.5" is passed as a float to the resource format string.
                mAmount.setText(String.format(this.getString(R.string.qb_tenpay_bus_deposit_amount), Float.valueOf(fee)));
            }    
            
            String newBalance = intent.getStringExtra("succ_msg");
            if(!TextUtils.isEmpty(newBalance)){
                mBalance.setText(newBalance);
            }else{
                mBalance.setVisibility(View.INVISIBLE);
            }    
            
            String from = intent.getStringExtra("from");
            
            // Any other value of "from" leaves the button label set in the layout.
            if( "BusCardActivity".equals(from)){
                mBtn.setText(this.getString(R.string.qb_tenpay_btn_continue_recharge));
            }else if( "FriendsActivity".equals(from)){
                mBtn.setText(this.getString(R.string.qb_tenpay_btn_complete));
            }
            
            String commAct = intent.getStringExtra("act_info");
            if( !TextUtils.isEmpty(commAct) ){
                JsonParser jsonParser = new JsonParser();
                // getAsJsonArray throws if act_info is valid JSON but not an array, and
                // getAsJsonObject below does the same for a non-object element.
                JsonArray actArray = jsonParser.parse(commAct).getAsJsonArray();
                if(actArray!=null&&actArray.size()>0){
                    JsonObject object = null;
                    boolean findBtnAct = false,findTxtAct = false;
                    // Only the first "btn" entry and the first "text" entry are used. For [text A,
                    // btn B, text C], A and B are taken and the loop breaks before reaching C.
                    for(int i=0;i<actArray.size();i++){
                        object = actArray.get(i).getAsJsonObject();
                        String showType = jsonToString(object.getAsJsonPrimitive("show_type"));
                        // Button fields are stored without checkActValidate; incomplete values are
                        // handled later by the click handler returning to BusCardActivity.
                        if( showType.equals("btn") && !findBtnAct ){
                            findBtnAct = true;
                            btnShareType = jsonToString(object.getAsJsonPrimitive("share_type"));
                            btnActImgUrl = jsonToString(object.getAsJsonPrimitive("act_img_url"));
                            btnActUrl = jsonToString(object.getAsJsonPrimitive("act_url"));
                            String showTxt = jsonToString(object.getAsJsonPrimitive("btn_text"));
                            if(!TextUtils.isEmpty(showTxt))
                                mBtn.setText(showTxt);
                        }else if( showType.equals("text") && !findTxtAct ){
                            findTxtAct = true;
                            txtShareType = jsonToString(object.getAsJsonPrimitive("share_type"));
                            txtActImgUrl = jsonToString(object.getAsJsonPrimitive("act_img_url"));
                            txtActUrl = jsonToString(object.getAsJsonPrimitive("act_url"));
                            String linkTxt = jsonToString(object.getAsJsonPrimitive("btn_text"));
                            // The link is shown only when the action is valid and has a non-empty
                            // label, so a valid action with no text stays hidden.
                            if( checkActValidate(txtShareType,txtActImgUrl,txtActUrl) && !TextUtils.isEmpty(linkTxt)){
                                mTextLink.setText(linkTxt);
                                mTextLink.setVisibility(View.VISIBLE);
                            }
                        }
                        
                        if( findBtnAct && findTxtAct )
                            break;
                    }
                }
            }
        }
    }
    
    //校验活动的设置是否生效
    //微信分享、二维码分享活动需要提供act_img_url，h5活动只需要act_url，两者都有活动才可生效
    private boolean checkActValidate(String shareType,String act_img_url,String  act_url){
        boolean isValidate = false;
        if( !TextUtils.isEmpty(shareType) && !TextUtils.isEmpty(shareType) ){
            if( shareType.equals("h5page") && !TextUtils.isEmpty(act_url) ){
                isValidate = true;
            }else if( !shareType.equals("h5page") && !TextUtils.isEmpty(act_img_url) ){
                isValidate = true;
            }
        }
        return isValidate;
    }
    
    private void openIPC(){
        // Catching Throwable keeps any connect failure, including errors, out of onCreate and
        // sends it to the error report instead.
        try{
            BuscardIpcSender.getInstance(mOutActivity.getApplicationContext()).connect();
        }catch(Throwable t){
            BuscardReport.getInstance().reportErrorLog(t, "BuscardIpcSender.connect() failed;", null);
        }
    }
    
    @Override
    public void onClick(View v) {
        // actId is read from the cache on each click, so the report uses the current cached value
        // rather than the one read in onCreate.
        String actId = BaseCache.getInstance(getApplicationContext()).getString("cache_from_actid", 0);
        BuscardReport buscardReport = BuscardReport.getInstance();
        
        switch (v.getId()) {
        case R.id.pay_success_btn:
            // The report call runs after the action even when the action has already called
            // finish(), because finish() does not end this method.
            activityLinkOnClickAction(btnShareType,btnActImgUrl,btnActUrl);
            buscardReport.reportDataLog(ReportConstant.ModuleEventName.CLICK,
                    actId,
                    "1100",
                    1800,18000001);
            break;
        case R.id.aty_link_text:
            activityLinkOnClickAction(txtShareType,txtActImgUrl,txtActUrl);
            
            buscardReport.reportDataLog(ReportConstant.ModuleEventName.CLICK,
                    actId,
                    "1100",
                    1800,18000002);
            break;
        case R.id.ivTitleBtnLeft:
            // The left title button returns without a click report, unlike the right close button
            // below.
            gotoBuscardAty();
            break;
        case R.id.ivTitleBtnRightButton:
            gotoBuscardAty();
            buscardReport.reportDataLog(ReportConstant.ModuleEventName.CLICK,
                    actId,
                    "1100",
                    1800,18000003);
            break;
        }
        
    }
    
}
