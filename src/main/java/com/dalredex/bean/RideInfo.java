/*
 * A ride, either a passenger's request or an order, stored locally by xUtils with rid as a
 * caller-set primary key. It is Serializable, so serializing an instance also serializes its
 * nested PassengerInfo and DriverInfo, which must then be Serializable too. Status and Type are
 * enums whose ordinals are exchanged with the server, so the int status field is read against
 * Status.ordinal().
 */
package com.dalredex.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

/**
 * 行程（搭车请求或订单）
 */
public class RideInfo implements Serializable {
	@Id
	@NoAutoIncrement
	private long rid;
	private String startPlace;
	private String endPlace;
	private String godate;
	private String gotime;
	private String description;
	private int persons;
	/**
	 * Count kept as a plain int; it is never reset here, so whoever shows it must clear it.
	 */
	private int newMsg;
	private String medalId;
	private long driverId;
	// 每人车费（元）
	private int money;
	private boolean offlinepay;
	private boolean workday;
	private String nodes;
	// 匹配的车主路线编号，逗号分隔
	private String routes;
	// 登录用户 uid
	private int wuid;
	// Status 的序号
	private int status;
	private int orderStatus;
	private double lat1;
	private double lon1;
	private double lat2;
	private double lon2;
	private PassengerInfo passengerInfo;
	private DriverInfo driverInfo;

	/**
	 * 状态的序号即服务器的状态码
	 */
	public enum Status {
		// 已发布，等待车主
		Sending,
		// 车主已接单，等待上车
		Execution,
		// 乘客在接单前取消
		Cancel,
		/**
		 * Ordinals run Sending=0, Execution=1, Cancel=2, PassengerClosed=3, DriverClosed=4,
		 * PassengerDefault=5, DriverDefault=6. The server sees these numbers, so inserting or
		 * reordering a constant changes every code after it.
		 */
		PassengerClosed,
		DriverClosed,
		PassengerDefault,
		DriverDefault
	}

	/**
	 * 订单列表的种类，以序号发送给服务器
	 */
	public enum Type {
		/**
		 * Sent by ordinal: All=0, Sending=1, History=2, RideRequest=3. The order must stay fixed
		 * for the server to read the same list kind.
		 */
		All, Sending, History, RideRequest
	}

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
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

	public String getGodate() {
		return godate;
	}

	public void setGodate(String godate) {
		this.godate = godate;
	}

	public String getGotime() {
		return gotime;
	}

	public void setGotime(String gotime) {
		this.gotime = gotime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPersons() {
		return persons;
	}

	public void setPersons(int persons) {
		this.persons = persons;
	}

	public int getNewMsg() {
		return newMsg;
	}

	public void setNewMsg(int newMsg) {
		this.newMsg = newMsg;
	}

	public void setMedalId(String medalId) {
		this.medalId = medalId;
	}

	public long getDriverId() {
		return driverId;
	}

	public void setDriverId(long driverId) {
		this.driverId = driverId;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public boolean isOfflinepay() {
		return offlinepay;
	}

	public void setOfflinepay(boolean offlinepay) {
		this.offlinepay = offlinepay;
	}

	public boolean isWorkday() {
		return workday;
	}

	public void setWorkday(boolean workday) {
		this.workday = workday;
	}

	public String getNodes() {
		return nodes;
	}

	public void setNodes(String nodes) {
		this.nodes = nodes;
	}

	public String getRoutes() {
		return routes;
	}

	public void setRoutes(String routes) {
		this.routes = routes;
	}

	public void setWuid(int wuid) {
		this.wuid = wuid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public double getLat1() {
		return lat1;
	}

	public void setLat1(double lat1) {
		this.lat1 = lat1;
	}

	public double getLon1() {
		return lon1;
	}

	public void setLon1(double lon1) {
		this.lon1 = lon1;
	}

	public double getLat2() {
		return lat2;
	}

	public void setLat2(double lat2) {
		this.lat2 = lat2;
	}

	public double getLon2() {
		return lon2;
	}

	public void setLon2(double lon2) {
		this.lon2 = lon2;
	}

	public PassengerInfo getPassengerInfo() {
		return passengerInfo;
	}

	public void setPassengerInfo(PassengerInfo passengerInfo) {
		this.passengerInfo = passengerInfo;
	}

	public DriverInfo getDriverInfo() {
		return driverInfo;
	}

	public void setDriverInfo(DriverInfo driverInfo) {
		this.driverInfo = driverInfo;
	}
}
