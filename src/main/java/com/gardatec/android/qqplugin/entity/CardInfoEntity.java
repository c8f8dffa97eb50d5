/*
 * Holds one info item for display: title, subtitle, icon URL, link URL and two ordering ints, on
 * top of what LoginInfo carries; values are stored without checks.
 */
package com.gardatec.android.qqplugin.entity;

/**
 * 实体类：展示一卡通信息的Item
 * 
 */
public class CardInfoEntity extends LoginInfo {

	private String title; // 标题
	private String subtitle; // 副标题
	private String iconUrl; // 图标url
	private String actUrl; // 点击跳转url
	/**
	 * level and sortOrder are independent and default to 0; this class never compares them, so
	 * callers choose how to rank items.
	 */
	private int level; // 优先级
	private int sortOrder;

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setActUrl(String actUrl) {
		this.actUrl = actUrl;
	}

	public int getLevel() {
		return level;
	}

	public String getActUrl() {
		return actUrl;
	}
}
