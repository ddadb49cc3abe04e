// Stand-in for the app's backend server: a passenger's ride request, and the order once a driver takes it.
package com.dalredex.server;

import com.dalredex.bean.RideInfo.Status;
import com.dalredex.exception.ErrorCode;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** Status: Sending → Execution → PassengerClosed → DriverClosed; Sending → Cancel; Execution → Passenger/DriverDefault. */
public class Ride {

	private static final String[] DESCRIPTIONS = { "等待车主接单", "车主已接单，等待上车", "乘客已取消", "乘客已确认完成，等待车主确认",
			"订单已完成", "乘客取消了订单", "车主取消了订单" };

	public long id;
	public User passenger;
	/** The driver who accepted it; null before. */
	public User driver;
	public String from = "", to = "", godate = "", gotime = "";
	public double lat1, lon1, lat2, lon2;
	public int persons, money, workday;
	public boolean offlinepay;
	/** The route ids it was sent to (6005 "routes"); blank = to all drivers. */
	public String routes = "";
	public Status status = Status.Sending;
	/** The reason of a default (6028). */
	public String reason = "";
	/** The drivers it was pushed to (6021/6036) or who acknowledged it (6022): told when it is taken or cancelled. */
	public final Set<Integer> notified = new LinkedHashSet<Integer>();

	/** Whether it concerns that route: the routes it was sent to, else where and when it goes. */
	public boolean matches(DriverRoute route) {
		if (!routes.isEmpty()) {
			return Arrays.asList(routes.split(",")).contains(String.valueOf(route.id));
		}
		return route.driver != passenger && route.departure(lat1, lon1, lat2, lon2, godate) != null;
	}

	/** Refuses with the code that tells why the order isn't in the expected status. */
	public void expect(Status expected) throws ApiException {
		if (status == expected) {
			return;
		}
		switch (status) {
		case Cancel:
		case PassengerDefault:
			throw new ApiException(ErrorCode.PASSENGER_CANCEL);
		case DriverDefault:
			throw new ApiException(ErrorCode.DRIVER_CANCEL);
		case PassengerClosed:
		case DriverClosed:
			throw new ApiException(ErrorCode.ORDER_IS_FINISHED);
		default:
			throw new ApiException(status == Status.Execution && expected == Status.Sending ? ErrorCode.ORDER_IS_INVALID
					: ErrorCode.NO_PERMISSIONS);
		}
	}

	/**
	 * The ride as RideInfoParser reads it: the driver as an object when detail (6007, 6018), else
	 * as its uid (lists), and the given route ids.
	 */
	public JSONObject toJson(boolean detail, String routes) throws JSONException {
		JSONObject json = new JSONObject().put("id", id).put("from", from).put("to", to).put("godate", godate)
				.put("gotime", gotime).put("persons", persons).put("money", money).put("offlinepay", offlinepay ? 1 : 0)
				.put("nodes", lon1 + "," + lat1 + "|" + lon2 + "," + lat2).put("routes", routes)
				.put("status", status.ordinal())
				.put("description", DESCRIPTIONS[status.ordinal()] + (reason.isEmpty() ? "" : "：" + reason))
				.put("passenger", new JSONObject().put("uid", passenger.uid).put("nickname", passenger.nickname)
						.put("face", passenger.face).put("validate", passenger.validate).put("score", passenger.score)
						.put("phone", passenger.phone).put("latitude", passenger.latitude)
						.put("longitude", passenger.longitude));
		if (driver != null) {
			json.put("driver", !detail ? (Object) driver.uid : new JSONObject().put("uid", driver.uid)
					.put("nickname", driver.nickname).put("face", driver.face).put("validate", driver.validate)
					.put("phone", driver.phone).put("class", driver.carClass).put("num", driver.carNum)
					.put("latitude", driver.latitude).put("longitude", driver.longitude));
		}
		return json;
	}
}
