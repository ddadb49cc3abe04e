/*
 * One stored chat line, read and written by afinal's ORM under the table name given. The
 * constructor covers the fields needed to show a message, and voiceLength, friendName and wuid are
 * set afterwards through their setters.
 */
package com.dalredex.bean;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 一条聊天记录，由 ChatMessageDao 保存在表 ChatMessage 中
 */
@Table(name = "ChatMessage")
public class ChatMessage {
	/**
	 * Neither constructor sets id.
	 */
	private int id;
	// 发送时间（毫秒）
	private String chattime;
	private String content;
	// 语音文件路径
	private String srcPath;
	private String face;
	private int voiceLength;
	private String friendName;
	// 0 收到的消息，1 自己发出的消息
	private int direction;
	private long friendId;
	/**
	 * type and voiceLength have setters but no getters in this class.
	 */
	private int type;
	private boolean isComMeg;
	private boolean isRead;
	// 登录用户 uid
	private long wuid;

	public ChatMessage() {
	}

	/**
	 * friendId is taken as int here and widened into the long field, so the constructor cannot
	 * carry ids beyond int range.
	 */
	public ChatMessage(int friendId, String chattime, int direction, String content, int type, boolean isComMeg,
			String srcPath, String face) {
		this.friendId = friendId;
		this.chattime = chattime;
		this.direction = direction;
		this.content = content;
		this.type = type;
		this.isComMeg = isComMeg;
		this.srcPath = srcPath;
		this.face = face;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChattime() {
		return chattime;
	}

	public void setChattime(String chattime) {
		this.chattime = chattime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public long getFriendId() {
		return friendId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isComMeg() {
		return isComMeg;
	}

	public void setComMeg(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * wuid is a long here, while Message keeps an int wuid.
	 */
	public void setWuid(long wuid) {
		this.wuid = wuid;
	}
}
