/*
 * One conversation entry in the message list, stored through afinal under the given table. It
 * holds sender and receiver ids, text or voice source, read state and an unread count.
 */
package com.dalredex.bean;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 会话列表中的一条消息（每个发送者保留最新一条），由 MessageDao 保存在表 message 中
 */
@Table(name = "message")
public class Message {
	private int id;
	// 登录用户 uid
	private int wuid;
	private int senderId;
	/**
	 * Spelled recieverId; afinal maps fields to columns by name, so renaming it changes the stored
	 * column.
	 */
	private int recieverId;
	// 1 文字，3 语音
	private int type;
	private boolean isRead;
	/**
	 * Named isComMsg here but isComMeg in ChatMessage, so code copying between the two classes
	 * must map the names by hand.
	 */
	private boolean isComMsg;
	private long messageId;
	private int messageFrom;
	private int sendervalidate;
	/**
	 * A separate int count kept beside the isRead flag.
	 */
	private int unRead;
	private String content;
	private String sendername;
	private String senderface;
	private String src;
	/**
	 * Kept as a String rather than a number.
	 */
	private String sendTime;
	private String receiverName;

	public void setId(int id) {
		this.id = id;
	}

	public int getWuid() {
		return wuid;
	}

	public void setWuid(int wuid) {
		this.wuid = wuid;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getRecieverId() {
		return recieverId;
	}

	public void setRecieverId(int recieverId) {
		this.recieverId = recieverId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean isComMsg() {
		return isComMsg;
	}

	public void setComMsg(boolean isComMsg) {
		this.isComMsg = isComMsg;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public int getMessageFrom() {
		return messageFrom;
	}

	public void setMessageFrom(int messageFrom) {
		this.messageFrom = messageFrom;
	}

	public int getSendervalidate() {
		return sendervalidate;
	}

	public void setSendervalidate(int sendervalidate) {
		this.sendervalidate = sendervalidate;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public String getSenderface() {
		return senderface;
	}

	public void setSenderface(String senderface) {
		this.senderface = senderface;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}
}
