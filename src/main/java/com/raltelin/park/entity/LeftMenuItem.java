/*
 * Describes one left-menu row: its title, an optional icon resource and, for the service row, the
 * phone number to show.
 */
package com.raltelin.park.entity;

/**
 * 左侧菜单的一项; icon 为 0 的是底部的客服电话行
 */
public class LeftMenuItem {

	private String title;
	/** 图标资源 id, 0 表示没有图标 */
	private int icon;
	/** 客服电话, 只有最后一行有 */
	private String phone;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
