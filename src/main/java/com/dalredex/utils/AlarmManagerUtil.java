/*
 * Schedules one-shot alarms that broadcast to the heartbeat-send, heartbeat-check and location
 * receivers after fixed delays. Each alarm uses its own request code, so the three PendingIntents
 * stay distinct. Calling a method again builds an equal intent and code, and AlarmManager.set then
 * replaces the earlier alarm rather than adding one.
 */
package com.dalredex.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalredex.broadcast.CheckHeartBeatReceiver;
import com.dalredex.broadcast.SendHeartBeatReceiver;
import com.dalredex.broadcast.SendLocationReceiver;

/**
 * AlarmManagerUtil
 * 
 * 闹铃定时器工具类
 *
 */
public class AlarmManagerUtil {
	/**
	 * Request codes passed to PendingIntent.getBroadcast, which keep each receiver's PendingIntent
	 * separate.
	 */
	public static int SENDUPDATE = 0;
	public static int SENDHEARTBEAT = 1;
	public static int CHECKHEARTBEAT = 2;
	public static int SENDLOCATION = 3;

	/**
	 * 获取闹铃管理器
	 *
	 * @param context
	 * @return 闹铃管理器
	 */
	public static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * 发送心跳广播
	 *
	 * @param context
	 */
	public static void sendHeartBeatBroadcast(Context context) {
		LogUtil.i("SendHeartBeatReceiver", "sendHeartBeatBroadcast()");
		AlarmManager alarmManager = getAlarmManager(context);
		Intent intent = new Intent(context, SendHeartBeatReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, SENDHEARTBEAT, intent, 0);
		// 30 * 1000 ms fires 30 s from now on the wall clock. AlarmManager.RTC does not wake a
		// sleeping device.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 30 * 1000, pendingIntent);
	}

	/**
	 * 发送位置广播
	 *
	 * @param context
	 */
	public static void sendLocationBroadcast(Context context) {
		LogUtil.i("SendHeartBeatReceiver", "sendLocationBroadcast()");
		AlarmManager alarmManager = getAlarmManager(context);
		Intent intent = new Intent(context, SendLocationReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, SENDLOCATION, intent, 0);
		// 60 * 1000 ms gives a 60 s delay.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 60 * 1000, pendingIntent);
	}

	/**
	 * 检测心跳广播
	 *
	 * @param context
	 */
	public static void checkHeartBeatBroadcast(Context context) {
		AlarmManager alarmManager = getAlarmManager(context);
		Intent intent = new Intent(context, CheckHeartBeatReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, CHECKHEARTBEAT, intent, 0);
		// 37 s means the check fires 7 s after a send alarm scheduled at the same moment.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 37 * 1000, pendingIntent);
	}
}
