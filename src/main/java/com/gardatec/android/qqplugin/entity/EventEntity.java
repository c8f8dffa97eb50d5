/*
 * Turns one event JSON object into an entry with picture, link and display settings, and orders
 * entries so sticky ones sort after plain ones. For a non-null object the constructor reads every
 * field, then validate throws on the first bad value. sticky, clicked and picBitmap never come
 * from JSON; callers set them after construction.
 */
package com.gardatec.android.qqplugin.entity;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.util.Utils;

public class EventEntity implements Comparable{
	private String id;
	private String picUrl;
	private float picWidth;
	private float picHeight;
	private String actUrl;
	private boolean display;
	private boolean sticky;
	private int displayInterval;
	private boolean clicked;
	private Bitmap picBitmap; //图片
	
	/**
	 * A null json returns at once with all fields at their defaults and skips validate. Each key
	 * must be present: JsonObject.get gives null for a missing key, and getAsString on it then
	 * throws.
	 */
	public EventEntity(JsonObject json) throws Exception{
		if(json==null)
			return;
		
		id = json.get("id").getAsString();
		picUrl = json.get("pic_url").getAsString();
		String width = json.get("pic_width").getAsString();
		if(!Utils.isEmpty(width)){
			// Parsed as an int and then widened, so "120" gives 120.0 but "12.5" throws
			// NumberFormatException.
			picWidth=Integer.parseInt(width);
		}
		String height = json.get("pic_height").getAsString();
		if(!Utils.isEmpty(height)){
			picHeight=Integer.parseInt(height);
		}
		actUrl = json.get("act_url").getAsString();
		String d = json.get("is_display").getAsString();
		if(!Utils.isEmpty(d)){
			// Only "true" in any letter case gives true.
			display = Boolean.parseBoolean(d);
		}
		String interval = json.get("display_interval").getAsString();
		if(!Utils.isEmpty(interval)){
			displayInterval=Integer.parseInt(interval);
		}
		
		validate();
	}
	
	
	/**
	 * When this entry is plain and the other is sticky, the result is -1. When this entry is
	 * sticky and the other is plain, it is 1. Equal stickiness gives 0, and a null argument gives
	 * -1.
	 */
	public int compareByPriority(EventEntity event){
		if (event==null|| (!this.isSticky() && event.isSticky())) {
			return -1;
		}else if(this.isSticky() && !event.isSticky()){
			return 1;
		}
		return 0;
	}
	
	@Override
	public int compareTo(Object another) {
		EventEntity event = (EventEntity)another;
		return this.compareByPriority(event);
	}
	
	private void validate() throws Exception{	//数据检验
		if(Utils.isEmpty(id))throw new Exception("EventEntity id error");
		if(Utils.isEmpty(picUrl))throw new Exception("EventEntity pic url error");
		if(picWidth<0 || picHeight<0)throw new Exception("EventEntity pic size error");
		if(Utils.isEmpty(actUrl))throw new Exception("EventEntity act url error");
		if(displayInterval<0)throw new Exception("EventEntity display_interval error");
	}
	
	public String getId(){
		return id;
	}
	
	public String getPicUrl(){
		return picUrl;
	}
	
	public float getPicWidth(){
		return picWidth;
	}
	
	public float getPicHeight(){
		return picHeight;
	}
	
	
	public String getActUrl(){
		return actUrl;
	}
	
	public boolean isDisplay(){
		return display;
	}
	
	public boolean isSticky(){
		return sticky;
	}
	
	
	public int getDisplayInterval(){
		return displayInterval;
	}
	
	public boolean isClicked(){
		return clicked;
	}
	
	public Bitmap getPicBitmap(){
		return picBitmap;
	}

	public void setClicked(boolean clicked){
		this.clicked=clicked;
	}
	
	public void setPicBitmap(Bitmap bitmap){
		this.picBitmap = bitmap;
	}
	
	public void setSticky(boolean sticky){
		this.sticky=sticky;
	}
}
