/*
 * Holds one message from the message list: what to show (title, text, image), when it was sent,
 * whether it is an activity or a system message, the page it links to and whether the user has
 * read it. Every field is a plain value with a matching getter and setter, and no logic sits
 * between them.
 */
package com.raltelin.park.entity;

/**
 * 消息 (user/message/listMsg.do 的 data 项)
 */
public class MessageCenter {

	private int id;
	private String title;
	private String content;
	/** 发送时间, 毫秒 */
	private long sendDate;
	/** ACTVI_MSG 活动消息 / SYS_MSG 系统消息 */
	private String messageType;
	private String msgImageUrl;
	/** 活动页面 */
	private String linkUrl;
	/** 是否已读 */
	private boolean read;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSendDate() {
		return sendDate;
	}

	public void setSendDate(long sendDate) {
		this.sendDate = sendDate;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMsgImageUrl() {
		return msgImageUrl;
	}

	public void setMsgImageUrl(String msgImageUrl) {
		this.msgImageUrl = msgImageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
