// Stand-in for the app's backend server: the wallet codes (balance, Alipay top-up, donate, withdraw, history).
package com.dalredex.server;

import com.dalredex.exception.ErrorCode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The balance is User.balance (yuan); vouchers, donations, top-up orders and the history lines are
 * kept here. A top-up (2019) only opens an order: nothing in the client tells the server that it
 * was paid, so {@link #notifyPaid} stands for the payment provider's notice and credits it.
 * Donations and withdrawals leave no history line: the app's IncomeExpensesDetail.Type has only
 * income types, and a row of another type fails its list.
 */
public class WalletApi {

	/** History line types: the ordinals of the app's IncomeExpensesDetail.Type. */
	public static final int CHARGE = 0, EARN = 1, SYSTEM = 2;
	/** The voucher given for each reward (first avatar, identity card certified). */
	static final double REWARD = 5;
	private static final Pattern ALIPAY_ID = Pattern.compile("^(1[3-9]\\d{9}|[^@\\s]+@[^@\\s]+\\.[^@\\s]+)$");

	private final BackendServer server;
	private final Map<Integer, Double> vouchers = new HashMap<Integer, Double>();
	private final Map<Integer, Double> donated = new HashMap<Integer, Double>();
	/** The history, oldest first: each line {uid, createtime, orderid, money, type}. */
	private final List<JSONObject> history = new ArrayList<JSONObject>();
	/** The top-ups not paid yet: order number → {uid, money}. */
	private final Map<Long, JSONObject> unpaid = new HashMap<Long, JSONObject>();
	private long nextOrder = 100000;

	public WalletApi(BackendServer server) {
		this.server = server;
		server.on(2018, request -> new JSONObject().put("cash", yuan(request.user.balance))
				.put("voucher", yuan(voucher(request.user.uid))).put("public", yuan(donated(request.user.uid))));
		server.on(2019, request -> charge(request.user, money(request.json)));
		server.on(2020, request -> {
			double money = money(request.json);
			pay(request.user, money);
			donated.put(request.user.uid, donated(request.user.uid) + money);
			return null;
		});
		server.on(2021, request -> withdraw(request.user, request.json));
		server.on(2022, request -> {
			int count = request.json.optInt("count", 10);
			int skip = (Math.max(request.json.optInt("page", 1), 1) - 1) * count;
			JSONArray page = new JSONArray();
			for (int i = history.size() - 1; i >= 0 && page.length() < count; i--) {
				JSONObject line = history.get(i);
				if (line.getInt("uid") == request.user.uid && skip-- <= 0) {
					page.put(line);
				}
			}
			return page;
		});
	}

	/** Adds a line to the user's income history (types {@link #CHARGE}, {@link #EARN}, {@link #SYSTEM}); the caller moves the money. */
	public void record(int uid, int type, double money, long orderid) {
		synchronized (server) {
			history.add(line(uid, type, money, orderid));
		}
	}

	/**
	 * The payment provider's notice that the user's newest unpaid top-up was paid: credits the
	 * balance. Returns false when the user has no unpaid order (yet). Tests call it.
	 */
	public boolean notifyPaid(int uid) {
		synchronized (server) {
			long newest = 0;
			for (Map.Entry<Long, JSONObject> order : unpaid.entrySet()) {
				if (order.getValue().optInt("uid") == uid && order.getKey() > newest) {
					newest = order.getKey();
				}
			}
			JSONObject order = unpaid.remove(newest);
			if (order == null) {
				return false;
			}
			server.user(uid).balance += order.optDouble("money");
			record(uid, CHARGE, order.optDouble("money"), newest);
			return true;
		}
	}

	/** Gives the user a voucher of {@link #REWARD} yuan, with a system line in the history. */
	void reward(int uid) {
		vouchers.put(uid, voucher(uid) + REWARD);
		record(uid, SYSTEM, REWARD, 0);
	}

	double voucher(int uid) {
		return vouchers.getOrDefault(uid, 0.0);
	}

	double donated(int uid) {
		return donated.getOrDefault(uid, 0.0);
	}

	/** An amount of yuan as the screens compare it: "0", "12", "12.5". */
	static String yuan(double money) {
		return BigDecimal.valueOf(Math.round(money * 100) / 100.0).stripTrailingZeros().toPlainString();
	}

	/** The request's money (a number or a numeric string), in cents; MONEY_IS_NULL unless above 0. */
	private static double money(JSONObject json) throws ApiException {
		double money = Math.round(json.optDouble("money", 0) * 100) / 100.0;
		if (!(money > 0)) {
			throw new ApiException(ErrorCode.MONEY_IS_NULL);
		}
		return money;
	}

	private static void pay(User user, double money) throws ApiException {
		if (user.balance + 0.005 < money) {
			throw new ApiException(ErrorCode.INSUFFICIENT_BALANCE);
		}
		user.balance -= money;
	}

	private static JSONObject line(int uid, int type, double money, long orderid) {
		try {
			return new JSONObject().put("uid", uid).put("createtime", System.currentTimeMillis() / 1000)
					.put("orderid", orderid).put("money", yuan(money)).put("type", type);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens an order and answers the order string the client hands to the Alipay secure-pay service. */
	private Object charge(User user, double money) throws Exception {
		long number = ++nextOrder;
		unpaid.put(number, new JSONObject().put("uid", user.uid).put("money", money));
		String orderString = "partner=\"dalredex\"&out_trade_no=\"" + number + "\"&subject=\"账户充值\"&body=\""
				+ user.nickname + "\"&total_fee=\"" + yuan(money) + "\"";
		return new JSONObject().put("orderstring", orderString);
	}

	private Object withdraw(User user, JSONObject json) throws Exception {
		double money = money(json);
		String alipayId = json.optString("alipayid").trim();
		if (!ALIPAY_ID.matcher(alipayId).matches()) {
			throw new ApiException(ErrorCode.ALIPAYID_IS_INVALID);
		}
		if (json.has("password") && !user.password.equals(json.optString("password"))) {
			throw new ApiException(ErrorCode.PASSWORD_IS_ERROR);
		}
		pay(user, money);
		BackendServer.log("withdraw " + yuan(money) + " yuan of uid " + user.uid + " to Alipay " + alipayId);
		return null;
	}
}
