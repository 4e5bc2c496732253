/*
 * Holds one home banner: the image to load and the page that a tap on it opens.
 */
package com.raltelin.park.entity;

/**
 * 首页广告 (user/active/latestActives.do 的 data 项)
 */
public class PicUrl {

	/** 图片地址 */
	private String logo;
	/** 点击打开的活动页面 */
	private String url;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
