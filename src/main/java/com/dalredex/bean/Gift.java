/*
 * One lucky gift as read from the server: its id, several timing values counted in seconds, the
 * content text and the name of whoever grabbed it.
 */
package com.dalredex.bean;

/**
 * 幸运礼包
 */
public class Gift {
	private long id;
	// 开抢时间（秒）
	private long dataline;
	// 距开抢的秒数
	private int delay;
	private String content;
	// 掉落时间（秒）
	private long open;
	// 抢到礼包的人
	private String owner;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDataline() {
		return dataline;
	}

	public void setDataline(long dataline) {
		this.dataline = dataline;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getOpen() {
		return open;
	}

	public void setOpen(long open) {
		this.open = open;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
