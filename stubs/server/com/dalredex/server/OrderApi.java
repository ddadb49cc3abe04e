// Stand-in for the app's backend server: matched orders (accept, detail, history, complete, pay, rate, default, acks).
package com.dalredex.server;

import com.dalredex.bean.RideInfo.Status;
import com.dalredex.exception.ErrorCode;

import org.json.JSONObject;

public class OrderApi {

	private final BackendServer server;

	public OrderApi(BackendServer server) {
		this.server = server;
		server.on(6010, request -> {
			Ride ride = rides().ride(request.json.optLong("id"));
			if (ride.passenger == request.user) {
				throw new ApiException(ErrorCode.NO_PERMISSIONS);
			}
			ride.expect(Status.Sending);
			ride.driver = request.user;
			ride.status = Status.Execution;
			// The passenger opens the order; the other drivers told of it mark it taken.
			server.push(ride.passenger.uid, 6023, new JSONObject().put("id", ride.id));
			for (int uid : ride.notified) {
				if (uid != request.user.uid) {
					server.push(uid, 6023, new JSONObject().put("id", ride.id));
				}
			}
			return null;
		});
		server.on(6018, request -> rides().ride(request.json.optLong("id")).toJson(true, ""));
		server.on(6019, request -> rides().page(request.json, ride -> ride.driver == request.user));
		server.on(6009, request -> {
			Ride ride = order(request, true, Status.Execution);
			ride.status = Status.PassengerClosed;
			if (!ride.offlinepay) {
				ride.passenger.balance -= ride.money;
				ride.driver.balance += ride.money;
				server.area(WalletApi.class).record(ride.driver.uid, WalletApi.EARN, ride.money, ride.id);
			}
			double kilometres = DriverRoute.distance(ride.lat1, ride.lon1, ride.lat2, ride.lon2) / 1000;
			ride.passenger.mileage += kilometres;
			ride.driver.mileage += kilometres;
			rate(ride, ride.driver, request);
			return null;
		});
		server.on(6020, request -> {
			Ride ride = order(request, false, Status.PassengerClosed);
			ride.status = Status.DriverClosed;
			rate(ride, ride.passenger, request);
			return null;
		});
		// Either party of an accepted order cancels it (协商取消) or complains (投诉对方): the other is pushed 6029 with its role.
		server.on(6028, request -> {
			boolean byPassenger = rides().ride(request.json.optLong("id")).passenger == request.user;
			Ride ride = order(request, byPassenger, Status.Execution);
			ride.status = byPassenger ? Status.PassengerDefault : Status.DriverDefault;
			ride.reason = request.json.optString("reason");
			server.push((byPassenger ? ride.driver : ride.passenger).uid, 6029,
					new JSONObject().put("role", byPassenger ? 2 : 1).put("id", ride.id));
			return null;
		});
		// Acknowledgements of 6023 (the client sends two) and of 6029/6026: nothing to change.
		server.on(6024, request -> null);
		server.on(6027, request -> null);
	}

	private RideApi rides() {
		return server.area(RideApi.class);
	}

	/** The request's order "id", whose passenger (else driver) must be the user, in the expected status. */
	private Ride order(Request request, boolean passenger, Status expected) throws ApiException {
		Ride ride = rides().ride(request.json.optLong("id"));
		if ((passenger ? ride.passenger : ride.driver) != request.user) {
			throw new ApiException(ErrorCode.NO_PERMISSIONS);
		}
		ride.expect(expected);
		return ride;
	}

	/**
	 * Adds the rater's score and impression to the rated user's ratings, makes the user's score
	 * their rounded average, and pushes 6026 {id, from, to, role: the rated user's role} to them.
	 */
	private void rate(Ride ride, User rated, Request request) throws Exception {
		rated.ratings.add(new JSONObject().put("uid", request.user.uid)
				.put("impression", request.json.optString("impression"))
				.put("score", (int) Math.round(request.json.optDouble("score", 0)))
				.put("dateline", System.currentTimeMillis() / 1000));
		int sum = 0;
		for (JSONObject rating : rated.ratings) {
			sum += rating.optInt("score");
		}
		rated.score = Math.round((float) sum / rated.ratings.size());
		server.push(rated.uid, 6026, new JSONObject().put("id", ride.id).put("from", ride.from).put("to", ride.to)
				.put("role", rated == ride.driver ? 2 : 1));
	}
}
