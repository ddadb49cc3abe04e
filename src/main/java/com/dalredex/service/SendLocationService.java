/*
 * Drives periodic location upload by broadcasts. Each start broadcasts START_SEND_LOCATION at once
 * and schedules an inexact repeating alarm that fires the SEND_LOCATION broadcast every
 * INTERVAL_TIME; destruction broadcasts STOP_SEND_LOCATION and cancels that alarm. The sending
 * itself is left to whatever receives these actions.
 */
package com.dalredex.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

public class SendLocationService extends Service {
	private static final String TAG = "SendLocationService";
	// 每30秒上传位置信息一次
	public static long INTERVAL_TIME = 30 * 1000;
	private AlarmManager mAlarmManager;
	private PendingIntent mPendingIntent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAlarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
		// A fixed request code with FLAG_UPDATE_CURRENT returns the same PendingIntent each time,
		// so the alarm set in onStartCommand and the one cancelled in onDestroy match.
		mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				"com.dalredex.SEND_LOCATION"), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		Intent i = new Intent("com.dalredex.START_SEND_LOCATION");
		sendBroadcast(i);
		// ELAPSED_REALTIME counts from boot and does not wake the device; the first alarm comes
		// one interval, 30 s, after this start, and a repeated start replaces the schedule for the
		// same PendingIntent rather than adding another.
		long timeToRefresh = SystemClock.elapsedRealtime() + INTERVAL_TIME;
		mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				timeToRefresh, INTERVAL_TIME, mPendingIntent);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Intent i = new Intent("com.dalredex.STOP_SEND_LOCATION");
		sendBroadcast(i);
		if (mAlarmManager != null) {
			mAlarmManager.cancel(mPendingIntent);
		}
		super.onDestroy();
	}
}
