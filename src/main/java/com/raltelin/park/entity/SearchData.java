/*
 * One search-history entry holding only its text, as shown by SearchHistoryAdapter.
 */
package com.raltelin.park.entity;

/**
 * 一条搜索历史
 */
public class SearchData {

	private String content;

	public String getContent() {
		return content;
	}

	/**
	 * 返回自身, 便于 new SearchData().setContent(text) 直接加进列表
	 */
	public SearchData setContent(String content) {
		this.content = content;
		return this;
	}
}
