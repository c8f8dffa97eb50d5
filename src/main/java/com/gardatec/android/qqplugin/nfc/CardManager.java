/*
 * Reads basic NFC card data off the UI thread: execute takes the detected Tag, readCard fills an
 * IcCard, and progress and the final card reach the ReaderListener on the UI thread.
 */
package com.gardatec.android.qqplugin.nfc;

import android.content.SharedPreferences;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

public class CardManager extends AsyncTask<Tag, SPEC.EVENT, IcCard> {
	
	private SharedPreferences mSp;
	private boolean mHasCache ;
	private ReaderListener  realListener;
	private DiCardListner mDiCardListener;
	
	protected CardManager(ReaderListener listener,SharedPreferences sp,boolean hasCache) {
		super();
		realListener =  listener;
		mSp = sp;
		mHasCache = hasCache;
	}
	
	public void setDiCardListener(DiCardListner listener){
		this.mDiCardListener = listener;
	}
	
	@Override
	protected IcCard doInBackground(Tag... detectedTag) {
		// Only the first Tag passed to execute is read; any others are ignored.
		return readCard(detectedTag[0]);
	}
	
	@Override
	protected void onProgressUpdate(SPEC.EVENT... values) {
        if(null != realListener){
    		realListener.onReadEvent(values[0]);
        }
	}
	
	@Override
	protected void onPostExecute(IcCard appCard) {
		// readCard returns null only when there is no cache, and that is reported as ERROR; any
		// other card, even after a read that threw and published ERROR, is reported as FINISHED.
		if(null != realListener){
			if(null == appCard){
				realListener.onReadEvent(SPEC.EVENT.ERROR,appCard);
			}else{
				realListener.onReadEvent(SPEC.EVENT.FINISHED,appCard);
			}
		}
	}
	
	/**
	 * 读取卡片基本信息，缓存配置的签名校验通过后交给监听器继续处理
	 **/
	private IcCard readCard(Tag detectedTag) {
		if(!mHasCache){
			return null;
		}
		IcCard appCard = new IcCard();
		try{
			//transfer state to READING
			publishProgress(SPEC.EVENT.READING);

			// 读卡/sam卡操作
			IsoDep isodep = IsoDep.get(detectedTag);
			
			//获取ats码
			byte [] atr = isodep.getHistoricalBytes();
			LogUtil.d("CFT", "ats " + Utils.toHexString(atr));
			
			//获取卡片唯一物理卡号
			byte[] uidStr = detectedTag.getId();
			LogUtil.d("CFT", "卡片物理卡号 " + Utils.toHexString(uidStr));
			if(null != isodep){
				appCard.setPhyNo(Utils.toHexString(uidStr));
				appCard.setAts(Utils.toHexString(atr));
				appCard.setCardType("CPU");
				
				// The decoded stored signature must equal one computed over the raw config text
				// before the card goes to the DiCardListner; a mismatch still ends in IDLE.
				String configStr = mSp.getString("SP_CACHE_CONFIH", "");
				String configSign = Utils.decStr(2, mSp.getString("SP_CONFIG_SIGN", ""));
				
				LogUtil.d("CFT", "orignSign:" + configSign);
				String currentSign = SignUtil.getSignByIntKey(1, configStr);
				LogUtil.d("CFT", "currentSign:" + currentSign);
				
				if(configSign.equals(currentSign)){
					// setDiCardListener must have been called before this point; a null listener
					// throws here and the catch turns it into an ERROR event.
					mDiCardListener.diCard(isodep, appCard, configStr);
				}
			}
			
			//transfer state to IDLE
			publishProgress(SPEC.EVENT.IDLE);
		}catch(Exception e){
			//state to ERROR
			publishProgress(SPEC.EVENT.ERROR);
		}
		return appCard;
	}


}
