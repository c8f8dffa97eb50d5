/*
 * Builds an event package from JSON: an icon URL and size plus a list of events, where the events
 * field holds an array written as a JSON string. Each element becomes an EventEntity, so one bad
 * event makes the whole package fail. validate then rejects negative sizes or an empty list.
 */
package com.gardatec.android.qqplugin.entity;

import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gardatec.android.qqplugin.util.Utils;

import java.util.ArrayList;

public class EventPkgEntity {
	private String iconUrl;////图标地址
	private Bitmap iconBitmap;////图标
	private float iconWidth;    //图标宽度
	private float iconHeight;	//图标高度
	private boolean visible;
	private ArrayList<EventEntity> events = new ArrayList<EventEntity>();
	
	
	public EventPkgEntity(JsonObject json) throws Exception{
		// A null json leaves an empty event list and skips validate.
		if(json==null)
			return;
		iconUrl=json.get("icon_url").getAsString();
		
		String width=json.get("icon_width").getAsString();
		if(!Utils.isEmpty(width)){
			iconWidth=Integer.parseInt(width);
		}
		String height = json.get("icon_height").getAsString();
		if(!Utils.isEmpty(height)){
			iconHeight = Integer.parseInt(height);
		}
		JsonParser jp = new JsonParser();
		// The value is parsed a second time, so "events" must be a JSON string whose text is an
		// array.
		JsonArray jarr = jp.parse(json.get("events").getAsString()).getAsJsonArray();
		if(jarr!=null){
			for (int i = 0; i < jarr.size(); i++) {
				events.add(new EventEntity(jarr.get(i).getAsJsonObject()));
			}
			validate();
		}
	}
	
	private void validate() throws Exception{		//数据校验
		if(iconWidth<0 || iconHeight<0) throw new Exception("EventPkgEntity icon size error");
		// An events string of "[]" builds no entries and is rejected here.
		if(events==null || events.size()<=0) throw new Exception("EventPkgEntity event list is null");
	}
	
	
	public String getIconUrl(){
		return iconUrl;
	}
	
	public void setIconBitmap(Bitmap bitmap){
		this.iconBitmap = bitmap;
	}
	
	
	public void setVisible(boolean visible){
		this.visible = visible;
	}
	
	public ArrayList<EventEntity> getEvents(){
		return events;
	}
	
	public boolean isVisible(){
		return visible;
	}
	

	public Bitmap getIconBitmap(){
		return iconBitmap;
	}
}
