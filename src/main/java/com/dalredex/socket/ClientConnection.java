/*
 * Holds the app's single xSocket long connection to the server in static state shared by every
 * caller. getInstance() creates the instance and opens the link once, after posting a 15-second
 * watchdog timer to the UI thread that, if no connection object exists when it fires, shows a
 * timeout toast, sends the user to LoginActivity and closes. nonBlockingConnect() cancels the
 * watchdog on success or failure, and close() resets the connection, the instance and the
 * connected flag so the next getInstance() reconnects. Events go to the ClientHandler that
 * setAppHandler held when nonBlockingConnect ran.
 */
package com.dalredex.socket;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.dalredex.activity.LoginActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.LogUtil;

import org.xsocket.connection.IConnection;
import org.xsocket.connection.INonBlockingConnection;
import org.xsocket.connection.NonBlockingConnection;

/**
 *  点对点socket长连接 
 */
public class ClientConnection {

	private static CountDownTimer countDownTimer;
	private static String TAG = ClientConnection.class.getSimpleName();
	private static ClientHandler appHandler;
	/**
	 * volatile so a thread that reads it outside the lock in getInstance() sees a fully
	 * constructed instance.
	 */
	public static volatile ClientConnection instance;
	private static INonBlockingConnection nbc = null;
	/**
	 * Set true by ClientHandler.onData when data arrives and false by close() and the handler's
	 * failure callbacks.
	 */
	public static boolean isConnected = false;

	public static ClientHandler getAppHandler() {
		return appHandler;
	}

	public static void setAppHandler(ClientHandler appHandler) {
		ClientConnection.appHandler = appHandler;
	}

	public static ClientConnection getInstance() {
		if (instance == null) {
			synchronized (ClientConnection.class) {
				if (instance == null) {

					// With no current activity no watchdog is armed and the connect runs without a
					// timeout.
					Activity currentActivity = ActivitiesManager.getActivityManager()
							.currentActivity();
					if (currentActivity != null) {
						// CountDownTimer needs a Looper, so it is built and started on the UI
						// thread. Being posted, it may still be null when nonBlockingConnect runs,
						// hence the null checks there, and may start after the connect ended,
						// hence the check in onFinish.
						currentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 15 000 ms in total with 1 000 ms ticks; only onFinish acts.
								countDownTimer = new CountDownTimer(
										1000 * 15, 1000) {

									@Override
									public void onTick(long millisUntilFinished) {
									}

									@Override
									public void onFinish() {
										// The connect ended before this timer was posted and
										// started: nothing to time out.
										if (nbc != null || instance == null) {
											return;
										}

										ActivitiesManager
												.getActivityManager()
												.currentActivity()
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Toast.makeText(
																DalreDexApplication
																		.getContext(),
																"连接服务器超时",
																Toast.LENGTH_LONG)
																.show();

													}
												});

										Activity activity = ActivitiesManager
												.getActivityManager()
												.currentActivity();
										Intent intent = new Intent(activity,
												LoginActivity.class);
										activity.startActivity(intent);
										activity.finish();
										LogUtil.i(TAG, this
												+ " 48 ClientConnection.close()");
										ClientConnection.close();
									}
								}.start();
							}
						});
					}

					// The instance is assigned before connecting, so a failed connect's close()
					// nulls it again and this call returns null; a later call then retries.
					instance = new ClientConnection();
					nonBlockingConnect();
				}
			}
		}
		return instance;
	}

	public static void nonBlockingConnect() {
		LogUtil.i(TAG, "nonBlockingConnect()");
		try {
			// Host and port come from the dalredex.host and dalredex.port system properties, with
			// the defaults given here; a connect failure throws into the catch below. Either way
			// the watchdog is cancelled so it cannot also fire.
			nbc = new NonBlockingConnection(System.getProperty("dalredex.host", "203.0.113.10"), Integer.getInteger("dalredex.port", 12345),
					getAppHandler());
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			nbc.setEncoding("UTF-8");
			nbc.setAutoflush(true);
			// Autoflush with ASYNC flush mode queues each write and sends it without the caller
			// waiting.
			nbc.setFlushmode(IConnection.FlushMode.ASYNC);
			nbc.setOption("SOL_SOCKET.SO_KEEPALIVE", "1000");
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			Activity activity = ActivitiesManager.getActivityManager()
					.currentActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(DalreDexApplication.getContext(), "连接服务器失败",
								Toast.LENGTH_SHORT).show();

					}
				});
			}
			// close() clears nbc and instance so the next getInstance() starts over.
			ClientConnection.close();
		}

	}

	/**
	 * 返回是否连接成功 是true 否false
	 * 
	 */
	public static boolean isIsConnected() {
		return isConnected;
	}

	public static void setIsConnected(boolean isConnected) {
		ClientConnection.isConnected = isConnected;
	}

	public static INonBlockingConnection getNbc() {
		return nbc;
	}

	/**
	 * With no connection it only clears the flag. If closing the socket throws, the exception is
	 * logged and nbc and instance keep their values, since the two assignments are skipped.
	 */
	public static void close() {
		setIsConnected(false);
		LogUtil.i(TAG, "close()");
		try {
			if (getNbc() != null) {
				getNbc().close();
			}
			nbc = null;
			instance = null;
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}

	}

}
