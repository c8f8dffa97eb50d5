/*
 * Holds the content and callbacks of one plugin dialog: a title and icon name, two text blocks
 * with size and alignment, and up to two buttons with text and action strings. It is filled either
 * from a server JSON result or through Builder. On the JSON path the title, content and button
 * strings pass through replaceParam, which fills ${key} placeholders from a bundle. Builder copies
 * its values as given. The click callbacks overridden from the base class are forwarded to
 * whichever listener was set, so a dialog view can call onLeftBtnClick, onRightBtnClick or
 * onCancel without knowing who handles them.
 */
package com.gardatec.android.qqplugin.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.Utils;

public class DialogInfo extends DialogUtils.DialogInfo
{
	
	
	/**
	 * The keys from here through PARAM_ORDER_CARD_NO serve both as bundle keys and as placeholder
	 * names that replaceParam fills; for example, ${cardname} takes the bundle's "cardname"
	 * string.
	 */
	public static final String PARAM_CARD_NAME ="cardname"; 
	public static final String PARAM_CARD_CITYCODE ="citycode"; 
	public static final String PARAM_REGISTPHONE_TITILE="registphone_title"; 
	public static final String PARAM_REGISTPHONE_AGREE="registphone_agree"; 
	public static final String PARAM_REGISTPHONE_AGREE_URL="registphone_agree_url"; 
	public static final String PARAM_DISBUND_FRIEND_QQ = "firendqq";
	public static final String PARAM_ORDER_CARD_NAME = "order_cardname";
	public static final String PARAM_ORDER_CARD_NO = "order_cardno";
	public static final String PARAM_ORDER_ID = "orderid";
	
	
	
    /**
     * Comes from the JSON "cancelable" flag or from Builder; DialogShower.isModelDialog reports it
     * while the dialog is showing.
     */
    public boolean mCancelable;
    public int mPageID;
   	/**
   	 * These handlers are optional. Each stays null until it is set, and until then the matching
   	 * on* method does nothing.
   	 */
   	public LeftBtnClickListener mLeftBtnClickListener;	
   	public RightBtnClickListener mRightBtnClickListener;
   	public CancelClickListener mCancelClickListener; 
   	public DismissListener mDismissListener;
    
    /**
     * Single-method callbacks let a caller attach a handler for each button or event on its own.
     */
    public static interface LeftBtnClickListener{
    	 public void onLeftBtnClick();
    }
    
    public static interface RightBtnClickListener{
   	    public void onRightBtnClick();
    }
   
    public static interface CancelClickListener{
    	public void onCancel();
    }
   
    public static interface DismissListener{
    	public void onDismiss();
    }

    /**
     * Leaves every field at its default; Builder.create uses this constructor and then assigns the
     * fields directly.
     */
    public DialogInfo()
    {
        super(0, null, null);
    }



    /**
     * Reads a server result. The tipsinfo object and each scalar field read below must be present,
     * while leftbutton and rightbutton are optional. A null retresult leaves the dialog as empty
     * as the no-argument constructor does.
     */
    public DialogInfo(JsonObject retresult, Bundle tmpndle)
    {
        super(0, null, null);
        if (retresult != null)
        {
            retCode = retresult.get("retcode").getAsInt();
            modelId = retresult.get("modelid").getAsInt();
            // false is passed as the default for an absent "cancelable" key.
            mCancelable=Utils.getKeyAsBoolean(retresult, "cancelable", false);
            // Stores the bundle that the substitutions below draw their values from.
            tmpBundle = tmpndle;
            JsonObject tipsinfo = retresult.getAsJsonObject("tipsinfo");
            // Text fields go through replaceParam, while titlePrepic and the numeric size and
            // alignment fields are taken as they are.
            title = replaceParam(tipsinfo.get("title").getAsString(), tmpndle);
            titlePrepic = tipsinfo.get("titleprepic").getAsString();
            firstContent = replaceParam(tipsinfo.get("firstcontent").getAsString(), tmpndle);
            firstContent_textsize = tipsinfo.get("firstcontent_textsize").getAsInt();
            firstContent_align = tipsinfo.get("firstcontent_textalign").getAsInt();
            secondContent = replaceParam(tipsinfo.get("secondcontent").getAsString(), tmpndle);
            secondContent_textsize = tipsinfo.get("secondcontent_textsize").getAsInt();
            secondContent_align = tipsinfo.get("secondcontent_align").getAsInt();
            JsonObject leftbutton = tipsinfo.getAsJsonObject("leftbutton");
            // Without a leftbutton object, the left button fields are not assigned here; the right
            // button follows the same rule below.
            if (leftbutton!=null){
            	leftButton_text = replaceParam(leftbutton.get("text").getAsString(), tmpndle);
                leftButton_action = replaceParam(leftbutton.get("action").getAsString(), tmpndle);
            }
            JsonObject rightbutton = tipsinfo.getAsJsonObject("rightbutton");
            
            if (rightbutton!=null){
            	rightButton_text = replaceParam(rightbutton.get("text").getAsString(), tmpndle);
                rightButton_action = replaceParam(rightbutton.get("action").getAsString(), tmpndle);
            }
        }

    }

    /**
     * Forwards the base class click to the optional listener and does nothing when none is set;
     * the two overrides below work the same way.
     */
    @Override
    public void onLeftBtnClick()
    {
        if (mLeftBtnClickListener != null)
            mLeftBtnClickListener.onLeftBtnClick();
    }

    @Override
    public void onRightBtnClick()
    {
        if (mRightBtnClickListener != null)
            mRightBtnClickListener.onRightBtnClick();
    }

    @Override
    public void onCancel()
    {
        if (mCancelClickListener != null)
            mCancelClickListener.onCancel();
    }

    /**
     * Replaces each ${key} placeholder for the eight keys PARAM_CARD_NAME through
     * PARAM_ORDER_CARD_NO with that key's bundle string, using "" when a key is missing. Null or
     * empty input returns "", and a null bundle returns the input unchanged. For example, "Card
     * ${cardname} in ${citycode}" with cardname="Metro" and no citycode becomes "Card Metro in ".
     */
    public static String replaceParam(String str, Bundle valueBundle)
    {
        String transformStr = null;

        if (!TextUtils.isEmpty(str))
        {
            if (valueBundle != null)
            {
            	String cardname = valueBundle.getString(PARAM_CARD_NAME);
            	String citycode = valueBundle.getString(PARAM_CARD_CITYCODE);
        		String registphone_title = valueBundle.getString(PARAM_REGISTPHONE_TITILE);
        		String registphone_agree = valueBundle.getString(PARAM_REGISTPHONE_AGREE);
        		String registphone_agree_url = valueBundle.getString(PARAM_REGISTPHONE_AGREE_URL);
        		String disfriendqq = valueBundle.getString(PARAM_DISBUND_FRIEND_QQ);
        		String order_cardname = valueBundle.getString(PARAM_ORDER_CARD_NAME);
        		String order_cardno = valueBundle.getString(PARAM_ORDER_CARD_NO);
        		// Each key is applied in turn to the previous result. A value that itself contains
        		// a later placeholder, such as "${citycode}" stored under cardname, is therefore
        		// replaced too.
        		if(cardname == null)
        		    cardname = "";
        		// String.replace swaps every occurrence literally, so the ${...} pattern needs no
        		// regex escaping.
        		transformStr = str.replace("${"+PARAM_CARD_NAME+"}",cardname);
        		if(citycode == null)
        		    citycode = "";
        		transformStr = transformStr.replace("${"+PARAM_CARD_CITYCODE+"}",citycode);
        		if(registphone_title == null)
        		    registphone_title = "";
        		transformStr = transformStr.replace("${"+PARAM_REGISTPHONE_TITILE+"}",registphone_title);
        		if(registphone_agree == null)
        		    registphone_agree = "";
        		transformStr = transformStr.replace("${"+PARAM_REGISTPHONE_AGREE+"}",registphone_agree);
        		if(registphone_agree_url == null)
        		    registphone_agree_url = "";
        		transformStr = transformStr.replace("${"+PARAM_REGISTPHONE_AGREE_URL+"}",registphone_agree_url);
        		if(disfriendqq == null)
        		    disfriendqq = "";
        		transformStr = transformStr.replace("${"+PARAM_DISBUND_FRIEND_QQ+"}",disfriendqq);
        		if(order_cardname == null)
        		    order_cardname = "";
        		transformStr = transformStr.replace("${"+PARAM_ORDER_CARD_NAME+"}",order_cardname);
        		if(order_cardno == null)
        		    order_cardno = "";
        		transformStr = transformStr.replace("${"+PARAM_ORDER_CARD_NO+"}",order_cardno);
            }
            else
            {
                transformStr = str;
            }
        }
        else
        {
            transformStr = "";
        }
        return transformStr == null ? str : transformStr;
    }
    
   
    
    /**
     * A fluent builder in which each with* method sets one field and returns this so the calls can
     * chain; create copies the values onto a new DialogInfo without placeholder substitution.
     */
    public static class Builder
    {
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
         * Starts as an empty bundle, so create hands out a non-null paramBundle unless
         * withParamBundle was passed null.
         */
        public Bundle paramBundle = new Bundle();
        public boolean mCancelable;
        public int mPageID;
        public LeftBtnClickListener mLeftBtnClickListener;	
        public RightBtnClickListener mRightBtnClickListener;
        public CancelClickListener mCancelClickListener; 
        public DismissListener mDismissListener;
        public Bundle tmpBundle;
        
        public Builder(){
        	tmpBundle=null;
        }
        
        public Builder withLeftBtnClickListener(LeftBtnClickListener listener){
        	mLeftBtnClickListener=listener;
        	return this;
        }
        
        public Builder withRightBtnClickListener(RightBtnClickListener listener){
        	mRightBtnClickListener=listener;
        	return this;
        }
        public Builder withCancelClickListener(CancelClickListener listener){
        	mCancelClickListener=listener;
        	return this;
        }
        public Builder withDismissListener(DismissListener listener){
        	mDismissListener=listener;
        	return this;
        }
        
        public Builder withCode(int code)
        {
            retCode = code;
            return this;
        }

        public Builder withModeId(int modeId)
        {
            this.modelId = modeId;
            return this;
        }

        public Builder withTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder withTitlePrepic(String titlePrepic)
        {
            this.titlePrepic = titlePrepic;
            return this;
        }

        public Builder withFirstContent(String firstContent)
        {
            this.firstContent = firstContent;
            return this;
        }

        public Builder withFirstContentTextSize(int firstContent_textsize)
        {
            this.firstContent_textsize =firstContent_textsize;
            return this;
        } 
        public Builder withFirstContentAlign(int firstContent_align)
        {
            this.firstContent_align = firstContent_align;
            return this;
        } 
        
        public Builder withSecondContent(String secondContent)
        {
            this.secondContent = secondContent;
            return this;
        }
        public Builder withSecondContentTextSize(int secondContent_textsize)
        {
            this.secondContent_textsize = secondContent_textsize;
            return this;
        }
        public Builder withSecondContentAlign(int secondContent_align)
        {
            this.secondContent_align = secondContent_align;
            return this;
        }
        public Builder withLeftButtonText(String text)
        {
            this.leftButton_text = text;
            return this;
        }
        public Builder withLeftButtonAction(String action)
        {
            this.leftButton_action = action;
            return this;
        }
        public Builder withRightButtonText(String text)
        {
        	this.rightButton_text=text;
        	return this;
        }
        public Builder withRightButtonAction(String action)
        {
        	this.rightButton_action=action;
        	return this;
        }
        public Builder withParamBundle(Bundle paramBundle)
        {
        	this.paramBundle = paramBundle;
            return this;
        }  
        
        public Builder withPageId(int pageId){
        	this.mPageID=pageId;
        	return this;
        }    
        public Builder withCancelable(boolean flag){
        	this.mCancelable=flag;
        	return this;
        }    
        
        
        /**
         * Each call builds a new DialogInfo, but bundles and listeners are assigned by reference,
         * so several dialogs made from one Builder share the same paramBundle object.
         */
        public DialogInfo create(){
        	DialogInfo dialog=new DialogInfo();
        	dialog.retCode=retCode;
        	dialog.modelId=modelId;
        	dialog.title=title;
        	dialog.titlePrepic=titlePrepic;
        	dialog.firstContent=firstContent;
        	dialog.firstContent_align=firstContent_align;
        	dialog.firstContent_textsize=firstContent_textsize;
        	dialog.secondContent=secondContent;
        	dialog.secondContent_align=secondContent_align;
        	dialog.secondContent_textsize=secondContent_textsize;
        	dialog.leftButton_text=leftButton_text;
        	dialog.leftButton_action=leftButton_action;
        	dialog.rightButton_text=rightButton_text;
        	dialog.rightButton_action=rightButton_action;
        	dialog.paramBundle=paramBundle;
        	dialog.mCancelable=mCancelable;
        	dialog.mPageID=mPageID;
        	dialog.mLeftBtnClickListener=mLeftBtnClickListener;
        	dialog.mRightBtnClickListener=mRightBtnClickListener;
        	dialog.mCancelClickListener=mCancelClickListener;
        	dialog.mDismissListener=mDismissListener;
        	
        	return dialog;
        }
    }    
}
