/*
 * Holds one card entry for display: title texts, icon and link URLs, a status code, color, label,
 * hint, count and three extra strings, on top of what LoginInfo carries. Values are stored and
 * returned unchanged with no checks, so any format rules belong to the code that fills them.
 */
package com.gardatec.android.qqplugin.entity;

/**
 * 实体类==>单个一卡通实体
 * 
 */
public class CardEntity extends LoginInfo {

	private String title; // 标题
	private String subtitle; // 副标题
	private String iconUrl; // 卡片icon图标
	/**
	 * A plain int with no range enforced; it stays 0 until setStatus is called.
	 */
	private int status; // 卡片状态
	private String linkUrl; // 前往链接
	private String buttonText;
	private String tipText;
	/**
	 * Kept as text; nothing here parses or checks it as a color.
	 */
	private String color;
	private String label; // 角标
	private String hint;
	private int count;
	/**
	 * The meaning of extraA to extraC is up to the code that sets them; they are only stored here.
	 */
	private String extraA;
	private String extraB;
	private String extraC;
	/**
	 * Leaves every string field null and status and count at zero.
	 */
	public CardEntity() {

	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public int getStatus(){
		return status;
	}
	
	public void setLinkUrl(String url){
		linkUrl = url;
	}
	
	public String getLinkUrl() {
		return linkUrl;
	}
	
	public void setButtonText(String buttonText){
		this.buttonText = buttonText;
	}
	
	public String getButtonText(){
		return buttonText;
	}
	
	public void setTipText(String tip) {
		this.tipText = tip;
	}

	public String getTipText() {
		return tipText;
	}
	
	public void setColor(String color) {
		this.color = color;
	}
	
	public String getColor() {
		return color;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getHint() {
		return this.hint;
	}
	
	public void setHint(String hint) {
		this.hint = hint;
	}
	
	public int getCount() {
		return this.count;
	}
	
	public void setExtraA(String extraA) {
		this.extraA=extraA;
	}
	
	public String getExtraA() {
		return extraA;
	}
	
	public void setExtraB(String extraB) {
		this.extraB=extraB;
	}
	
	public String getExtraB() {
		return extraB;
	}
	
	public void setExtraC(String extraC) {
		this.extraC=extraC;
	}
	
	public String getExtraC() {
		return extraC;
	}
}
