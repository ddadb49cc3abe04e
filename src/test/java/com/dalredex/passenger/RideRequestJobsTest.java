/*
 * Drives the passenger's screens end to end under Robolectric against AppTest's server: log in,
 * pick places, fill the request form, publish it to all drivers or chosen ones, then list, resend,
 * cancel and reuse trips. Each helper builds on the one before. home() logs in, pick() chooses a
 * place, and form() opens the request form with its suggested fee. driver() and ride() put drivers
 * and stored requests straight into the server. The passenger field is set by home() and read by
 * ride(), so home() must run first. Checks read both the screens and the server's RideApi ride
 * map.
 */
package com.dalredex.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.AllOrderListActivity;
import com.dalredex.activity.ChooseDetailAddrActivity;
import com.dalredex.activity.ChooseUserTypeActivity;
import com.dalredex.activity.FillRideMessageActivity;
import com.dalredex.activity.NearlyCarActivity;
import com.dalredex.activity.OrderListTabActivity;
import com.dalredex.activity.PassengerHistoryOrderListActivity;
import com.dalredex.activity.PassengerMainActivity;
import com.dalredex.activity.PassengerRouteDetailMapActivity;
import com.dalredex.activity.SameWayListActivity;
import com.dalredex.activity.SendingOrderDetailMapActivity;
import com.dalredex.activity.SendingOrderListActivity;
import com.dalredex.activity.ShowChargeActivity;
import com.dalredex.bean.AppConfig;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.RideInfo.Status;
import com.dalredex.bean.SameWayRoute;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.server.Ride;
import com.dalredex.server.RideApi;
import com.dalredex.server.User;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.widget.XListView;

import java.time.LocalDate;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Passenger ride requests (jobs P1-P7, P12, P13): from the passenger's home to the published request. */
public class RideRequestJobsTest extends AppTest {

	private User passenger;

	/** A passenger with 100 yuan logs in and opens the passenger's home. */
	private PassengerMainActivity home() throws Exception {
		// Drops any ride a previous test left in the shared holder, so the new request starts
		// empty.
		TempBeanHolder.setRideInfo(null);
		passenger = account("小乘", "13900000001", "secret1");
		// 100 covers the prepaid fee of every test. The balance test lowers it to 8 to fall short
		// of the 9 yuan fee.
		passenger.balance = 100;
		ChooseUserTypeActivity hub = login("13900000001", "secret1");
		click(hub, R.id.rlPassenger);
		return next(PassengerMainActivity.class);
	}

	/** Picks the first place the search offers for keyword, through the place field of the home. */
	private void pick(PassengerMainActivity home, int field, String keyword) throws Exception {
		click(home, field);
		final ChooseDetailAddrActivity choose = next(ChooseDetailAddrActivity.class);
		// The chooser always uses this one field, whether the home asked for the start or the
		// destination.
		final AutoCompleteTextView text = (AutoCompleteTextView) choose.findViewById(R.id.actStartPlace);
		// The user types in the field, which has the focus (Robolectric's activity keeps it apart).
		text.requestFocus();
		shadowOf(choose).setCurrentFocus(text);
		text.setText(keyword);
		waitFor("the place search", () -> text.getAdapter().getCount() > 0);
		// Clicking row 0 takes the first suggestion, as a user tapping the top entry would.
		text.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// Choosing a place must close the chooser and hand the place back to the home.
		assertTrue(choose.isFinishing());
	}

	/** The home with both places picked, then the request form with its suggested fee. */
	private FillRideMessageActivity form() throws Exception {
		PassengerMainActivity home = home();
		pick(home, R.id.tvStartPlace, "天一广场");
		pick(home, R.id.tvEndPlace, "宁波大学");
		click(home, R.id.btnNext);
		final FillRideMessageActivity form = next(FillRideMessageActivity.class);
		// The form fills the fee only after it has worked out the driving distance, so the test
		// waits for the value 9 before going on.
		waitFor("the suggested fee", () -> text(form, R.id.etGasFee).equals("9"));
		return form;
	}

	/**
	 * A driver who publishes today's route 天一广场 → 宁波大学 through the server's API (6011) from
	 * the passenger's position; online while its phone stays connected.
	 */
	private User driver(String nickname, String phone, boolean online) throws Exception {
		User driver = account(nickname, phone, "secret2");
		// Role 2 makes this account a driver. Its position is the passenger's, so it counts as
		// nearby.
		driver.role = 2;
		driver.carClass = "大众朗逸";
		driver.latitude = 29.876;
		driver.longitude = 121.560634;
		Phone own = new Phone(driver);
		// nodes lists the route as longitude,latitude pairs separated by "|". The first pair
		// matches the coordinates of the start place that the passenger picks.
		own.call(6011, "from", "天一广场", "to", "宁波大学", "nodes", "121.5560,29.8711|121.6390,29.9120",
				"godate", LocalDate.now().toString(), "gotime", "8:00");
		// An offline driver still has its route on the server. Closing its phone only drops the
		// connection, and the test waits until the server no longer counts it online.
		if (!online) {
			own.close();
			waitFor("the driver to go offline", () -> !server.online(driver.uid));
		}
		return driver;
	}

	/** A request of the passenger's kept by the server, as if published earlier. */
	private Ride ride(long id, Status status) {
		Ride ride = new Ride();
		ride.id = id;
		ride.passenger = passenger;
		ride.from = "鼓楼";
		ride.to = "宁波大学";
		ride.godate = LocalDate.now().toString();
		ride.gotime = "8:00";
		ride.lat1 = 29.8755;
		ride.lon1 = 121.5481;
		ride.lat2 = 29.9120;
		ride.lon2 = 121.6390;
		ride.persons = 2;
		ride.money = 16;
		ride.status = status;
		// Written straight into the server's map under its id, so the app first sees this request
		// when it loads a list. Every such ride has 2 persons and a fee of 16.
		server.area(RideApi.class).rides.put(id, ride);
		return ride;
	}

	private Ride onlyRide() {
		// Fails unless the server holds exactly one request, which shows that a send created one
		// ride and did not duplicate it.
		assertEquals(1, server.area(RideApi.class).rides.size());
		return server.area(RideApi.class).rides.values().iterator().next();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of a list with header and footer (XListView). */
	private static int rows(ListView list) {
		// Counts only the wrapped adapter's rows, leaving out the XListView's header and footer
		// views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * A list of 11 trips: its two pages, a refresh that shows the footer again, then a refresh and a
	 * load-more without network that end at once and leave the second page to load.
	 */
	private static void pageOn(XListView.IXListViewListener screen, ListView list) throws Exception {
		// With 11 trips and 10 per page, the first load shows 10 rows, and the footer fetches the
		// 11th.
		waitFor("the first page", () -> rows(list) == 10);
		footer(list).performClick();
		waitFor("the second page", () -> rows(list) == 11);
		// Once the last page is in, the footer hides. A refresh brings back page one and makes the
		// footer visible again.
		assertEquals(View.GONE, footer(list).getVisibility());
		screen.onRefresh();
		waitFor("the first page again", () -> rows(list) == 10);
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		// Without network, the refresh and the load-more end at once. The footer falls back to its
		// idle label ("see more") instead of staying in a loading state, so the next click can
		// still load the second page.
		network(false);
		screen.onRefresh();
		footer(list).performClick();
		assertEquals("查看更多", footer(list).getText().toString());
		network(true);
		footer(list).performClick();
		waitFor("the second page again", () -> rows(list) == 11);
	}

	private static AlertDialog dialog() {
		// Robolectric keeps the most recently shown AlertDialog, which is the one each step just
		// opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A finger's tap at (x, y) of the view. */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// DOWN then UP 50 ms later at the same point makes a tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the map's handlers run, so a popup or a new screen appears before the next step.
		idleFor(500);
	}

	@Test
	public void p1PicksStartAndDestinationByKeyword() throws Exception {
		PassengerMainActivity home = home();
		// A partial keyword is enough: "天一" resolves to 天一广场, and a house number resolves to 宁波大学,
		// each through the first suggestion.
		pick(home, R.id.tvStartPlace, "天一");
		pick(home, R.id.tvEndPlace, "818号");
		RideInfo ride = TempBeanHolder.getRideInfo();
		assertEquals("天一广场", ride.getStartPlace());
		// The picked place's coordinates are stored in the held ride together with its name.
		assertEquals(29.8711, ride.getLat1(), 1e-9);
		assertEquals(121.5560, ride.getLon1(), 1e-9);
		assertEquals("宁波大学", ride.getEndPlace());
		assertEquals(29.9120, ride.getLat2(), 1e-9);
	}

	@Test
	public void p2SuggestsTheFeeFromTheDrivingDistance() throws Exception {
		FillRideMessageActivity form = form();
		assertEquals("距离约9.2公里，建议人均分摊油费9元", text(form, R.id.tvTip));
		// Three persons at the suggested 9 yuan each make the fee 27, the per-person fee times the
		// number of persons.
		click(form, R.id.rbThree);
		assertEquals("27", text(form, R.id.etGasFee));
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		click(form, R.id.rlGoDate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Android's date picker counts months from 0, hence the minus 1.
		date.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		click(form, R.id.rlGoTime);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		// The form shows and keeps the date as "MM-dd" with no year. The time keeps an unpadded
		// hour, as in "7:05".
		String day = String.format("%02d-%02d", tomorrow.getMonthValue(), tomorrow.getDayOfMonth());
		assertEquals(day, text(form, R.id.tvGoDate));
		assertEquals("7:05", text(form, R.id.tvGoTime));
		RideInfo ride = TempBeanHolder.getRideInfo();
		assertEquals(3, ride.getPersons());
		assertEquals(day, ride.getGodate());
		assertEquals("7:05", ride.getGotime());
	}

	@Test
	public void theReopenedFormKeepsItsDayAndTimeAndADayBeforeTodayIsNextYear() throws Exception {
		FillRideMessageActivity form = form();
		// Yesterday's month and day, one year on. The form keeps no year, so it must read a day
		// before today as next year's.
		LocalDate day = LocalDate.now().minusDays(1).plusYears(1);
		click(form, R.id.rlGoDate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(form, R.id.rlGoTime);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(23, 59);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		// The form made anew, as on a turn of the phone.
		FillRideMessageActivity again = launch(FillRideMessageActivity.class);
		assertEquals(String.format("%02d-%02d", day.getMonthValue(), day.getDayOfMonth()), text(again, R.id.tvGoDate));
		assertEquals("23:59", text(again, R.id.tvGoTime));
		click(again, R.id.btnAllSend);
		next(SendingOrderDetailMapActivity.class);
		// The server receives the full ISO date in the next year, not the "MM-dd" the form showed.
		assertEquals(day.toString(), onlyRide().godate);
		assertEquals("23:59", onlyRide().gotime);
	}

	@Test
	public void p3PublishesTheRequestToAllDrivers() throws Exception {
		FillRideMessageActivity form = form();
		User driver = driver("老司机", "13900000002", true);
		AppConfig config = new AppConfig();
		// Turns on the sent tip, so the dialog checked below is shown.
		config.setShowSendSucTip(true);
		AppConfigDao.insert(config);
		click(form, R.id.btnAllSend);
		// The tip of the prepaid fee, not to be shown again.
		waitFor("the sent tip", () -> dialog() != null && dialog().findViewById(R.id.cbNoRemind) != null);
		assertEquals("搭车请求已发送成功，系统已从您的账户预付9元搭车费，有车主接单后会及时通知您。",
				((TextView) dialog().findViewById(R.id.tvSucTip)).getText().toString());
		((CheckBox) dialog().findViewById(R.id.cbNoRemind)).setChecked(true);
		// Ticking the box takes effect at once in the stored config, before the dialog is even
		// closed.
		assertFalse(AppConfigDao.getAppConfig().isShowSendSucTip());
		dialog().findViewById(R.id.btnFinish).performClick();
		SendingOrderDetailMapActivity detail = next(SendingOrderDetailMapActivity.class);
		// The count extra is the number of drivers notified: the one online driver, matching the
		// notified set below.
		assertEquals("1", detail.getIntent().getStringExtra("count"));
		assertEquals("9元", text(detail, R.id.tvGasFee));
		Ride ride = onlyRide();
		assertEquals("天一广场", ride.from);
		assertEquals("宁波大学", ride.to);
		assertEquals(9, ride.money);
		// A freshly published request is in the Sending state at the fee the form suggested.
		assertEquals(Status.Sending, ride.status);
		assertEquals(Collections.singleton(driver.uid), ride.notified);
		// 返回等通知: my trips, where it waits.
		dialog().findViewById(R.id.btnFinish).performClick();
		OrderListTabActivity trips = next(OrderListTabActivity.class);
		// The tab screen hosts each list as a child activity, so the list is looked up in the
		// current child.
		final ListView list = (ListView) trips.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.lvHistoryOrder);
		waitFor("my waiting request", () -> rows(list) == 1);
	}

	/** The request form, two drivers on its way (the first online), then the list of both going the same way. */
	private SameWayListActivity sameWay(boolean secondOnline) throws Exception {
		FillRideMessageActivity form = form();
		driver("老司机", "13900000002", true);
		// Only the second driver's online state varies. The first is always online, so online
		// filtering leaves exactly one driver.
		driver("另一位", "13900000003", secondOnline);
		((CheckBox) form.findViewById(R.id.cbIsWorkDay)).setChecked(true);
		click(form, R.id.btnSpecifyingSend);
		SameWayListActivity sameWay = next(SameWayListActivity.class);
		final ListView list = (ListView) sameWay.findViewById(R.id.lvSameWay);
		// Both drivers are listed at first, whether online or not.
		waitFor("the same-way drivers", () -> list.getAdapter().getCount() == 2);
		return sameWay;
	}

	@Test
	public void p4FiltersTheDriversGoingTheSameWayThenSendsToAll() throws Exception {
		SameWayListActivity sameWay = sameWay(false);
		final ListView list = (ListView) sameWay.findViewById(R.id.lvSameWay);
		// Within a day of the time, online drivers only.
		((SeekBar) sameWay.findViewById(R.id.sbTime)).setProgress(50);
		click(sameWay, R.id.imgBtnHeaderRight);
		((CheckBox) dialog().findViewById(R.id.cbOnline)).setChecked(true);
		dialog().findViewById(R.id.btnOk).performClick();
		// Online-only filtering leaves just the first driver.
		waitFor("the online driver alone", () -> list.getAdapter().getCount() == 1);
		assertEquals(server.findUser("13900000002").uid, ((SameWayRoute) list.getAdapter().getItem(0)).getUid());
		click(sameWay, R.id.btnAllSend);
		next(SendingOrderDetailMapActivity.class);
		// Sending to all still notifies both drivers, so the filter narrows only the list shown,
		// not who is sent the request.
		assertEquals(2, onlyRide().notified.size());
		assertEquals(1, onlyRide().workday);
	}

	@Test
	public void p5AsksOneDriver() throws Exception {
		((ListView) sameWay(true).findViewById(R.id.lvSameWay)).performItemClick(null, 0, 0);
		final PassengerRouteDetailMapActivity route = next(PassengerRouteDetailMapActivity.class);
		waitFor("the driver's route", () -> text(route, R.id.tvRoute).equals("天一广场 > 宁波大学"));
		assertEquals("老司机", text(route, R.id.tvNickName));
		// A day before today, as the form keeps it ("MM-dd"), is next year's.
		LocalDate day = LocalDate.now().minusDays(1).plusYears(1);
		// Sets the held ride's date directly, the same way the form stores it, to check how the
		// request from this screen expands it into a full date.
		TempBeanHolder.getRideInfo().setGodate(String.format("%02d-%02d", day.getMonthValue(), day.getDayOfMonth()));
		click(route, R.id.btnAsk);
		SendingOrderDetailMapActivity detail = next(SendingOrderDetailMapActivity.class);
		// This action tells the detail screen the request came from the same-way list.
		assertEquals("fromSameWay", detail.getIntent().getAction());
		Ride ride = onlyRide();
		assertEquals(day.toString(), ride.godate);
		assertEquals("1", ride.routes);
		assertEquals(1, ride.workday);
		// Asking one driver notifies only that driver.
		assertEquals(Collections.singleton(server.findUser("13900000002").uid), ride.notified);
	}

	@Test
	public void p6ShowsTheCarsNearbyAndOpensOne() throws Exception {
		PassengerMainActivity home = home();
		driver("附近司机", "13900000002", true);
		User far = driver("远方司机", "13900000003", true);
		// Moved after publishing, so this driver is now too far away to be shown among the nearby
		// cars.
		far.latitude = 30.25;
		click(home, R.id.btnNearlyCar);
		NearlyCarActivity cars = next(NearlyCarActivity.class);
		final MapView map = (MapView) cars.findViewById(R.id.mvRide);
		waitFor("the cars nearby", () -> !map.getOverlays().isEmpty());
		ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) map.getOverlays().get(0);
		// One marker: the nearby driver alone.
		assertEquals(1, overlay.size());
		// The car stands at the centre; its popup above it opens its route.
		tap(map, map.getWidth() / 2, map.getHeight() / 2 - 4);
		// The first tap, just above the centre, hits the car and opens its popup. This second tap,
		// 36 px higher, lands on the popup.
		tap(map, map.getWidth() / 2, map.getHeight() / 2 - 36);
		final PassengerRouteDetailMapActivity route = next(PassengerRouteDetailMapActivity.class);
		waitFor("the driver's route", () -> text(route, R.id.tvNickName).equals("附近司机"));
	}

	@Test
	public void theCarsNearbyShowAfterAPauseWhileTheyLoad() throws Exception {
		PassengerMainActivity home = home();
		driver("附近司机", "13900000002", true);
		click(home, R.id.btnNearlyCar);
		// Takes the intent the home started, so the screen can be built by hand with an extra
		// pause and resume.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		NearlyCarActivity cars;
		// The server answers only once the screen has paused and resumed (it checks the session under its lock).
		synchronized (server) {
			cars = Robolectric.buildActivity(NearlyCarActivity.class, started).setup().pause().resume().get();
		}
		final MapView map = (MapView) cars.findViewById(R.id.mvRide);
		waitFor("the cars nearby", () -> !map.getOverlays().isEmpty());
		assertEquals(1, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());
	}

	@Test
	public void p7ManagesASentRequest() throws Exception {
		PassengerMainActivity home = home();
		Ride ride = ride(100, Status.Sending);
		click(home, R.id.btnMyTrip);
		OrderListTabActivity trips = next(OrderListTabActivity.class);
		final ListView list = (ListView) trips.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.lvHistoryOrder);
		waitFor("my waiting request", () -> rows(list) == 1);
		// Position 1, because position 0 is the list's header.
		list.performItemClick(null, 1, 0);
		final SendingOrderDetailMapActivity detail = next(SendingOrderDetailMapActivity.class);
		// The detail loads from the server, so the test waits for the stored fee of 16.
		waitFor("the request's detail", () -> text(detail, R.id.tvGasFee).equals("16元"));
		assertEquals("鼓楼", text(detail, R.id.actStartPlace));
		// A fee too large to be a number is asked for again.
		click(detail, R.id.btnResend);
		((EditText) dialog().findViewById(R.id.etMoney)).setText("99999999999");
		dialog().findViewById(R.id.btnResend).performClick();
		assertEquals("请输入分摊费用", ShadowToast.getTextOfLatestToast());
		// The refused fee left the stored request untouched.
		assertEquals(16, ride.money);
		// Raise the fee to 20 and send again.
		((EditText) dialog().findViewById(R.id.etMoney)).setText("20");
		dialog().findViewById(R.id.btnResend).performClick();
		waitFor("the raised fee", () -> text(detail, R.id.tvGasFee).equals("20元"));
		// Resending keeps one request on the server, the same object, but it now has id 1 instead
		// of 100. The held ride follows that new id, so cancelling below acts on the right
		// request.
		assertEquals(ride, onlyRide());
		assertEquals(20, ride.money);
		assertEquals(1, ride.id);
		assertEquals(1, TempBeanHolder.getRideInfo().getRid());
		// Cancel it.
		click(detail, R.id.imgBtnHeaderRight);
		dialog().findViewById(R.id.btnCancelOrder).performClick();
		// Cancelling returns to the home and marks the stored request Cancel.
		next(PassengerMainActivity.class);
		assertEquals(Status.Cancel, ride.status);
	}

	@Test
	public void p12ListsMyTripsByTypeAndPage() throws Exception {
		PassengerMainActivity home = home();
		// Ids 100 to 110 make 11 sending requests, one more than a page of 10. Request 111 is
		// cancelled and belongs in the history tab only.
		for (long id = 100; id <= 110; id++) {
			ride(id, Status.Sending);
		}
		ride(111, Status.Cancel);
		click(home, R.id.btnMyTrip);
		OrderListTabActivity trips = next(OrderListTabActivity.class);
		SendingOrderListActivity sending = (SendingOrderListActivity) trips.getLocalActivityManager().getCurrentActivity();
		final ListView list = (ListView) sending.findViewById(R.id.lvHistoryOrder);
		waitFor("the first page", () -> rows(list) == 10);
		// Calls the load-more listener directly instead of clicking the footer.
		sending.onLoadMore();
		waitFor("the second page", () -> rows(list) == 11);
		// The 11th row, at adapter position 11 after the header, is id 100, the smallest id, which
		// shows the list runs from the newest id down.
		assertEquals(100, ((RideInfo) list.getAdapter().getItem(11)).getRid());
		// Tab 1 is the history, which shows only the cancelled request.
		trips.getTabHost().setCurrentTab(1);
		PassengerHistoryOrderListActivity history = (PassengerHistoryOrderListActivity) trips.getLocalActivityManager()
				.getCurrentActivity();
		final ListView historyList = (ListView) history.findViewById(R.id.lvHistoryOrder);
		waitFor("the history", () -> rows(historyList) == 1);
		assertEquals(111, ((RideInfo) historyList.getAdapter().getItem(1)).getRid());
	}

	@Test
	public void myTripListsPageOnAfterARefreshOrWithoutNetwork() throws Exception {
		PassengerMainActivity home = home();
		for (long id = 100; id <= 121; id++) {
			// 11 sending (100 to 110) and 11 cancelled (111 to 121) give each tab 11 trips, enough
			// for two pages.
			ride(id, id <= 110 ? Status.Sending : Status.Cancel);
		}
		click(home, R.id.btnMyTrip);
		OrderListTabActivity trips = next(OrderListTabActivity.class);
		SendingOrderListActivity sending = (SendingOrderListActivity) trips.getLocalActivityManager().getCurrentActivity();
		pageOn(sending, (ListView) sending.findViewById(R.id.lvHistoryOrder));
		trips.getTabHost().setCurrentTab(1);
		PassengerHistoryOrderListActivity history = (PassengerHistoryOrderListActivity) trips.getLocalActivityManager()
				.getCurrentActivity();
		pageOn(history, (ListView) history.findViewById(R.id.lvHistoryOrder));
	}

	@Test
	public void allMyTripsPageOnAndEndOnAnEmptyPage() throws Exception {
		PassengerMainActivity home = home();
		for (long id = 100; id <= 110; id++) {
			ride(id, Status.Cancel);
		}
		click(home, R.id.btnAllOrder);
		AllOrderListActivity all = next(AllOrderListActivity.class);
		ListView list = (ListView) all.findViewById(R.id.lvHistoryOrder);
		pageOn(all, list);
		// The page after the last is empty.
		server.area(RideApi.class).rides.remove(100L);
		all.onRefresh();
		waitFor("the first page again", () -> rows(list) == 10 && footer(list).getVisibility() == View.VISIBLE);
		footer(list).performClick();
		// The empty page hides the footer. The list keeps its 10 rows, and the label returns to
		// "see more".
		waitFor("the footer hidden", () -> footer(list).getVisibility() == View.GONE);
		assertEquals("查看更多", footer(list).getText().toString());
		assertEquals(10, rows(list));
	}

	@Test
	public void p13ReusesAnOldTrip() throws Exception {
		PassengerMainActivity home = home();
		// A cancelled old trip from 鼓楼 to 宁波大学 for 2 persons.
		ride(100, Status.Cancel);
		click(home, R.id.btnAllOrder);
		AllOrderListActivity all = next(AllOrderListActivity.class);
		final ListView list = (ListView) all.findViewById(R.id.lvHistoryOrder);
		waitFor("all my trips", () -> rows(list) == 1);
		list.performItemClick(null, 1, 0);
		final FillRideMessageActivity form = next(FillRideMessageActivity.class);
		// This action tells the form it was filled from an old trip.
		assertEquals("fromOrderList", form.getIntent().getAction());
		assertEquals("鼓楼", text(form, R.id.actStartPlace));
		// The old trip's places and persons, with the fee suggested anew.
		waitFor("the suggested fee", () -> text(form, R.id.tvTip).equals("距离约9.7公里，建议人均分摊油费9元"));
		// The fee is suggested anew: 9 yuan each times the old trip's 2 persons makes 18,
		// replacing the old 16.
		assertEquals("18", text(form, R.id.etGasFee));
		click(form, R.id.btnAllSend);
		next(SendingOrderDetailMapActivity.class);
		// The reused trip is published as a new request with id 1, with the old places and
		// coordinates and the Sending state.
		Ride again = server.area(RideApi.class).rides.get(1L);
		assertEquals("鼓楼", again.from);
		assertEquals("宁波大学", again.to);
		assertEquals(29.8755, again.lat1, 1e-9);
		assertEquals(Status.Sending, again.status);
	}

	@Test
	public void theFormRefusesAFeeBelowTheMinimumAndTheServerAnEmptyDestination() throws Exception {
		PassengerMainActivity home = home();
		pick(home, R.id.tvStartPlace, "天一广场");
		// Only the start is picked, so the destination is empty and the suggested distance and fee
		// are both 0.
		click(home, R.id.btnNext);
		FillRideMessageActivity form = next(FillRideMessageActivity.class);
		assertEquals("距离约0公里，建议人均分摊油费0元", text(form, R.id.tvTip));
		type(form, R.id.etGasFee, "3");
		// Clears earlier toasts, so the toast checked next can only come from this click.
		ShadowToast.reset();
		click(form, R.id.btnAllSend);
		// Below the 5 yuan minimum, the form stops the request before it reaches the server.
		assertEquals("最低分摊油费为5元", ShadowToast.getTextOfLatestToast());
		type(form, R.id.etGasFee, "10");
		click(form, R.id.btnAllSend);
		// 10 yuan passes the form, but the server refuses the empty destination and stores
		// nothing.
		waitFor("the refusal", () -> "无效位置信息".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one request with code 6005 arrived, the 10 yuan one. The 3 yuan attempt was
		// never sent.
		assertEquals(1, server.received(6005).size());
		assertTrue(server.area(RideApi.class).rides.isEmpty());
	}

	@Test
	public void publishingNeedsTheBalanceUnlessPaidOfflineAndATakenRequestStays() throws Exception {
		FillRideMessageActivity form = form();
		// 8 yuan is less than the 9 yuan fee, so publishing asks for a top-up first.
		passenger.balance = 8;
		click(form, R.id.btnAllSend);
		ShowChargeActivity charge = next(ShowChargeActivity.class);
		// The top-up screen asks for the whole fee of 9, not the 1 yuan shortfall.
		assertEquals("充值9元搭车费", text(charge, R.id.tvMoney));
		assertEquals("账户余额不足，请先充值", ShadowToast.getTextOfLatestToast());
		// Offline payment lets the same form publish with a balance of 8.
		click(form, R.id.cbOffLinePay);
		click(form, R.id.btnAllSend);
		final SendingOrderDetailMapActivity detail = next(SendingOrderDetailMapActivity.class);
		Ride ride = onlyRide();
		assertTrue(ride.offlinepay);
		// 在线等待; meanwhile a driver takes it (6010).
		dialog().findViewById(R.id.btnCancelOrder).performClick();
		// Another account takes the request through its own call while the passenger's detail
		// screen is open.
		call(driver("老司机", "13900000002", true), 6010, "id", ride.id);
		click(detail, R.id.imgBtnHeaderRight);
		dialog().findViewById(R.id.btnCancelOrder).performClick();
		// The server refuses the cancel, the detail screen stays open, and the request remains in
		// Execution.
		waitFor("the refusal", () -> "订单已被抢单".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
		assertEquals(Status.Execution, ride.status);
	}
}
