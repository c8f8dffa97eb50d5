/*
 * Parses a package of promotional events from JSON. The outer object gives an icon address and
 * size, and its events field holds a JSON array written as a string, which is parsed again into
 * EventEntity objects. Each constructor validates its result and throws, so a package either
 * builds with at least one valid event or fails as a whole. Bitmaps, autoDisplay and the browsed
 * flags are not read from JSON; they are set afterwards through setters, and EventEntity's
 * ordering depends on has_browsed_recently.
 */
package com.gardatec.android.qqplugin.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class EventPackageEntity {
	
	private String icon_url;
	private float icon_width;
	private float icon_height;
	
	private ArrayList<EventEntity> events = new ArrayList<EventEntity>();
	
	private boolean autoDisplay;	

	private Bitmap icon_pic;


	/**
	 * Every key read here must be present, because JsonObject.get returns null for a missing key.
	 * A null jsonObject gives an object with no icon, an empty event list and no validation.
	 */
	public EventPackageEntity(JsonObject jsonObject) throws Exception {
		if (jsonObject == null) {
			return;
		}
		this.icon_url = jsonObject.get("icon_url").getAsString();
		
		String strIconW = jsonObject.get("icon_width").getAsString();
		// An empty string leaves the size at 0. Other text must be an integer: "120" becomes
		// 120.0, and anything else makes parseInt throw NumberFormatException.
		if(!TextUtils.isEmpty(strIconW)){
			this.icon_width = Integer.parseInt(strIconW);
		}
		String strIconH = jsonObject.get("icon_height").getAsString();
		if(!TextUtils.isEmpty(strIconH)){
			this.icon_height = Integer.parseInt(strIconH);
		}
		
		// events holds JSON text rather than an array, so it is parsed a second time. One invalid
		// event makes the whole package throw.
		JsonArray array = new JsonParser().parse(jsonObject.get("events").getAsString()).getAsJsonArray();
		if (array == null) {
			return;
		
		} else {
			for (int i = 0; i < array.size(); i++) {
				events.add(new EventEntity(array.get(i).getAsJsonObject()));
			}
		}

        checkParams();
	}

    /**
     * Sizes may be 0 but not negative, and at least one event is required.
     */
    private void checkParams() throws Exception {
        if(icon_width < 0 || icon_height < 0){
            throw new Exception("EventPkgEntity icon size error");
        }
        if(null == events || events.size() <= 0){
            throw new Exception("EventPkgEntity event list is null");
        }
    }
	
	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public float getIcon_width() {
		return icon_width;
	}

	public void setIcon_width(float icon_width) {
		this.icon_width = icon_width;
	}

	public float getIcon_height() {
		return icon_height;
	}

	public void setIcon_height(float icon_height) {
		this.icon_height = icon_height;
	}

	public ArrayList<EventEntity> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<EventEntity> events) {
		this.events = events;
	}
	
	public boolean isAutoDisplay() {
		return autoDisplay;
	}

	public void setAutoDisplay(boolean autoDisplay) {
		this.autoDisplay = autoDisplay;
	}


	public Bitmap getIcon_pic() {
		return icon_pic;
	}

	public void setIcon_pic(Bitmap icon_pic) {
		this.icon_pic = icon_pic;
	}

	public static class EventEntity implements Comparable<EventEntity> {
		private String id;
		private String pic_url;
		private float pic_width;
		private float pic_height;
		private String act_url;
		private boolean is_display;
		private int display_interval;
		private Bitmap pic;

        private boolean has_browsed_recently;
        private boolean has_browsed;

		/**
		 * Same rules as the package: all listed keys must be present, empty numeric or boolean
		 * text keeps the default (0 or false), and checkParams runs last.
		 */
		public EventEntity(JsonObject jo) throws Exception {
			if (jo == null) {
				return;
			}
			this.id = jo.get("id").getAsString();
			this.pic_url = jo.get("pic_url").getAsString();
			String strPicW = jo.get("pic_width").getAsString();
			if(!TextUtils.isEmpty(strPicW)){
				this.pic_width = Integer.parseInt(strPicW);
			}
			
			String strPicH = jo.get("pic_height").getAsString();
			if(!TextUtils.isEmpty(strPicH)){
				this.pic_height = Integer.parseInt(strPicH);
			}
			
			this.act_url = jo.get("act_url").getAsString();
			String strIsDisplay = jo.get("is_display").getAsString();
			
			// Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
			// such as "1", gives false.
			if(!TextUtils.isEmpty(strIsDisplay)){
				this.is_display = Boolean.parseBoolean(strIsDisplay);
			}
			
			String strDisplayInter = jo.get("display_interval").getAsString();
			
			if(!TextUtils.isEmpty(strDisplayInter)){
				this.display_interval = Integer.parseInt(strDisplayInter);
			}

            checkParams();
		}

        /**
         * Requires a non-empty id, pic_url and act_url, and a non-negative picture size and
         * display_interval.
         */
        private void checkParams() throws Exception {
            if(TextUtils.isEmpty(id)){
                throw new Exception("EventEntity id error");
            }
            if(TextUtils.isEmpty(pic_url)){
                throw new Exception("EventEntity pic url error");
            }
            if(pic_width < 0 || pic_height < 0){
                throw new Exception("EventEntity pic size error");
            }
            if(TextUtils.isEmpty(act_url)){
                throw new Exception("EventEntity act url error");
            }
            if(display_interval < 0){
                throw new Exception("EventEntity display_interval error");
            }
        }

        public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPic_url() {
			return pic_url;
		}

		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}

		public float getPic_width() {
			return pic_width;
		}

		public void setPic_width(float pic_width) {
			this.pic_width = pic_width;
		}

		public float getPic_height() {
			return pic_height;
		}

		public void setPic_height(float pic_height) {
			this.pic_height = pic_height;
		}

		public String getAct_url() {
			return act_url;
		}

		public void setAct_url(String act_url) {
			this.act_url = act_url;
		}

		public boolean is_display() {
			return is_display;
		}

		public void setIs_display(boolean is_display) {
			this.is_display = is_display;
		}

		public int getDisplay_interval() {
			return display_interval;
		}

		public void setDisplay_interval(int display_interval) {
			this.display_interval = display_interval;
		}

        public boolean isHas_browsed_recently() {
            return has_browsed_recently;
        }

        public void setHas_browsed_recently(boolean has_browsed_recently) {
            this.has_browsed_recently = has_browsed_recently;
        }

        public boolean isHas_browsed() {
            return has_browsed;
        }

        public void setHas_browsed(boolean has_browsed) {
            this.has_browsed = has_browsed;
        }

		public Bitmap getPic() {
			return pic;
		}

		public void setPic(Bitmap pic) {
			this.pic = pic;
		}

        /**
         * Orders by has_browsed_recently alone, so a recently browsed event compares greater than
         * one that was not and a sort puts it last. For example, this recent and another not gives
         * 1, the reverse gives -1, and equal flags give 0. A null argument gives -1.
         */
        @Override
        public int compareTo(EventEntity another) {
            if (another == null)return -1;
            if (this.isHas_browsed_recently() || !another.isHas_browsed_recently()) {
                return this.isHas_browsed_recently() && !another.isHas_browsed_recently() ? 1 : 0;
            }
            return -1;
        }
    }
}
