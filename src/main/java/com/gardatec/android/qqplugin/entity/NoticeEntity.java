/*
 * Parses a notice from JSON and validates it. type, level and city_code arrive as numeric strings,
 * and a TYPE_WIDTH_DETAIL notice must carry a url. Invalid or incomplete input makes the
 * constructor throw, so a built notice has always passed checkParams unless the JSON object was
 * null.
 */
package com.gardatec.android.qqplugin.entity;

import android.text.TextUtils;

import com.google.gson.JsonObject;

public class NoticeEntity {
    public static final int TYPE_WIDTH_DETAIL = 1;
    public static final int TYPE_NO_DETAIL = 2;
    private int type;
    private int level;
    private String content;
    private String url;
    private String url_text;
    private int city_code;

    /**
     * All six keys must be present. Non-numeric type, level or city_code text throws
     * NumberFormatException before validation runs.
     */
    public NoticeEntity(JsonObject jsonObject) throws Exception {
        if (jsonObject == null) return;
        this.type = Integer.parseInt(jsonObject.get("type").getAsString());
        this.level = Integer.parseInt(jsonObject.get("level").getAsString());
        this.content = jsonObject.get("content").getAsString();
        this.url = jsonObject.get("url").getAsString();
        this.url_text = jsonObject.get("url_text").getAsString();
        this.city_code = Integer.parseInt(jsonObject.get("city_code").getAsString());
        checkParams();
    }

    /**
     * type must be 1 or 2 and content must be non-empty. url is required only for type 1, so a
     * type 2 notice may have an empty url, and url_text is never checked.
     */
    private void checkParams() throws Exception{
        if(type != TYPE_NO_DETAIL && type != TYPE_WIDTH_DETAIL){
            throw new Exception("NoticeEntity type error");
        }
        if(TextUtils.isEmpty(content)){
            throw new Exception("NoticeEntity content is null");
        }
        if(type == TYPE_WIDTH_DETAIL){
            if(TextUtils.isEmpty(url)){
                throw new Exception("NoticeEntity TYPE_WIDTH_DETAIL type, but url is null");
            }
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_text() {
        return url_text;
    }

    public void setUrl_text(String url_text) {
        this.url_text = url_text;
    }

    public int getCity_code() {
        return city_code;
    }

    public void setCity_code(int city_code) {
        this.city_code = city_code;
    }

}
