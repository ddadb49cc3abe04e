/*
 * Drives the driver's screens against the server. driver() creates an account with a car and
 * publishes its routes through its own Phone before the app logs in. passenger() supplies a Phone
 * whose requests the server matches against those routes, and home() logs in and takes the driver
 * role. List contents are read through the adapter the XListView wraps, binding a fresh row per
 * call. onTop() sets which activity the system reports on top, which decides whether a push lands
 * in the open list, on the home badge or in a notification.
 */
package com.dalredex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.ChooseUserTypeActivity;
import com.dalredex.activity.DriverMainActivity;
import com.dalredex.activity.DriverOrderDetailMapActivity;
import com.dalredex.activity.FillRouteMapActivity;
import com.dalredex.activity.LongTermRouteActivity;
import com.dalredex.activity.OnceRouteActivity;
import com.dalredex.activity.PublishRouteTabActivity;
import com.dalredex.activity.StartOffActivity;
import com.dalredex.activity.VCertificationActivity;
import com.dalredex.bean.AppConfig;
import com.dalredex.bean.RideInfo.Status;
import com.dalredex.bean.Route;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.dao.RideInfoDao;
import com.dalredex.location.MyLocationClient;
import com.dalredex.server.DriverRoute;
import com.dalredex.server.Ride;
import com.dalredex.server.RideApi;
import com.dalredex.server.RouteApi;
import com.dalredex.server.User;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.TempBeanHolder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Driver jobs R1-R9: routes, the requests they match, airing mode, the request pushes, accepting. */
public class DriverRouteJobsTest extends AppTest {

	/**
	 * Today's date, used as the go date of routes and requests and compared with what the screens
	 * show.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/** Along the route 天一广场 → 宁波大学, and the other way. */
	private static final String NODES = "121.556,29.8711|121.639,29.912";

	/** A driver with a car, and its routes (nodes, once today) published before it logs in. */
	private User driver(String phone, String... routes) throws Exception {
		// The nickname takes the phone's last two digits: 13900000001 gives 老司机01.
		User user = account("老司机" + phone.substring(9), phone, "123456");
		user.carClass = "大众";
		user.carNum = "浙B12345";
		user.carColor = "白色";
		Phone own = new Phone(user);
		for (String route : routes) {
			// The arguments after the api number are key, value pairs; with no routes given, the
			// driver has none.
			own.call(6011, "from", "天一广场", "to", "宁波大学", "nodes", route, "godate", TODAY, "gotime", "8:00");
		}
		return user;
	}

	/** Logs the driver in and chooses the driver role on the hub: the driver's home with its routes loaded. */
	private DriverMainActivity home(User user) throws Exception {
		ChooseUserTypeActivity hub = login(user.phone, "123456");
		click(hub, R.id.rlDriver);
		DriverMainActivity home = next(DriverMainActivity.class);
		// Waits for the route list to be requested and then either filled or replaced by the
		// no-route label, so it also serves drivers without routes.
		waitFor("the routes", () -> server.received(6012).size() > 0 && (routes(home).getCount() > 0
				|| home.findViewById(R.id.tvNoRoute).getVisibility() == View.VISIBLE));
		return home;
	}

	/** From the driver's home: start at the current position, end by keyword; the route is drawn. */
	private FillRouteMapActivity drawRoute(DriverMainActivity home) throws Exception {
		click(home, R.id.btnPublishRoute);
		FillRouteMapActivity map = next(FillRouteMapActivity.class);
		click(map, R.id.btnStartPlaceLocation);
		AutoCompleteTextView end = (AutoCompleteTextView) map.findViewById(R.id.actEndPlace);
		end.requestFocus();
		// Robolectric's activity reports as focused only the view a test names
		shadowOf(map).setCurrentFocus(end);
		end.setText("宁波大学");
		waitFor("the places found", () -> end.getAdapter().getCount() > 0);
		// Picks the first suggestion as if tapped; the listener is given a null parent and view.
		end.getOnItemClickListener().onItemClick(null, null, 0, 0);
		MapView mapView = (MapView) map.findViewById(R.id.mvRoute);
		// Two overlays appear once the route from start to end is drawn; a waypoint brings a
		// third, as the drawRoute test shows.
		waitFor("the route drawn", () -> mapView.getOverlays().size() == 2);
		return map;
	}

	/** The drawn route's next step: the publishing tabs, long-term first. */
	private PublishRouteTabActivity publishTabs(DriverMainActivity home) throws Exception {
		click(drawRoute(home), R.id.imgBtnHeaderRight);
		return next(PublishRouteTabActivity.class);
	}

	/** Opens the driver's first route: its requests listed. */
	private StartOffActivity openRoute(DriverMainActivity home) throws Exception {
		// The row from getView is not attached to the list, so the click reaches only listeners
		// the adapter set on the row itself.
		row(routes(home), 0).performClick();
		StartOffActivity startOff = next(StartOffActivity.class);
		waitFor("the requests", () -> count(requests(startOff)) > 0);
		return startOff;
	}

	private Phone passenger() throws IOException {
		return new Phone(account("乘客", "13900000009", "123456"));
	}

	/** A request of the passenger, from 鼓楼 today, sent to all drivers; returns its id. */
	private long request(Phone passenger, String to, double lat2, double lon2) throws Exception {
		// Every request starts at 鼓楼 with two persons at 15 each, paid offline; only the
		// destination varies.
		JSONObject reply = passenger.call(6005, "from", "鼓楼", "to", to, "lat1", 29.8755, "lon1", 121.5481, "lat2", lat2,
				"lon2", lon2, "godate", TODAY, "gotime", "8:10", "persons", 2, "money", 15, "offlinepay", 1);
		assertEquals("success", reply.getString("status"));
		return reply.getJSONObject("result").getLong("id");
	}

	private static ListView routes(Activity home) {
		return (ListView) home.findViewById(R.id.lvRoute);
	}

	private static ListView requests(Activity startOff) {
		return (ListView) startOff.findViewById(R.id.lvRideRequest);
	}

	/** The list's own adapter (XListView wraps it with its header and footer). */
	private static Adapter adapter(ListView list) {
		Adapter adapter = list.getAdapter();
		// Counting on the wrapped adapter leaves out the header and footer rows, so position 0 is
		// the first data row.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int count(ListView list) {
		return adapter(list).getCount();
	}

	/** A row as the list binds it. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter bind a new view from its current data, which is why
		// tests call row() again inside waitFor to see changes.
		return adapter(list).getView(position, null, list);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String text(View view, int id) {
		return text(view.findViewById(id));
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/** What the system reports as the activity on top (the push handlers ask it). */
	private static void onTop(ComponentName activity) {
		// A single task whose top activity is the given component; the app sees nothing else
		// running.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	private RouteApi routeApi() {
		return server.area(RouteApi.class);
	}

	private Ride ride(long id) throws Exception {
		return server.area(RideApi.class).ride(id);
	}

	@Test
	public void drawRoute() throws Exception {
		FillRouteMapActivity map = drawRoute(home(driver("13900000001")));
		MapView mapView = (MapView) map.findViewById(R.id.mvRoute);
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, and then a second passes, after which the map has asked in a
		// dialog whether to take the point as a waypoint.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mapView.getWidth() * 0.7f,
				mapView.getHeight() * 0.3f, 0));
		idleFor(1000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("\"为途经点"));
		// 确定
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the route through the waypoint", () -> mapView.getOverlays().size() == 3);

		click(map, R.id.imgBtnHeaderRight);
		next(PublishRouteTabActivity.class);
		Route route = TempBeanHolder.getRoute();
		// The start comes from btnStartPlaceLocation, whose node 121.560634,29.876 opens the node
		// list; the waypoint sits between start and end.
		assertEquals("中马路  宁波市", route.getStartPlace());
		assertEquals("宁波大学", route.getEndPlace());
		String[] nodes = route.getNodes().split("\\|");
		assertEquals(3, nodes.length);
		assertEquals("121.560634,29.876", nodes[0]);
		assertEquals("121.639,29.912", nodes[2]);
	}

	@Test
	public void theRouteScreensLetGoWhenLeft() throws Exception {
		click(home(driver("13900000001")), R.id.btnPublishRoute);
		ActivityController<FillRouteMapActivity> map = Robolectric.buildActivity(FillRouteMapActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// Built from the intent the click started, so the test can drive this screen through
		// pause, stop and destroy.
		map.pause().stop().destroy();
		// the shared location client no longer runs for the map
		assertEquals(1, MyLocationClient.getInstance().requestLocation());

		ActivityController<PublishRouteTabActivity> tabs = Robolectric.buildActivity(PublishRouteTabActivity.class).setup();
		// The tab screen adds itself to the static list when created and removes itself when
		// destroyed.
		assertTrue(PublishRouteTabActivity.activityList.contains(tabs.get()));
		tabs.pause().stop().destroy();
		assertFalse(PublishRouteTabActivity.activityList.contains(tabs.get()));
	}

	@Test
	public void publishLongTermRoute() throws Exception {
		DriverMainActivity home = home(driver("13900000001"));
		AppConfig config = new AppConfig();
		// The success tip shows only while this flag is on; ticking no-remind turns it off, as
		// checked below.
		config.setShowRouteSendSucTip(true);
		AppConfigDao.insert(config);
		LongTermRouteActivity longTerm = (LongTermRouteActivity) publishTabs(home).getLocalActivityManager().getCurrentActivity();
		// The long-term tab starts with Monday to Friday.
		assertEquals("周一,二,三,四,五", text(longTerm, R.id.tvWeek));
		click(longTerm, R.id.rlWeek);
		Dialog week = ShadowDialog.getLatestDialog();
		((CheckBox) week.findViewById(R.id.cbSaturday)).setChecked(true);
		((CheckBox) week.findViewById(R.id.cbSunday)).setChecked(true);
		week.findViewById(R.id.btnOk).performClick();
		click(longTerm, R.id.rbTwoWay);
		click(longTerm, R.id.rlBackTime);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(18, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(longTerm, R.id.btnSend);

		waitFor("the success tip", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnFinish) != null);
		Dialog tip = ShadowDialog.getLatestDialog();
		((CheckBox) tip.findViewById(R.id.cbNoRemind)).setChecked(true);
		tip.findViewById(R.id.btnFinish).performClick();
		assertFalse(AppConfigDao.getAppConfig().isShowRouteSendSucTip());
		DriverMainActivity newHome = next(DriverMainActivity.class);
		waitFor("the route listed", () -> routes(newHome).getCount() == 1);
		// A long-term row shows the week label, two spaces and the go time, while the server
		// stores the days as 1 to 7.
		assertEquals("周一,二,三,四,五,六,日  " + text(longTerm, R.id.tvGoTime), text(row(routes(newHome), 0), R.id.tvGoDate));
		DriverRoute route = routeApi().routes.get(1);
		assertEquals("1,2,3,4,5,6,7", route.cycle);
		assertEquals("18:30", route.backtime);
		// The route keeps only the drawn start and end nodes, as no waypoint was added.
		assertEquals("121.560634,29.876|121.639,29.912", route.nodes);
	}

	@Test
	public void publishOnceRoute() throws Exception {
		PublishRouteTabActivity tabs = publishTabs(home(driver("13900000001")));
		// Tab 1 holds the once route; tab 0 holds the long-term one.
		tabs.getTabHost().setCurrentTab(1);
		// only the current tab's label is dark
		assertEquals(tabs.getResources().getColor(R.color.black_transparent),
				((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_text)).getCurrentTextColor());
		OnceRouteActivity once = (OnceRouteActivity) tabs.getLocalActivityManager().getCurrentActivity();
		assertEquals(TODAY, text(once, R.id.tvGoDate));
		click(once, R.id.rbTwoWay);
		click(once, R.id.rlBackTime);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(18, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(once, R.id.btnSend);
		DriverMainActivity home = next(DriverMainActivity.class);
		waitFor("the route listed", () -> routes(home).getCount() == 1);
		assertEquals(TODAY + "  " + text(once, R.id.tvGoTime), text(row(routes(home), 0), R.id.tvGoDate));
		assertEquals(TODAY + "  " + text(once, R.id.tvBackTime), text(row(routes(home), 0), R.id.tvBackDate));
		DriverRoute route = routeApi().routes.get(1);
		assertEquals(TODAY, route.godate);
		// A once route has an empty cycle and today's go date.
		assertEquals("", route.cycle);
	}

	@Test
	public void theOnceRouteTipClosedWithBackGoesHome() throws Exception {
		PublishRouteTabActivity tabs = publishTabs(home(driver("13900000001")));
		AppConfig config = new AppConfig();
		config.setShowRouteSendSucTip(true);
		AppConfigDao.insert(config);
		tabs.getTabHost().setCurrentTab(1);
		click(tabs.getLocalActivityManager().getCurrentActivity(), R.id.btnSend);
		waitFor("the success tip", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnFinish) != null);
		ShadowDialog.getLatestDialog().onBackPressed();
		next(DriverMainActivity.class);
		// Leaving the tip with back also clears the nodes of the route held in TempBeanHolder.
		assertNull(TempBeanHolder.getRoute().getNodes());
	}

	@Test
	public void listOpenAndDeleteRoutes() throws Exception {
		DriverMainActivity home = home(driver("13900000001", NODES, "121.5,29.8|121.6,29.9"));
		ListView list = routes(home);
		assertEquals(2, list.getCount());
		assertEquals("天一广场 > 宁波大学", text(row(list, 0), R.id.tvRoute));
		assertEquals(TODAY + "  8:00", text(row(list, 0), R.id.tvGoDate));

		row(list, 0).performClick();
		StartOffActivity startOff = next(StartOffActivity.class);
		assertEquals("天一广场>>宁波大学", text(startOff, R.id.tvRouteTip));

		View second = row(list, 1);
		second.performLongClick();
		assertEquals(View.VISIBLE, second.findViewById(R.id.btnDelete).getVisibility());
		// Deleting removes the row from the list at once, but the server deletes its copy
		// asynchronously, so that is polled.
		second.findViewById(R.id.btnDelete).performClick();
		assertEquals(1, list.getCount());
		waitFor("the route deleted", () -> routeApi().routes.size() == 1);
	}

	@Test
	public void requestsMatchingARoute() throws Exception {
		User user = driver("13900000001", NODES);
		Phone passenger = passenger();
		request(passenger, "宁波大学", 29.912, 121.639);
		// ends 10 km off the route
		request(passenger, "招宝山", 29.969, 121.721);
		DriverMainActivity home = home(user);
		// Only the request ending on the route counts as unread; the one to 招宝山 is not matched.
		assertEquals("1", text(row(routes(home), 0), R.id.tvUnread));

		row(routes(home), 0).performClick();
		StartOffActivity startOff = next(StartOffActivity.class);
		waitFor("the request", () -> count(requests(startOff)) == 1);
		View row = row(requests(startOff), 0);
		assertEquals("从鼓楼", text(row, R.id.tvStart));
		assertEquals("到宁波大学", text(row, R.id.tvEnd));
		assertEquals("2人", text(row, R.id.tvPerson));
		assertEquals("15元", text(row, R.id.tvMoney));
		assertEquals("现金支付", text(row, R.id.tvPayType));
		assertEquals("接受搭车", text(row, R.id.btnCancel));
		// Opening the route's requests marks them read on the server.
		assertEquals(0, routeApi().routes.get(1).unread);
	}

	@Test
	public void airingMode() throws Exception {
		User user = driver("13900000001");
		// Marks the driver as a V-alliance member, which airing mode requires, as errorPaths
		// shows.
		user.validate = 1;
		// the phone's last fix, which it reports on login
		SharedPreferencesUtil.putString(DalreDexConstants.PARAM_LAT, "29.876");
		SharedPreferencesUtil.putString(DalreDexConstants.PARAM_LON, "121.560634");
		Phone passenger = passenger();
		request(passenger, "宁波大学", 29.912, 121.639);
		DriverMainActivity home = home(user);
		click(home, R.id.btnAiring);
		StartOffActivity airing = next(StartOffActivity.class);
		waitFor("the nearby request", () -> count(requests(airing)) == 1);
		Button toggle = (Button) airing.findViewById(R.id.btnDouFeng);
		// The toggle's labels carry four spaces on each side.
		assertEquals("    开启兜兜风    ", toggle.getText().toString());
		toggle.performClick();
		waitFor("airing mode on", () -> toggle.getText().toString().equals("    关闭兜兜风    "));
		// Turning airing mode on sets the driver's current flag on the server to 1.
		assertEquals(1, user.current);
		assertEquals("兜兜风模式已开启", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		onTop(airing.getComponentName());
		long id = request(passenger, "老外滩", 29.8822, 121.5612);
		waitFor("the pushed request", () -> count(requests(airing)) == 2);
		assertEquals("到老外滩", text(row(requests(airing), 0), R.id.tvEnd));
		// A pushed request goes to the top of the list and into the local RideInfo table.
		assertEquals(id, RideInfoDao.getInstance().getAllRideInfo().get(0).getRid());
	}

	@Test
	public void airingKeepsItsRequestsOnAReturnAndALoadMore() throws Exception {
		User user = driver("13900000001");
		user.validate = 1;
		SharedPreferencesUtil.putString(DalreDexConstants.PARAM_LAT, "29.876");
		SharedPreferencesUtil.putString(DalreDexConstants.PARAM_LON, "121.560634");
		request(passenger(), "宁波大学", 29.912, 121.639);
		click(home(user), R.id.btnAiring);
		ActivityController<StartOffActivity> airing = Robolectric.buildActivity(StartOffActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		ListView list = requests(airing.get());
		waitFor("the nearby request", () -> count(list) == 1);
		// back from another screen, then a pull for more
		airing.pause().resume();
		footer(list).performClick();
		waitFor("the next page", () -> footer(list).getText().toString().equals("查看更多"));
		// The next page brings nothing new, so the one request stays and the footer returns to its
		// idle text.
		assertEquals(1, count(list));
	}

	@Test
	public void newRequestPushed() throws Exception {
		DriverMainActivity home = home(driver("13900000001", NODES));
		AppConfig config = new AppConfig();
		// Turns speech on, so a request pushed to the open list is read out.
		config.setPlayVoice(true);
		AppConfigDao.insert(config);
		Phone passenger = passenger();
		onTop(home.getComponentName());
		long first = request(passenger, "宁波大学", 29.912, 121.639);
		waitFor("the unread badge", () -> row(routes(home), 0).findViewById(R.id.tvUnread).getVisibility() == View.VISIBLE);
		assertEquals("1", text(row(routes(home), 0), R.id.tvUnread));
		// The app confirms the push with a 6022 frame carrying the request's id.
		assertEquals(first, server.received(6022).get(0).getLong("id"));

		row(routes(home), 0).performClick();
		StartOffActivity startOff = next(StartOffActivity.class);
		waitFor("the request", () -> count(requests(startOff)) == 1);
		onTop(startOff.getComponentName());
		request(passenger, "宁波大剧院", 29.8869, 121.5701);
		waitFor("the pushed request", () -> count(requests(startOff)) == 2);
		assertEquals("到宁波大剧院", text(row(requests(startOff), 0), R.id.tvEnd));
		// The spoken text is built from the start, end, persons and money.
		assertEquals("从鼓楼到宁波大剧院  共2人  每人15元",
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// the app in the background
		onTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		request(passenger, "宁波大学", 29.912, 121.639);
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> shadowOf(notifications).getNotification(1001) != null);
		assertEquals("鼓楼->宁波大学", shadowOf(notifications).getNotification(1001).tickerText.toString());
	}

	@Test
	public void acceptRequest() throws Exception {
		User user = driver("13900000001", NODES);
		Phone passenger = passenger();
		long id = request(passenger, "宁波大学", 29.912, 121.639);
		StartOffActivity startOff = openRoute(home(user));
		// btnCheck only shows the request, and the header's right button stays hidden while the
		// request waits for a driver.
		row(requests(startOff), 0).findViewById(R.id.btnCheck).performClick();
		DriverOrderDetailMapActivity request = next(DriverOrderDetailMapActivity.class);
		assertEquals("fromDriverStartOff", request.getIntent().getAction());
		waitFor("the request", () -> text(request, R.id.tvStatus).equals("等待车主接单"));
		assertEquals(View.GONE, request.findViewById(R.id.imgBtnHeaderRight).getVisibility());

		// btnCancel, labelled 接受搭车, accepts the request and opens the order view.
		row(requests(startOff), 0).findViewById(R.id.btnCancel).performClick();
		DriverOrderDetailMapActivity detail = next(DriverOrderDetailMapActivity.class);
		assertEquals("fromDriverOrderList", detail.getIntent().getAction());
		waitFor("the order", () -> text(detail, R.id.tvStatus).length() > 0);
		assertEquals("车主已接单，等待上车", text(detail, R.id.tvStatus));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imgBtnHeaderRight).getVisibility());
		// The passenger is told through a 6023 push with the ride's id, and the server's ride now
		// runs with this driver.
		assertEquals(id, passenger.next(6023).getJSONObject("result").getLong("id"));
		assertEquals(Status.Execution, ride(id).status);
		assertEquals(user, ride(id).driver);
	}

	@Test
	public void requestCancelledOrTaken() throws Exception {
		// no request list opened yet in this run of the app
		StartOffActivity.activity = null;
		User user = driver("13900000001", NODES);
		User other = driver("13900000002", NODES);
		Phone passenger = passenger();
		DriverMainActivity home = home(user);
		onTop(home.getComponentName());
		long early = request(passenger, "老外滩", 29.8822, 121.5612);
		waitFor("the request pushed", () -> server.received(6022).size() == 1);
		passenger.call(6008, "id", early);
		// Waits a second of wall time, so the cancel push is handled by the home screen before any
		// list opens.
		long second = System.currentTimeMillis() + 1000;
		waitFor("the cancel pushed to the home screen", () -> System.currentTimeMillis() > second);

		long cancelled = request(passenger, "宁波大学", 29.912, 121.639);
		long taken = request(passenger, "宁波大剧院", 29.8869, 121.5701);
		waitFor("the requests pushed", () -> server.received(6022).size() == 3);
		StartOffActivity startOff = openRoute(home);
		// All three requests are listed, the early one already cancelled; rows run newest first.
		assertEquals(3, count(requests(startOff)));
		passenger.call(6008, "id", cancelled);
		new Phone(other).call(6010, "id", taken);
		// Rows 0, 1 and 2 are the taken, the cancelled and the early request.
		waitFor("the request cancelled", () -> text(row(requests(startOff), 1), R.id.btnCancel).equals("乘客已取消搭车"));
		waitFor("the request taken", () -> text(row(requests(startOff), 0), R.id.btnCancel).equals("已被搭乘走了"));
		// A taken request's button is disabled.
		assertFalse(row(requests(startOff), 0).findViewById(R.id.btnCancel).isEnabled());
		assertEquals("乘客已取消搭车", text(row(requests(startOff), 2), R.id.btnCancel));
	}

	@Test
	public void errorPaths() throws Exception {
		User user = driver("13900000001", NODES);
		User other = driver("13900000002", NODES);
		Phone passenger = passenger();
		long id = request(passenger, "宁波大学", 29.912, 121.639);
		DriverMainActivity home = home(user);

		// a route without an end
		click(home, R.id.btnPublishRoute);
		FillRouteMapActivity map = next(FillRouteMapActivity.class);
		click(map, R.id.btnStartPlaceLocation);
		// Without an end place, the route is refused before any screen starts.
		click(map, R.id.imgBtnHeaderRight);
		assertEquals("请输入起点和终点", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// airing mode for a driver who is not a V-alliance member
		click(home, R.id.btnAiring);
		StartOffActivity airing = next(StartOffActivity.class);
		// The driver record's validate is left unset here, so the membership tip shows.
		click(airing, R.id.btnDouFeng);
		waitFor("the membership tip", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tvTip) != null);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("您还不是V车主联盟会员，暂时无法使用此功能", text(tip.findViewById(R.id.tvTip)));
		tip.findViewById(R.id.btnCheck).performClick();
		assertEquals(VCertificationActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		// The refusal leaves the driver's current flag at 0.
		assertEquals(0, user.current);

		// accepting a request another driver took first
		StartOffActivity startOff = openRoute(home);
		new Phone(other).call(6010, "id", id);
		// Accepting after the other driver took the request shows the server's error, removes the
		// row and leaves the ride with the other driver.
		row(requests(startOff), 0).findViewById(R.id.btnCancel).performClick();
		waitFor("the error", () -> "订单已被抢单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(requests(startOff)));
		assertEquals(other, ride(id).driver);
	}
}
