/*
 * Sends the stored longitude and latitude with API code 2013 and the logged-in user's identity as
 * one JSON message over ClientConnection's socket. Unlike the driver variant, it checks neither
 * the connection state nor the write result. Any exception is only logged.
 */
package com.dalredex.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.socket.ClientConnection;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         描述：发送位置信息给服务器
 */
public class SendLocationInfoTask extends AsyncTask {
	
	private final static String TAG = SendLocationInfoTask.class.getSimpleName();

	private Activity activity;
	
	@Override
	protected Object doInBackground(Object... params) {
		// Both coordinates default to "0" when nothing is stored.
		String longitude = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LON, "0");
		String latitude = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LAT, "0");
		
		User user = UserDao.getInstance().getLoginUser();

		Map<String, Object> locationParams = new HashMap<String, Object>();
		locationParams.put(DalreDexConstants.PARAM_API, 2013);
		locationParams.put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		locationParams.put(DalreDexConstants.PARAM_UID, user.getUid());
		locationParams.put(DalreDexConstants.PARAM_LAT, latitude);
		locationParams.put(DalreDexConstants.PARAM_LON, longitude);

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
		// Only logData is masked; data keeps the real session key for the write below.
		if (user.getSessionKey() != null && user.getSessionKey().length() > 0) {
			logData = data.replace(user.getSessionKey(), "***");
		}
		// The masked message is logged twice, once at error level here and once at info level
		// below.
		LogUtil.e(TAG, logData);
		try {

			LogUtil.i(TAG, SendLocationInfoTask.class.getSimpleName()+ "  remote send data is \n" + logData + "\n");
			// 以字符 1 作为消息结束符
			ClientConnection.getNbc().write(data + (char) 1);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
		
		return null;
	}

}
