/*
 * Tests a matched ride order across both parties, from the driver's acceptance through completion,
 * payment, rating and giving up. request() creates a passenger and a driver on the test server and
 * publishes a ride with code 6005. accepted() has the driver take it with 6010 and logs one side
 * into the app, while the other side acts only through raw call() frames. Pushes show as notice
 * views in the window manager, and their buttons open the order screens. confirmed() and
 * server.received() check the frames the screens send back. publish() overwrites the shared ride
 * field, so tests that make several orders keep the earlier ids themselves.
 */
package com.dalredex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.DriverCompleteOrderActivity;
import com.dalredex.activity.DriverHistoryOrderListActivity;
import com.dalredex.activity.DriverHistoryOrderListTabActivity;
import com.dalredex.activity.DriverMainActivity;
import com.dalredex.activity.DriverOrderDetailMapActivity;
import com.dalredex.activity.OrderListTabActivity;
import com.dalredex.activity.PassengerCompleteOrderActivity;
import com.dalredex.activity.PassengerMainActivity;
import com.dalredex.activity.PassengerOrderDetailMapActivity;
import com.dalredex.bean.RideInfo.Status;
import com.dalredex.server.Ride;
import com.dalredex.server.RideApi;
import com.dalredex.server.SocialApi;
import com.dalredex.server.User;
import com.dalredex.social.SocialJobsTest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The matched order, from the driver's acceptance to completion, rating and default; one side runs in the app. */
public class OrderJobsTest extends AppTest {

	/**
	 * The two accounts of the current test, created by request(); the app's user is whichever one
	 * accepted() logs in.
	 */
	private User passenger, driver;
	/**
	 * Id of the most recently published order; order() and the launch helpers read it.
	 */
	private long ride;

	/** A passenger's request for 10 yuan, published through the server, and a driver near its start. */
	private void request() throws Exception {
		passenger = account("小乘", "13900000001", "123456");
		// A balance of 100 lets the passenger pay the 10 share; a completed payment leaves 90.
		passenger.balance = 100;
		driver = account("老司", "13900000002", "123456");
		driver.carClass = "大众";
		driver.carNum = "浙B12345";
		driver.carColor = "白色";
		// Placed near the ride's start, so the passenger's order screen has a distance to show.
		driver.latitude = 29.88;
		driver.longitude = 121.57;
		ride = publish();
	}

	private long publish() throws Exception {
		// 6005 publishes the ride as the passenger; the new order's id comes back in result.id.
		// money 10 is the per-person share that the pay dialog and the driver's list repeat.
		return call(passenger, 6005, "from", "天一广场", "to", "鼓楼", "lat1", 29.8711, "lon1", 121.556, "lat2", 29.8755,
				"lon2", 121.5481, "godate", "2025-06-02", "gotime", "08:00", "persons", 1, "money", 10)
				.getJSONObject("result").getLong("id");
	}

	/** Logs in through the app and picks the user's role on the hub. */
	private void loginAs(User user) throws Exception {
		// The hub row picked decides whether the app runs as passenger or driver.
		click(login(user.phone, "123456"), user == passenger ? R.id.rlPassenger : R.id.rlDriver);
		// getNextStartedActivity removes the intent it returns, so this also consumes the home
		// screen's start; later started() calls only see screens started after login.
		waitFor("the home", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	/** The request, taken by the driver; then the app's user logs in, by role: 1 the passenger, 2 the driver, 0 none. */
	private void accepted(int inApp) throws Exception {
		request();
		// 6010 is the driver's acceptance, sent through the server before anyone logs in.
		call(driver, 6010, "id", ride);
		if (inApp != 0) {
			// With 0 nobody logs in, and the test logs in later itself, after setting up more
			// orders.
			loginAs(inApp == 1 ? passenger : driver);
		}
	}

	/** Waits until the server has that many frames of the code (the screens confirm what they load, in the background). */
	private void confirmed(int api, int count) throws Exception {
		// Compares with ==, so the count must be exact; if a screen sends one frame too many
		// before the check runs, the wait never ends.
		waitFor(api + " received", () -> server.received(api).size() == count);
	}

	private Ride order() throws Exception {
		return server.area(RideApi.class).ride(ride);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The notice a push handler put over every screen, once it shows. */
	private static View notice(int button) throws Exception {
		WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// A one-element array lets the lambda pass the found view out; if several windows hold the
		// button, the last one listed wins.
		View[] found = new View[1];
		waitFor("the notice", () -> {
			for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
				if (view.findViewById(button) != null) {
					found[0] = view;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Whether the notice gave the screen back: its wake lock released and the keyguard enabled again. */
	private static boolean locksReleased() {
		KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.KEYGUARD_SERVICE);
		// Both must hold, the wake lock released and the keyguard enabled again, for the notice to
		// count as closed.
		return !ShadowPowerManager.getLatestWakeLock().isHeld()
				&& ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled();
	}

	private static String started() throws Exception {
		Intent[] intent = new Intent[1];
		// Waits because some screens start from background work; each call pops one intent, so two
		// calls never return the same start.
		waitFor("a screen started", () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return intent[0].getComponent().getClassName();
	}

	/** Both sides of the chat on an order screen: the other party writes, and the app's user answers. */
	private void chat(Activity screen, User other) throws Exception {
		// Reports the order screen as the top running task, so the incoming message is handled
		// while that screen is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = screen.getComponentName();
		shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// The other party sends a text message, type 1, whose body is Base64 of UTF-8 bytes,
		// addressed to the app's user.
		server.area(SocialApi.class).send(other, other == driver ? passenger.uid : driver.uid, 1,
				Base64.getEncoder().encodeToString("马上到".getBytes(StandardCharsets.UTF_8)), "");
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// The adapter may be set only once messages load, hence the null check before counting.
		waitFor("the message shown", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		type(screen, R.id.etText, "我在路口等你");
		click(screen, R.id.btnSend);
		waitFor("the answer shown", () -> list.getAdapter().getCount() == 2);
		// The reply goes out as the first 4001 frame, addressed to the other party's uid.
		assertEquals(other.uid, server.received(4001).get(0).getInt("receiver"));
	}

	private PassengerOrderDetailMapActivity passengerOrder(String action) throws Exception {
		// rideInfoId picks the order, and the action stands for the screen the user came from; the
		// wait ends once the driver's nickname has loaded.
		PassengerOrderDetailMapActivity screen = launch(PassengerOrderDetailMapActivity.class,
				new Intent(action).putExtra("rideInfoId", ride));
		waitFor("the order", () -> text(screen, R.id.tvNickName).equals("老司"));
		return screen;
	}

	/** Opens the complete screen from the order screen and confirms the payment; returns it. */
	private PassengerCompleteOrderActivity complete(PassengerOrderDetailMapActivity screen) throws Exception {
		// The header button opens the complete screen, where two impression tags and four stars
		// are chosen before confirming.
		click(screen, R.id.imgBtnHeaderRight);
		PassengerCompleteOrderActivity complete = next(PassengerCompleteOrderActivity.class);
		click(complete, R.id.btnShenCai);
		click(complete, R.id.btnLiang);
		((RatingBar) complete.findViewById(R.id.rbAssess)).setRating(4);
		click(complete, R.id.btnComplete);
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		// The pay dialog repeats the 10 share from publish().
		assertEquals("您确认已拼车成功并且支付出10元分摊费吗？", text(pay.getWindow().getDecorView(), R.id.tvTip));
		// Confirming the payment sends the completion; callers wait for the success notice
		// themselves.
		pay.findViewById(R.id.btnOk).performClick();
		return complete;
	}

	@Test
	public void acceptedRequestOpensTheOrder() throws Exception {
		request();
		loginAs(passenger);
		call(driver, 6010, "id", ride);
		// The acceptance reaches the logged-in passenger as a notice with an OK button.
		View tip = notice(R.id.btnOk);
		// Two 6024 frames before the notice is pressed and a third after the order screen loads
		// show that the screen reports its own load.
		confirmed(6024, 2);
		tip.findViewById(R.id.btnOk).performClick();
		assertTrue(locksReleased());
		PassengerOrderDetailMapActivity screen = next(PassengerOrderDetailMapActivity.class);
		// A screen opened from a notice carries the fromHandler action.
		assertEquals("fromHandler", screen.getIntent().getAction());
		waitFor("the driver", () -> text(screen, R.id.tvNickName).equals("老司"));
		confirmed(6024, 3);
		// The used notice view is removed from the window manager.
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE)))
				.getViews().contains(tip));
	}

	@Test
	public void passengerFollowsTheOrder() throws Exception {
		accepted(1);
		PassengerOrderDetailMapActivity screen = passengerOrder("fromHistory");
		assertEquals("车牌:浙B12345", text(screen, R.id.tvPlateNum));
		assertEquals("车型:大众", text(screen, R.id.tvCarType));
		// The distance has one decimal and one of two units, depending on how far the driver is
		// from the passenger.
		assertTrue(text(screen, R.id.tvStatus), text(screen, R.id.tvStatus).matches("距离您大约\\d+\\.\\d(公里 |米)"));
		// the car, the start and end, and my position
		assertEquals(3, ((MapView) screen.findViewById(R.id.mvRide)).getOverlays().size());
		// the car's popup opens its driver's profile
		String profile = null;
		// The car marker is the itemized overlay whose first item has the plate as its title; its
		// snippet carries the driver's uid, which the popup opens.
		for (Overlay overlay : ((MapView) screen.findViewById(R.id.mvRide)).getOverlays()) {
			if (overlay instanceof ItemizedOverlay && ((ItemizedOverlay<?>) overlay).size() > 0
					&& "浙B12345".equals(((ItemizedOverlay<?>) overlay).getItem(0).getTitle())) {
				profile = ((ItemizedOverlay<?>) overlay).getItem(0).getSnippet();
			}
		}
		assertEquals(String.valueOf(driver.uid), profile);

		click(screen, R.id.btnCall);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button only opens the dialer, with the driver's phone in a tel URI.
		assertEquals("tel://13900000002", dial.getDataString());
		click(screen, R.id.btnShare);
		waitFor("the share", () -> !ShadowLog.getLogsForTag("UMSocialService").isEmpty());
		// The share text is taken from the log, built from the route, date and time given to
		// publish().
		assertEquals("shared: 我在\"微拼车\"上找到顺路车啦，计划 2025-06-02 08:00从天一广场前往鼓楼。随时随地拼个车,朋友们只需关注微拼车的微拼公众号就能免费体验啦!",
				ShadowLog.getLogsForTag("UMSocialService").get(0).msg);

		// The driver writes and the passenger answers on this screen.
		chat(screen, driver);
	}

	/** A finger at the middle of the order screen's record button, or that many pixels above it. */
	private static void touchRecord(Activity screen, int action, int above) {
		View button = screen.findViewById(R.id.btnRecordVoice);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// Coordinates are relative to the window; above is subtracted from y, so 1000 puts the
		// finger far above the button.
		screen.onTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + button.getWidth() / 2 + 1,
				at[1] + button.getHeight() / 2 + 1 - above, 0));
	}

	@Test
	@Config(shadows = SocialJobsTest.Microphone.class)
	public void passengerSendsAVoiceClipAfterAHoldSlidOffTheButton() throws Exception {
		accepted(1);
		PassengerOrderDetailMapActivity screen = passengerOrder("fromHistory");
		// btnVoice switches the input row to the hold-to-record button.
		click(screen, R.id.btnVoice);
		// held, slid above the button and let go: nothing is sent
		touchRecord(screen, MotionEvent.ACTION_DOWN, 0);
		Thread.sleep(500); // the recorder starts in the background
		idleFor(500);
		// Sliding off the button before lifting cancels the clip.
		touchRecord(screen, MotionEvent.ACTION_MOVE, 1000);
		touchRecord(screen, MotionEvent.ACTION_UP, 1000);
		// held for a second: the clip goes out
		touchRecord(screen, MotionEvent.ACTION_DOWN, 0);
		Thread.sleep(1000); // the screen times the hold by the wall clock
		idleFor(1000);
		touchRecord(screen, MotionEvent.ACTION_UP, 0);
		// Only the second hold sends a clip: exactly one 4001 frame, of type 3, to the driver.
		waitFor("the clip sent", () -> server.received(4001).size() == 1);
		assertEquals("3", server.received(4001).get(0).getString("type"));
		assertEquals(driver.uid, server.received(4001).get(0).getInt("receiver"));
	}

	@Test
	public void passengerCompletesPaysAndRates() throws Exception {
		accepted(1);
		PassengerCompleteOrderActivity complete = complete(passengerOrder("fromHandler"));
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		// The success notice is a new dialog, told apart from the pay dialog by being a different
		// latest dialog.
		waitFor("the ride success notice", () -> ShadowAlertDialog.getLatestAlertDialog() != pay);
		// After payment both buttons are disabled, so the order can't be completed or cancelled
		// from this screen again.
		assertFalse(complete.findViewById(R.id.btnComplete).isEnabled());
		assertFalse(complete.findViewById(R.id.btnCancelOrder).isEnabled());

		// Payment moves the 10 share, taking the passenger from 100 to 90 and giving the driver
		// 10. The two tags are joined by a space, and the single 4-star rating becomes the
		// driver's score.
		assertEquals(Status.PassengerClosed, order().status);
		assertEquals(90, passenger.balance, 0.001);
		assertEquals(10, driver.balance, 0.001);
		assertEquals("身材好 靓", driver.ratings.get(0).getString("impression"));
		assertEquals(4, driver.ratings.get(0).getInt("score"));
		assertEquals(4, driver.score);
		// 2022 lists the driver's earnings; the first entry is this order, type 1, money 10.
		JSONObject earning = call(driver, 2022, "page", 1, "count", 10).getJSONArray("result").getJSONObject(0);
		assertEquals(1, earning.getInt("type"));
		assertEquals("10", earning.getString("money"));
		assertEquals(ride, earning.getLong("orderid"));

		// Cancelling the success notice returns to the passenger home.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCancel).performClick();
		assertEquals(PassengerMainActivity.class.getName(), started());
	}

	@Test
	public void aTagJoinsAnImpressionWithAPartOfItOnce() throws Exception {
		accepted(1);
		click(passengerOrder("fromHistory"), R.id.imgBtnHeaderRight);
		PassengerCompleteOrderActivity complete = next(PassengerCompleteOrderActivity.class);
		// Typed text plus one tag: the tag is appended after a space, and pressing it again adds
		// nothing.
		type(complete, R.id.etImpression, "好");
		click(complete, R.id.btnShenCai);
		click(complete, R.id.btnShenCai);
		assertEquals("好 身材好", text(complete, R.id.etImpression));
	}

	@Test
	public void sharingTheCompletedRideGoesHomeOnceAndNotOnLaterShares() throws Exception {
		accepted(1);
		PassengerOrderDetailMapActivity screen = passengerOrder("fromHandler");
		click(screen, R.id.imgBtnHeaderRight);
		// Built from the started intent with a controller, so the test can destroy this screen
		// later.
		ActivityController<PassengerCompleteOrderActivity> complete = Robolectric.buildActivity(
				PassengerCompleteOrderActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// Completing without tags or a rating still brings up the pay dialog.
		click(complete.get(), R.id.btnComplete);
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		pay.findViewById(R.id.btnOk).performClick();
		waitFor("the ride success notice", () -> ShadowAlertDialog.getLatestAlertDialog() != pay);
		// Sharing from the success notice also goes to the passenger home.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnShare).performClick();
		assertEquals(PassengerMainActivity.class.getName(), started());
		// Once the complete screen is destroyed, a later share from the order screen logs a second
		// entry but starts no screen.
		complete.pause().stop().destroy();
		click(screen, R.id.btnShare);
		waitFor("the later share", () -> ShadowLog.getLogsForTag("UMSocialService").size() == 2);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void passengerCancelsByAgreement() throws Exception {
		accepted(1);
		click(passengerOrder("fromHistory"), R.id.imgBtnHeaderRight);
		PassengerCompleteOrderActivity complete = next(PassengerCompleteOrderActivity.class);
		click(complete, R.id.btnCancelOrder);
		// btnAppeal in the cancel dialog gives the order up with the agreed-cancel reason.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnAppeal).performClick();
		waitFor("the order given up", () -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Status.PassengerDefault, order().status);
		assertEquals("协商取消", order().reason);
		// After giving up, the passenger is sent to the order list tab host.
		assertEquals(OrderListTabActivity.class.getName(), started());
	}

	/**
	 * The order taken, the app's user (by role) logged in, and the other party gives it up through
	 * the server: the user is told, opens the order on that screen and sees the status; the screen
	 * confirms the order it loaded with that code.
	 */
	private Activity toldOfDefault(int inApp, String reason, Class<? extends Activity> screen, String status,
			int confirmation) throws Exception {
		accepted(inApp);
		// 6028 gives the order up from the other party's side with the reason, which shows in the
		// user's status text.
		call(inApp == 1 ? driver : passenger, 6028, "id", ride, "reason", reason);
		View notice = notice(R.id.btnCheck);
		// The client acknowledges with both 6027 and 6030 before the notice is pressed.
		waitFor("the acknowledgements", () -> server.received(6027).size() == 1 && server.received(6030).size() == 1);
		notice.findViewById(R.id.btnCheck).performClick();
		assertTrue(locksReleased());
		Activity order = next(screen);
		waitFor("the order", () -> text(order, R.id.tvStatus).equals(status));
		// Passenger screens confirm their load with 6024 and driver screens with 6022, so callers
		// pass the matching code.
		confirmed(confirmation, 1);
		return order;
	}

	@Test
	public void passengerToldTheDriverGaveUp() throws Exception {
		// The driver gives up, so the passenger's screen confirms with 6024.
		toldOfDefault(1, "投诉对方", PassengerOrderDetailMapActivity.class, "车主取消了订单：投诉对方", 6024);
	}

	@Test
	public void driverToldThePassengerGaveUp() throws Exception {
		// The passenger gives up, so the driver's screen confirms with 6022 and shows the
		// passenger's nickname.
		Activity order = toldOfDefault(2, "协商取消", DriverOrderDetailMapActivity.class, "乘客取消了订单：协商取消", 6022);
		assertEquals("小乘", text(order, R.id.tvNickName));
	}

	@Test
	public void twoGiveUpNoticesEachOpenTheirOwnOrder() throws Exception {
		accepted(2);
		// Kept because publish() overwrites ride; the driver, logged in, then takes a second
		// order.
		long first = ride;
		ride = publish();
		call(driver, 6010, "id", ride);
		call(passenger, 6028, "id", first, "reason", "协商取消");
		call(passenger, 6028, "id", ride, "reason", "协商取消");
		WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Two 6030 frames mean both give-ups were acknowledged; each gets its own notice view in
		// the window manager.
		waitFor("both notices", () -> server.received(6030).size() == 2);
		View[] notices = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream()
				.filter(view -> view.findViewById(R.id.btnCheck) != null).toArray(View[]::new);
		assertEquals(2, notices.length);
		// The frames follow the order of the give-ups, the first order first.
		assertEquals(first, server.received(6030).get(0).getLong("id"));
		assertEquals(ride, server.received(6030).get(1).getLong("id"));
		notices[0].findViewById(R.id.btnCheck).performClick();
		assertEquals(first, next(DriverOrderDetailMapActivity.class).getIntent().getIntExtra("rideInfoId", 0));
	}

	@Test
	public void driverFollowsChatsAndCompletes() throws Exception {
		accepted(0);
		// 6009 is the passenger's completion with a 5-star rating, sent before the driver logs in,
		// so the screen opens on the status awaiting the driver.
		call(passenger, 6009, "id", ride, "impression", "准时", "score", 5);
		loginAs(driver);
		DriverOrderDetailMapActivity screen = launch(DriverOrderDetailMapActivity.class,
				new Intent("fromDriverStartOff").putExtra("rideInfoId", ride));
		waitFor("the order", () -> text(screen, R.id.tvNickName).equals("小乘"));
		assertEquals("乘客已确认完成，等待车主确认", text(screen, R.id.tvStatus));
		assertEquals("天一广场 > 鼓楼", text(screen, R.id.tvRoute));
		// One person at 10 each, as published.
		assertEquals("1人  每人10元", text(screen, R.id.tvPerson));
		confirmed(6022, 1);
		// The 6022 frame carries the order id the screen loaded.
		assertEquals(ride, server.received(6022).get(0).getLong("id"));
		// The passenger writes and the driver answers.
		chat(screen, passenger);

		click(screen, R.id.imgBtnHeaderRight);
		DriverCompleteOrderActivity complete = next(DriverCompleteOrderActivity.class);
		click(complete, R.id.btnLiang);
		// The driver confirms with one tag and no rating touched; the score stored for the
		// passenger is 5.
		click(complete, R.id.btnOk);
		assertEquals(DriverMainActivity.class.getName(), started());
		assertEquals(Status.DriverClosed, order().status);
		assertEquals("靓", passenger.ratings.get(0).getString("impression"));
		assertEquals(5, passenger.ratings.get(0).getInt("score"));
	}

	@Test
	public void driverWithoutOrdersSeesTheNoDataText() throws Exception {
		// Only request(), with no acceptance, so the driver has no orders: the no-data text shows
		// and the list is hidden.
		request();
		loginAs(driver);
		View history = launch(DriverHistoryOrderListTabActivity.class).getLocalActivityManager().getCurrentActivity()
				.getWindow().getDecorView();
		waitFor("the no-data text", () -> history.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
		assertEquals("暂无订单", text(history, R.id.tvNoData));
		assertEquals(View.GONE, history.findViewById(R.id.lvHistoryOrder).getVisibility());
	}

	@Test
	public void driverPagesThroughOrderHistory() throws Exception {
		accepted(0);
		// Ten more orders on top of the accepted one make 11, one more than the first page shows.
		for (int i = 0; i < 10; i++) {
			ride = publish();
			call(driver, 6010, "id", ride);
		}
		loginAs(driver);
		DriverHistoryOrderListTabActivity tabs = launch(DriverHistoryOrderListTabActivity.class);
		DriverHistoryOrderListActivity history = (DriverHistoryOrderListActivity) tabs.getLocalActivityManager()
				.getCurrentActivity();
		ListView list = (ListView) history.findViewById(R.id.lvHistoryOrder);
		int rowsBesides = list.getHeaderViewsCount() + list.getFooterViewsCount();
		// First page: 10 order rows plus the header and footer rows.
		waitFor("the first page", () -> list.getAdapter().getCount() == 10 + rowsBesides);
		// onLoadMore fetches page two, which holds the eleventh order.
		history.onLoadMore();
		waitFor("the second page", () -> list.getAdapter().getCount() == 11 + rowsBesides);

		// The first row after the headers is the newest order, the last one published.
		int newest = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(newest, null, list), newest, 0);
		DriverOrderDetailMapActivity screen = next(DriverOrderDetailMapActivity.class);
		assertEquals("fromDriverOrderList", screen.getIntent().getAction());
		// The id travels as a Serializable long and equals the last published ride.
		assertEquals(ride, screen.getIntent().getSerializableExtra("rideInfoId"));
		// The status shows the order as taken and waiting for the passenger.
		waitFor("the order", () -> text(screen, R.id.tvStatus).equals("车主已接单，等待上车"));
		confirmed(6022, 1);
	}

	@Test
	public void driverHistoryFromANoticeReloadsOnReturnAndPagesOnWithoutNetwork() throws Exception {
		accepted(0);
		for (int i = 0; i < 10; i++) {
			ride = publish();
			call(driver, 6010, "id", ride);
		}
		loginAs(driver);
		// Opened with fromHandler as a notice would open it; tab 0 is the order history list.
		DriverHistoryOrderListTabActivity tabs = launch(DriverHistoryOrderListTabActivity.class, new Intent("fromHandler"));
		tabs.getTabHost().setCurrentTab(0);
		Activity history = tabs.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) history.findViewById(R.id.lvHistoryOrder);
		int rowsBesides = list.getHeaderViewsCount() + list.getFooterViewsCount();
		waitFor("the first page", () -> list.getAdapter().getCount() == 10 + rowsBesides);
		// Clicking the footer loads the next page, as onLoadMore does.
		footer(list).performClick();
		waitFor("the second page", () -> list.getAdapter().getCount() == 11 + rowsBesides);
		// back from an order: the first page anew
		new Instrumentation().callActivityOnPause(history);
		new Instrumentation().callActivityOnResume(history);
		waitFor("the first page again", () -> list.getAdapter().getCount() == 10 + rowsBesides);
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		// Offline, the footer click fetches nothing and its label stays as it was.
		network(false);
		footer(list).performClick();
		assertEquals("查看更多", footer(list).getText().toString());
		network(true);
		footer(list).performClick();
		// Back online, the same click loads page two again.
		waitFor("the second page again", () -> list.getAdapter().getCount() == 11 + rowsBesides);
	}

	@Test
	public void driverToldOfTheRatingOpensTheOrderToRate() throws Exception {
		accepted(2);
		call(passenger, 6009, "id", ride, "impression", "准时", "score", 5);
		View notice = notice(R.id.btnCheck);
		// The rating reaches the logged-in driver as a notice showing the route and a fixed
		// prompt.
		assertEquals("天一广场 → 鼓楼：对方已评价本次行程，点击查看并评价", text(notice, R.id.tvTip));
		waitFor("the acknowledgement", () -> server.received(6027).size() == 1);
		notice.findViewById(R.id.btnCheck).performClick();
		DriverOrderDetailMapActivity screen = next(DriverOrderDetailMapActivity.class);
		waitFor("the order", () -> text(screen, R.id.tvStatus).equals("乘客已确认完成，等待车主确认"));
		confirmed(6022, 1);
		click(screen, R.id.imgBtnHeaderRight);
		DriverCompleteOrderActivity complete = next(DriverCompleteOrderActivity.class);
		// Opened from the order screen reached through a notice, the complete screen gets
		// fromDriverHandler and an enabled confirm button.
		assertEquals("fromDriverHandler", complete.getIntent().getAction());
		assertTrue(complete.findViewById(R.id.btnOk).isEnabled());
	}

	@Test
	public void completingTwiceIsRefused() throws Exception {
		accepted(1);
		PassengerOrderDetailMapActivity screen = passengerOrder("fromHistory");
		complete(screen);
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		waitFor("the ride success notice", () -> ShadowAlertDialog.getLatestAlertDialog() != pay);
		// back on the order screen, which still holds the order as it was
		PassengerCompleteOrderActivity again = complete(screen);
		waitFor("the refusal", () -> "订单已完成".equals(ShadowToast.getTextOfLatestToast()));
		// The button stays enabled after the refusal, and the passenger is charged only once: 100
		// to 90.
		assertTrue(again.findViewById(R.id.btnComplete).isEnabled());
		assertEquals(90, passenger.balance, 0.001);
	}
}
