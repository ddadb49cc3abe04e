package com.dalredex.apihandler;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.LayoutInflater;

import com.dalredex.R;
import com.dalredex.activity.DriverMainActivity;
import com.dalredex.activity.StartOffActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.User;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.dao.RideInfoDao;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.RideInfoParser;
import com.dalredex.socket.ClientConnection;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.DalreDexConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.INonBlockingConnection;

public class ReceivedOrderHandler implements ApiHandler {
	private  static final String TAG = ReceivedOrderHandler.class.
			getSimpleName();
	private RideInfo rideinfo ;
	public static ApiHandler instance;

	public static ApiHandler getInstance() {
		if (instance == null)
			instance = new ReceivedOrderHandler();
		return instance;
	}

	@Override
	public void handleApiResponse(final String data) {
		new AsyncTask<Object, Integer, RideInfo>() {

			@Override
			protected RideInfo doInBackground(Object... params) {
				RideInfo rideInfo = null;
				try {
					rideInfo = RideInfoParser.getInstance().parse(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return rideInfo;
			}

			@Override
			protected void onPostExecute(RideInfo rideInfo) {
				super.onPostExecute(rideInfo);
				LogUtil.i(TAG,String.format("rideinfo is %s",rideInfo));
				// A payload that is not JSON gives no ride: nothing to confirm or show.
				if (rideInfo == null) {
					return;
				}
                confirmReceivedOrder(rideInfo.getRid());
				final Context context = DalreDexApplication.getContext();
				final LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mInflater.inflate(R.layout.order_list_item, null);
				
				rideinfo = rideInfo;
				ActivityManager activityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName componentName = activityManager
						.getRunningTasks(1).get(0).topActivity;
				boolean isStartOffActivity = componentName.getClassName()
						.equals("com.dalredex.activity.StartOffActivity");
				boolean isDriverMainActivity = componentName.getClassName()
						.equals("com.dalredex.activity.DriverMainActivity");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(DalreDexConstants.PARAM_ID, rideinfo.getRid());
				playSound(context);
				if (SharedPreferencesUtil.getString("driverModel", "normal")
						.equals("airing")) {
					RideInfoDao.getInstance().insertRideInfo(rideinfo);
				}
				Intent intent = null;
				if (isStartOffActivity) {
					StartOffActivity.activity.addData(rideinfo);
				} else if (isDriverMainActivity) {
					if(StringUtils.isNotBlank(rideinfo.getRoutes())){
						String[] sids = rideinfo.getRoutes().split(",");
						if(sids.length>0){
							DriverMainActivity dma = (DriverMainActivity) ActivitiesManager.getActivityManager().currentActivity();
							dma.updateUnreadMessage(sids);
						}
					}
				}else {
					if (SharedPreferencesUtil.getString("driverModel", "normal")
							.equals("airing")) {
						intent = new Intent(context, StartOffActivity.class);
						intent.putExtra("rideInfo", rideinfo);
						intent.setAction("airing");
						StartOffActivity.activity.addData(rideinfo);
					} else {
						intent = new Intent(context,
								DriverMainActivity.class);
						intent.setAction("fromNotification");
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent appIntent = PendingIntent.getActivity(
							context, 0, intent, 0);
					Notification notification = new Notification();
					notification.icon = R.drawable.logo_vp;
					String tickerText = rideinfo.getStartPlace() + "->"
							+ rideinfo.getEndPlace();
					notification.tickerText = tickerText;
					notification.setLatestEventInfo(context, "求搭:",
							tickerText, appIntent);
					NotificationManager myNotiManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					myNotiManager.notify(1001, notification);
				}
			}
		}.execute();

	}

	public static void playSound(Context context){
		if(AppConfigDao.getAppConfig().isPlayVoice()){
			MediaPlayer player = MediaPlayer.create(context, R.raw.ring);
			player.start();
		}
	}

	private void confirmReceivedOrder(long id) {
		User loginUser = UserDao.getInstance().getLoginUser();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(DalreDexConstants.PARAM_ID, id);
		params.put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		params.put(DalreDexConstants.PARAM_SESSION_KEY,
				loginUser.getSessionKey());
		params.put(DalreDexConstants.PARAM_API,
				6022);
		JSONObject jsonData = new JSONObject();
		try {
			for (String key : params.keySet()) {
				jsonData.put(key, params.get(key));
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.toString());
		}
		INonBlockingConnection nbc = ClientConnection.getInstance().getNbc();
		String data = jsonData.toString() + '\u0001';
		try {
			LogUtil.i(
					TAG,ReceivedOrderHandler.class.getSimpleName()+"  remote" + " send data is \n"
							+ data + "\n");
			nbc.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
