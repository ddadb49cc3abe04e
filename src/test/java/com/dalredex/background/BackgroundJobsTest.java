/*
 * Exercises the app's background work over its socket to the server. Alarms are found through the
 * component in each PendingIntent's saved intent, checked against their expected delay and fired
 * by hand. After each firing the main looper is idled, so the receivers and the work they post can
 * run. server.on(...) scripts slow or missing answers, and server.stop() takes the server away.
 * The link state is read from ClientConnection's static connection. The location fix comes from
 * two system properties that are cleared after every test.
 */
package com.dalredex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.AccountManagerActivity;
import com.dalredex.activity.ChooseUserTypeActivity;
import com.dalredex.activity.DriverMainActivity;
import com.dalredex.activity.FillRouteMapActivity;
import com.dalredex.activity.LoginActivity;
import com.dalredex.activity.SettingActivity;
import com.dalredex.activity.SplashActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.AppConfig;
import com.dalredex.broadcast.CheckHeartBeatReceiver;
import com.dalredex.broadcast.SendHeartBeatReceiver;
import com.dalredex.broadcast.SendLocationReceiver;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.dao.UserDao;
import com.dalredex.server.User;
import com.dalredex.service.SendLocationService;
import com.dalredex.socket.ClientConnection;
import com.dalredex.socket.ClientHandler;
import com.dalredex.socket.TCPClient;
import com.dalredex.task.DonateTask;
import com.dalredex.task.GetAuthStatusTask;
import com.dalredex.task.ModifyPasswordTask;
import com.dalredex.task.PostDefaultTask;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;
import org.xsocket.connection.INonBlockingConnection;

/**
 * The background jobs: heartbeat and re-login on a dead link, the driver's position, network changes,
 * screens finished by a password change, the pushes dropped, the second TCP client; the server
 * closing the link and a server that can't be reached.
 */
public class BackgroundJobsTest extends AppTest {

	/**
	 * Robolectric gives each test a fresh application and JUnit a fresh instance, so these fields
	 * always belong to the running test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/**
	 * The last test's link reports its close late, and may have made the alarms' PendingIntents
	 * with that test's application: they start afresh.
	 */
	@Before
	public void freshPendingIntents() {
		ShadowPendingIntent.reset();
	}

	@After
	public void clearFix() {
		// System properties are JVM-wide; without clearing them, the fix from the location test
		// would reach every later test.
		System.clearProperty("dalredex.lat");
		System.clearProperty("dalredex.lon");
	}

	/** The pending alarm of that receiver (checked to fall due about that many seconds on), or null. */
	private ScheduledAlarm alarm(Class<?> receiver, int seconds) {
		// Returns the first alarm whose intent names the receiver; alarms whose intent has no
		// component are passed over.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
				long due = alarm.getTriggerAtMs() - System.currentTimeMillis();
				// The delay must fall in the ten seconds up to the given figure. With 30, the
				// alarm has to be due in more than 20000 and at most 30000 ms, which allows for
				// the time spent since it was set.
				assertTrue(receiver.getSimpleName() + " due in " + due, due > (seconds - 10) * 1000L && due <= seconds * 1000L);
				return alarm;
			}
		}
		return null;
	}

	/** Fires the alarm of that receiver, which must be due that many seconds on. */
	private void fire(Class<?> receiver, int seconds) {
		ScheduledAlarm alarm = alarm(receiver, seconds);
		assertNotNull(receiver.getSimpleName() + " armed", alarm);
		alarms.fireAlarm(alarm);
		// Firing only delivers the broadcast; idling the main looper runs the receiver and the
		// work it posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void heartbeatKeepsTheLinkAndADeadLinkLogsInAgain() throws Exception {
		User user = account("小王", "13800000001", "123456");
		login("13800000001", "123456");
		// Saved before the outage because the new login replaces the record's session key.
		String session = user.sessionkey;
		fire(SendHeartBeatReceiver.class, 30);
		waitFor("the heartbeat's answer", () -> server.received(1007).size() == 1 && ClientConnection.isIsConnected());
		INonBlockingConnection link = ClientConnection.getNbc();
		fire(CheckHeartBeatReceiver.class, 37);
		// An answered heartbeat leaves the same connection in place and re-arms the next heartbeat
		// thirty seconds on.
		assertSame(link, ClientConnection.getNbc());
		assertNotNull(alarm(SendHeartBeatReceiver.class, 30));

		// The server stops answering: the next check closes the link and logs in again.
		server.on(1007, 0, request -> null);
		fire(SendHeartBeatReceiver.class, 30);
		waitFor("the heartbeat", () -> server.received(1007).size() == 2);
		fire(CheckHeartBeatReceiver.class, 37);
		// The app's stored session changes only when it logs in again, and the next assert shows
		// it took the server's newest key.
		waitFor("the new login", () -> !session.equals(UserDao.getInstance().getLoginUser().getSessionKey()));
		assertEquals(user.sessionkey, UserDao.getInstance().getLoginUser().getSessionKey());
		assertTrue(ClientConnection.isIsConnected());
		assertTrue(server.online(user.uid));
	}

	@Test
	public void driverSendsTheLocationFix() throws Exception {
		User driver = account("老李", "13800000002", "123456");
		driver.carClass = "大众 朗逸";
		driver.carNum = "浙B12345";
		driver.carColor = "白色";
		// The fix the app reads for its location; it must appear in preferences before the alarm
		// is fired.
		System.setProperty("dalredex.lat", "29.9");
		System.setProperty("dalredex.lon", "121.6");
		click(login("13800000002", "123456"), R.id.rlDriver);
		click(next(DriverMainActivity.class), R.id.btnPublishRoute);
		next(FillRouteMapActivity.class);
		waitFor("the fix", () -> "29.9".equals(SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LAT, "0")));
		// The driver's position alarm falls due a minute on; firing it sends the stored fix to the
		// server.
		fire(SendLocationReceiver.class, 60);
		waitFor("the driver's position", () -> driver.latitude == 29.9 && driver.longitude == 121.6);
		assertNotNull(alarm(SendLocationReceiver.class, 60));

		// The location service (started by the splash screen and on network return) sends at once and every 30 s.
		ShadowAlarmManager.setAutoSchedule(true);
		Robolectric.buildService(SendLocationService.class).create().startCommand(0, 1);
		// Two position frames are expected: the one the hand-fired alarm sent and the one the
		// service sends at once. Idling thirty seconds then brings the third.
		waitFor("the first position", () -> server.received(6016).size() == 2);
		idleFor(30000);
		waitFor("the next position", () -> server.received(6016).size() == 3);
	}

	@Test
	public void networkLossClosesTheLinkAndItsReturnReconnects() throws Exception {
		User user = account("小王", "13800000001", "123456");
		login("13800000001", "123456");
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network plus the broadcast makes the app close its link and stop the location
		// service.
		shadowOf(network).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ClientConnection.getNbc());
		assertEquals(SendLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		waitFor("the server to see the link closed", () -> !server.online(user.uid));

		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The network's return opens a new link at once, before any login.
		assertTrue(ClientConnection.getNbc().isOpen());
		// The new link has no session yet: the next check logs in again on it.
		fire(CheckHeartBeatReceiver.class, 37);
		// Two login frames (api 1002, the frame carrying username and password in the
		// second-client test): the one from login() and the one the check sends on the new link.
		waitFor("the new login", () -> server.received(1002).size() == 2 && server.online(user.uid)
				&& alarm(SendHeartBeatReceiver.class, 30) != null);
	}

	@Test
	public void passwordChangeFinishesTheOpenScreens() throws Exception {
		User user = account("小王", "13800000001", "123456");
		ChooseUserTypeActivity hub = login("13800000001", "123456");
		SettingActivity setting = launch(SettingActivity.class);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oldpwd", "123456");
		params.put("newpwd", "654321");
		// The task is run directly rather than from the settings screen; success finishes every
		// open screen, not only the one that started it.
		new ModifyPasswordTask(setting).execute(params);
		next(LoginActivity.class);
		assertEquals("修改密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", user.password);
		assertTrue(hub.isFinishing());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void framesWithoutAHandlerAreDropped() throws Exception {
		User user = account("小王", "13800000001", "123456");
		login("13800000001", "123456");
		List<String> reached = new CopyOnWriteArrayList<String>();
		// Replaces the app's api handler, so the frames that get past the dispatcher are recorded.
		ClientHandler.getClientHandler().setApiHandler(reached::add);
		// All pushes go over one link in this order, so once the last one (1007) arrives the
		// others have been handled; only it may reach the handler.
		for (int api : new int[] { 2013, 2016, 4002, 6016, 6022, 6024, 6027, 1007 }) {
			server.push(user.uid, api, "");
		}
		waitFor("the last frame", () -> reached.size() == 1);
		assertEquals(1007, new JSONObject(reached.get(0)).getInt("api"));
	}

	@Test
	public void pushesThatAreNotJsonAreDropped() throws Exception {
		User driver = account("老李", "13800000002", "123456");
		driver.carClass = "大众 朗逸";
		driver.carNum = "浙B12345";
		driver.carColor = "白色";
		click(login("13800000002", "123456"), R.id.rlDriver);
		next(DriverMainActivity.class);
		for (int api : new int[] { 6021, 4003, 6023 }) {
			// Bodies that are not JSON must be dropped without breaking the link, which the valid
			// push after them proves.
			server.push(driver.uid, api, "不是JSON");
		}
		server.push(driver.uid, 6023, new JSONObject().put("id", 5));
		waitFor("the last push confirmed", () -> server.received(6024).size() == 1);
		// The app confirms the valid push with a 6024 frame carrying the same id, and none of the
		// bad pushes drew a 6022 frame.
		assertEquals(5, server.received(6024).get(0).getInt("id"));
		assertTrue(server.received(6022).isEmpty());
	}

	/** Replies reach the task that waits for them, and tasks made with a Context end their job. */
	@Test
	public void tasksRunningTogetherEachGetTheirReply() throws Exception {
		account("小王", "13800000001", "123456");
		login("13800000001", "123456");
		// The donation is answered late: the other request is sent meanwhile.
		server.on(2020, request -> {
			Thread.sleep(300);
			return null;
		});
		server.on(6028, request -> null);
		new DonateTask(app).execute(new HashMap<String, Object>());
		new PostDefaultTask(app).execute(new HashMap<String, Object>());
		// Both toasts show that each reply went to the task that sent its request, despite the
		// order in which they arrived.
		waitFor("both replies", () -> ShadowToast.showedToast("捐赠成功") && ShadowToast.showedToast("成功"));
		assertEquals(AccountManagerActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void taskShowsItsDialogOnTheScreenItWasMadeFor() throws Exception {
		account("小王", "13800000001", "123456");
		ChooseUserTypeActivity hub = login("13800000001", "123456");
		GetAuthStatusTask auth = new GetAuthStatusTask(hub);
		// A second task is made for another screen but never run; the first task's dialog must
		// still belong to the hub.
		new GetAuthStatusTask(launch(SettingActivity.class));
		auth.execute(new HashMap<String, Object>());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's context wraps the activity the task was made with.
		assertSame(hub, ((ContextWrapper) dialog.getContext()).getBaseContext());
	}

	@Test
	public void taskMadeWithAContextMeetsAServerOutOfReach() throws Exception {
		// With no server, the task has to finish on its own and leave no connection behind.
		server.stop();
		GetAuthStatusTask task = new GetAuthStatusTask(app);
		task.execute(new HashMap<String, Object>());
		waitFor("the task to end", () -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(ClientConnection.getNbc());
	}

	@Test
	public void secondClientHandsTheReplyToItsHandler() throws Exception {
		account("小王", "13800000001", "123456");
		List<String> replies = new CopyOnWriteArrayList<String>();
		TCPClient client = TCPClient.getTcpClient();
		try {
			// The second client sends a raw login and passes its reply to the callback instead of
			// to the app's handler.
			client.sendMsg(new JSONObject().put("api", 1002).put("username", "13800000001").put("password", "123456")
					.put("client", 2).toString(), replies::add);
			waitFor("the reply", () -> !replies.isEmpty());
		} finally {
			// Closed in finally, so its socket does not outlive a failed wait.
			client.close();
		}
		JSONObject reply = new JSONObject(replies.get(0));
		assertEquals("success", reply.getString("status"));
		assertEquals("13800000001", reply.getJSONObject("result").getString("phone"));
	}

	@Test
	public void serverClosingTheLinkAndAServerOutOfReach() throws Exception {
		account("小王", "13800000001", "123456");
		login("13800000001", "123456");
		assertNotNull(alarm(SendHeartBeatReceiver.class, 30));
		server.stop();
		waitFor("the link and its heartbeat to drop",
				() -> ClientConnection.getNbc() == null && alarm(SendHeartBeatReceiver.class, 30) == null);
		try {
			TCPClient.getTcpClient();
			fail("a second client without a server");
		} catch (IOException expected) {
		}

		// The next start logs in with the stored password, and the server is out of reach.
		DalreDexApplication.setLogin(false);
		AppConfig config = new AppConfig();
		config.setAutoLogin(true);
		config.setRememberPwd(true);
		config.setShowGuide(true);
		AppConfigDao.insert(config);
		launch(SplashActivity.class);
		idleFor(500);
		// The failed connection ends on the login screen with its toast, after the half second of
		// idle time.
		next(LoginActivity.class);
		assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
	}
}
