package com.dalredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredex.activity.ChooseUserTypeActivity;
import com.dalredex.activity.LoginActivity;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.dao.DbHelper;
import com.dalredex.server.BackendServer;
import com.dalredex.server.User;
import com.dalredex.socket.ClientConnection;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the job tests: the stand-in server runs in-process with fresh state for each test, the
 * app's singletons (which outlive one test's application) start afresh, and waiting idles the main
 * looper until the server's answer has been handled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.Contents.class })
public abstract class AppTest {

	/** The app's static state that would carry one test's database, socket or screens into the next. */
	private static final String[] STATICS = { "dao.DbHelper.db", "dao.UserDao", "dao.LoginUserDao",
			"dao.RideInfoDao", "dao.RouteDao", "dao.UnReadMsgCountDao", "dao.MessageDao", "dao.ChatMessageDao",
			"utils.ActivitiesManager", "utils.TtsUtil", "socket.ClientHandler.clientHandler", "task.GenericTask.activity",
			"app.DalreDexApplication.login", "utils.TempBeanHolder" };

	protected BackendServer server;

	@Before
	public void startServerAndFreshApp() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(BackendServer.HTTP_PORT));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's media player plays nothing, and only what it is told of: every sound lasts 0.5 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// A device lists the app's own task as running (ActivitiesManager.popActivity reads it).
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(new ActivityManager.RunningTaskInfo()));
		server = BackendServer.start(0);
		ClientConnection.close();
		for (String name : STATICS) {
			resetStatics(name);
		}
		setStatic(AppConfigDao.class, "db", DbHelper.getDb());
	}

	@After
	public void stopServer() {
		ClientConnection.close();
		server.stop();
	}

	/** "pkg.Class" clears every static field of that class that is not final; "pkg.Class.field" one field. */
	private static void resetStatics(String name) throws Exception {
		String full = "com.dalredex." + name;
		Class<?> type;
		String field = null;
		try {
			type = Class.forName(full);
		} catch (ClassNotFoundException e) {
			type = Class.forName(full.substring(0, full.lastIndexOf('.')));
			field = full.substring(full.lastIndexOf('.') + 1);
		}
		for (Field f : type.getDeclaredFields()) {
			int modifiers = f.getModifiers();
			if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !f.getType().isPrimitive()
					&& (field == null ? !f.getType().equals(String.class) : f.getName().equals(field))) {
				f.setAccessible(true);
				f.set(null, null);
			} else if (f.getName().equals(field) && f.getType() == boolean.class) {
				f.setAccessible(true);
				f.setBoolean(null, false);
			}
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Idles the main looper (and its clock by small steps) until the condition holds, for 20 s at most. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Advances the main looper's clock, running what falls due (timers, delayed posts). */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent());
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next activity the app starts, checks its class, and launches it with its intent. */
	protected static <T extends Activity> T next(final Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(type.getSimpleName() + " to be started", () -> {
			started[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return started[0] != null;
		});
		assertNotNull(started[0].getComponent());
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The load-more footer of a list with header and footer (XListView); a tap loads more. */
	protected static TextView footer(ListView list) {
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	/** The phone's network, on or off (the app asks before each list request). */
	protected static void network(boolean on) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** An account on the server, as a registration would leave it. */
	protected User account(String nickname, String phone, String password) {
		return server.addUser(0, nickname, phone, password);
	}

	/** Logs in through the real login screen; returns the hub it opens. */
	protected ChooseUserTypeActivity login(String phone, String password) throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.etUserName, phone);
		type(login, R.id.etPassword, password);
		click(login, R.id.btnLogin);
		return next(ChooseUserTypeActivity.class);
	}

	/** Another user's phone: a connection of its own to the server, as that user's app. */
	protected class Phone implements AutoCloseable {
		private final User user;
		private final Socket socket;
		private final Scanner frames;

		public Phone(User user) throws IOException {
			this.user = user;
			if (user.sessionkey == null) {
				server.newSession(user);
			}
			socket = new Socket(BackendServer.HOST, server.tcpPort());
			socket.setSoTimeout(20000);
			frames = new Scanner(socket.getInputStream(), "UTF-8").useDelimiter("\u0001");
		}

		/** Sends a frame as the user; returns the frame that answers it. */
		public JSONObject call(int api, Object... keysAndValues) throws Exception {
			JSONObject frame = new JSONObject().put("api", api).put("uid", user.uid).put("sessionkey", user.sessionkey);
			for (int i = 0; i < keysAndValues.length; i += 2) {
				frame.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			socket.getOutputStream().write((frame + "\u0001").getBytes(StandardCharsets.UTF_8));
			return next(api);
		}

		/** The next frame with that api code the phone receives (a reply or a push). */
		public JSONObject next(int api) throws Exception {
			JSONObject frame;
			do {
				frame = new JSONObject(frames.next());
			} while (frame.optInt("api") != api);
			return frame;
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}

	/** Sends one request as that user from a phone of its own; returns the successful reply. */
	protected JSONObject call(User user, int api, Object... keysAndValues) throws Exception {
		try (Phone phone = new Phone(user)) {
			JSONObject reply = phone.call(api, keysAndValues);
			assertEquals(reply.toString(), "success", reply.getString("status"));
			return reply;
		}
	}
}
