package com.dalredex.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

/**
 * 车主发布的路线，本地保存在列 rid 下
 */
public class Route implements Serializable {
	/**
	 * The Java field is id but the column is rid, so queries on this table must use rid.
	 */
	@Id(column = "rid")
	@NoAutoIncrement
	private int id;
	private String startPlace;
	private String endPlace;
	private String goDate;
	private String goTime;
	private String backDate;
	private String backTime;
	// Week 的序号，逗号分隔
	private String cycle;
	private String nodes;
	private int newMessage;
	private int status;
	// 登录用户 uid
	private int wuid;

	/**
	 * 序号 1 到 7 为周一到周日
	 */
	public enum Week {
		/**
		 * None takes ordinal 0 so that Monday is 1 and Sunday 7. Removing or moving it would shift
		 * every day by one in stored cycles.
		 */
		None(""), Monday("一"), Tuesday("二"), Wednesday("三"), Thursday("四"), Friday("五"), Saturday("六"), Sunday("日");

		/**
		 * Short day name for display; None's is empty, so joining names for a cycle adds nothing
		 * for it.
		 */
		private String name;

		Week(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStartPlace() {
		return startPlace;
	}

	public void setStartPlace(String startPlace) {
		this.startPlace = startPlace;
	}

	public String getEndPlace() {
		return endPlace;
	}

	public void setEndPlace(String endPlace) {
		this.endPlace = endPlace;
	}

	public String getGoDate() {
		return goDate;
	}

	public void setGoDate(String goDate) {
		this.goDate = goDate;
	}

	public String getGoTime() {
		return goTime;
	}

	public void setGoTime(String goTime) {
		this.goTime = goTime;
	}

	public String getBackDate() {
		return backDate;
	}

	public void setBackDate(String backDate) {
		this.backDate = backDate;
	}

	public String getBackTime() {
		return backTime;
	}

	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public String getNodes() {
		return nodes;
	}

	public void setNodes(String nodes) {
		this.nodes = nodes;
	}

	public int getNewMessage() {
		return newMessage;
	}

	public void setNewMessage(int newMessage) {
		this.newMessage = newMessage;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setWuid(int wuid) {
		this.wuid = wuid;
	}
}
