/*
 * Pushes the driver's last stored position straight over ClientConnection's socket as one JSON
 * message, bypassing GenericTask. A write count of zero or less closes the connection, stops the
 * heartbeat broadcast and, away from the login screen, starts a new login with saved credentials.
 * Any exception closes the connection and stops the heartbeat without logging in again.
 */
package com.dalredex.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalredex.activity.LoginActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.LoginUser;
import com.dalredex.bean.User;
import com.dalredex.broadcast.SendHeartBeatReceiver;
import com.dalredex.dao.LoginUserDao;
import com.dalredex.dao.UserDao;
import com.dalredex.socket.ClientConnection;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.INonBlockingConnection;

/**
 *         描述：发送位置信息给服务器
 */
public class SendDriverLocationInfoTask extends AsyncTask {
	
	private final static String TAG = SendDriverLocationInfoTask.class.getSimpleName();

	private Activity activity;
	
	public SendDriverLocationInfoTask(){
		
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		Log.i("SendDriverLocationInfoTask", "MyLocationListener");
		
		// Missing values fall back to "0" for position and speed and "-1" for direction, so a
		// position of 0,0 is sent if none was saved.
		String longitude = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LON, "0");
		String latitude = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LAT, "0");
		String speed = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_SPEED, "0");
		String direction = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_DIRECTION, "-1");
		
		User user = UserDao.getInstance().getLoginUser();

		// Latitude and longitude use literal keys, while speed and direction use constants. The
		// JSON key order follows HashMap iteration, not the order of these puts.
		Map<String, Object> locationParams = new HashMap<String, Object>();
		locationParams.put(DalreDexConstants.PARAM_API, 6016);
		locationParams.put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		locationParams.put(DalreDexConstants.PARAM_UID, user.getUid());
		locationParams.put("latitude", latitude);
		locationParams.put(DalreDexConstants.PARAM_SPEED, speed);
		locationParams.put(DalreDexConstants.PARAM_DIRECTION, direction);
		locationParams.put("longitude", longitude);

		JSONObject json = new JSONObject();
		try {
			for (String key : locationParams.keySet()) {
				json.put(key, locationParams.get(key));
			}
		} catch (JSONException e) {

		}

		String data = json.toString();
		// 日志中不输出会话密钥
		String logData = data;
		if (user.getSessionKey() != null && user.getSessionKey().length() > 0) {
			logData = data.replace(user.getSessionKey(), "***");
		}
		try {

			LogUtil.i(TAG, SendLocationInfoTask.class.getSimpleName()+ "  remote send data is \n" + logData + "\n");
			INonBlockingConnection nbc = ClientConnection.getNbc();
			// If the connection is not open, both the write and the recovery below are skipped, so
			// this update is dropped without any log of a failure.
			if (nbc.isOpen()) {
				LogUtil.i(TAG, SendDriverLocationInfoTask.class.getSimpleName()+ "  remote send data is \n" + logData + "\n");
				// 以字符 1 作为消息结束符
				int res = nbc.write(data + (char) 1);
				LogUtil.i(TAG, SendLocationInfoTask.class.getSimpleName()+ "  remote send data   write is \n" + res + "\n");
				// A result of zero or less counts as a failed write. The connection is closed and
				// the heartbeat broadcast cancelled before any login attempt.
				if (res < 0 || res == 0) {
					LogUtil.i(TAG, this +" 48 ClientConnection.close()" );
					ClientConnection.close();

					Context context = DalreDexApplication.getContext();
					
					
					SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);
					
					Activity activity = ActivitiesManager.getActivityManager().currentActivity();
					String activityName = activity.getClass().getSimpleName();
					String morenActivityName = LoginActivity.class.getSimpleName();
					// Login is retried only when the current activity is not LoginActivity and
					// both the saved username and password are non-blank. The new LoginTask is
					// bound to the current activity.
					if (!activityName.equals(morenActivityName)) {
						LoginUser loginuser = LoginUserDao.getInstance().getLoginUser();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("username", loginuser.getUsername());
						map.put("password", loginuser.getPassword());
						if (StringUtils.isNotBlank(loginuser.getUsername())&& StringUtils.isNotBlank(loginuser.getPassword())) {
							new LoginTask(ActivitiesManager.getActivityManager().currentActivity()).execute(map);
						}
						
					}
				}
			}
		}catch(Exception e){
			
			// Any exception from the write or the re-login steps lands here. This path cancels the
			// heartbeat before closing, the reverse of the order above, and does not log in again.
			Context context = DalreDexApplication.getContext();
			
			SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);
			
			LogUtil.i(TAG, this +" 48 ClientConnection.close()" );
			ClientConnection.close();
			
			LogUtil.e(TAG, e.toString());
		}
		
		return null;
	}

}
