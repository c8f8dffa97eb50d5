/*
 * Extends CardApp so one object carries the card's own data plus its applications, raw response
 * strings, and two lists of JSON request entries; the three lists are final and only grow.
 */
package com.gardatec.android.qqplugin.nfc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IcCard extends CardApp {

	private final ArrayList<CardApp> mApps = new ArrayList<>();
	private String innerNoRapdus;
	private String rapdus;

	private final List<JSONArray> mCardInfoReqArr = new ArrayList<>();
	private final List<JSONObject> mOrdersReqArr = new ArrayList<>();

	public String getInnerNoRapdus() {
		return innerNoRapdus;
	}

	public void setInnerNoRapdus(String innerNoRapdus) {
		this.innerNoRapdus = innerNoRapdus;
	}

	public String getRapdus() {
		return rapdus;
	}

	public void setRapdus(String rapdus) {
		this.rapdus = rapdus;
	}

	public final boolean isUnknownCard(){
		return applicationCount() == 0;
	}
	
	/**
	 * True while no card-info request array has been added.
	 */
	public final boolean isReqCgi(){
		return mCardInfoReqArr.size() == 0;
	}
	
	public final int applicationCount(){
		return mApps.size();
	}
	
	public final int cardInfoCgiParamsSize(){
		return mCardInfoReqArr.size();
	}
	
	/**
	 * Returns null for an out-of-range index, while getReqArr and getOrderReqArr throw
	 * IndexOutOfBoundsException instead.
	 */
	public final CardApp getApplication(int index){
		return index >= 0 && index < mApps.size() ? mApps.get(index) : null ;
	}
	
	/**
	 * Null entries are dropped here and in the two add methods below, so counts reflect only real
	 * entries.
	 */
	public final void addApplication(CardApp app){
		if(null != app){
			mApps.add(app);
		}
	}
	
	public final JSONArray getReqArr(int index){
		return mCardInfoReqArr.get(index);
	}
	
	public final void addReqArr(JSONArray reqArr){
		if(null != reqArr){
			mCardInfoReqArr.add(reqArr);
		}
	}
	
	public final JSONObject getOrderReqArr(int index){
		return mOrdersReqArr.get(index);
	}
	
	public final void addOrderReqArr(JSONObject reqArr){
		if(null != reqArr){
			mOrdersReqArr.add(reqArr);
		}
	}
	
}
