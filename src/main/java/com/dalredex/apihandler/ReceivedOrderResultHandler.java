package com.dalredex.apihandler;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dalredex.R;
import com.dalredex.activity.PassengerOrderDetailMapActivity;
import com.dalredex.activity.StartOffActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.socket.ClientConnection;
import com.dalredex.task.ConfirmOrderTask;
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

public class ReceivedOrderResultHandler implements ApiHandler {
	
	private  static final String TAG = ReceivedOrderResultHandler.class.
			getSimpleName();

	public static ApiHandler instance;

	public static ApiHandler getInstance() {
		if (instance == null)
			instance = new ReceivedOrderResultHandler();
		return instance;
	}

	@Override
	public void handleApiResponse(final String data) {
		if (StringUtils.isNotBlank(data)) {
			new AsyncTask<Object, Integer, Long>() {

				@Override
				protected Long doInBackground(Object... params) {
					Long id = null;
					try {
						id = new JSONObject(data).optLong("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return id;
				}

				@Override
				protected void onPostExecute(final Long id) {
					super.onPostExecute(id);
					// A result that is not JSON gives no id: nothing to confirm or show.
					if (id == null) {
						return;
					}
                    confirmReceivedOrder(id);
					final Context context = DalreDexApplication.getContext();
					if (SharedPreferencesUtil.getUserType(
							DalreDexApplication.getContext()).equals(
							"Passenger")) {
						
						//播放声音
						ReceivedOrderHandler.playSound(context);
						
						PowerManager pm = (PowerManager) context
								.getSystemService(Context.POWER_SERVICE);
						final PowerManager.WakeLock mWakelock = pm.newWakeLock(
								PowerManager.FULL_WAKE_LOCK
										| PowerManager.ACQUIRE_CAUSES_WAKEUP
										| PowerManager.ON_AFTER_RELEASE,
								"Gank");
						mWakelock.acquire();
						KeyguardManager km = (KeyguardManager) context
								.getSystemService(Context.KEYGUARD_SERVICE);
						final KeyguardManager.KeyguardLock kl = km
								.newKeyguardLock(getClass().getName());
						kl.disableKeyguard();
						WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
						wmParams.format = PixelFormat.RGBA_8888;
						wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
						wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
						wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
						wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
						
						final WindowManager.LayoutParams emptyLayoutParams = new WindowManager.LayoutParams();
						emptyLayoutParams.format = PixelFormat.RGBA_8888;
						emptyLayoutParams.alpha = 0.6f;
						emptyLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
						emptyLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
						emptyLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
						emptyLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
						
						final WindowManager wm = (WindowManager) DalreDexApplication
								.getContext().getApplicationContext()
								.getSystemService(Context.WINDOW_SERVICE);
						final View tipView = LayoutInflater.from(context).inflate(
								R.layout.tip, null);
						final View emptyView = LayoutInflater.from(context).inflate(
								R.layout.empty_tip_bg, null);
						View ok = tipView.findViewById(R.id.btnOk);
						ok.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										PassengerOrderDetailMapActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction("fromHandler");
								intent.putExtra("rideInfoId", id);
								context.startActivity(intent);
								ActivitiesManager.getActivityManager()
										.currentActivity().finish();
								wm.removeView(tipView);
								wm.removeView(emptyView);
								mWakelock.release();
								kl.reenableKeyguard();
							}
						});
						wm.addView(emptyView, emptyLayoutParams);
						wm.addView(tipView, wmParams);
						Map<String, Object> params = new HashMap<String, Object>();
						params.put(DalreDexConstants.PARAM_ID, id);
						new ConfirmOrderTask(context).execute(params);
					} else {
						if(StartOffActivity.activity!=null){
							StartOffActivity.activity.updateOrderStatus(id,
									RideInfo.Status.Execution);
						}
					}
				}

			}.execute();
		}

	}
	
	private void confirmReceivedOrder(long id){
		User loginUser = UserDao.getInstance().getLoginUser();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(DalreDexConstants.PARAM_ID, id);
		params.put(DalreDexConstants.PARAM_UID,loginUser.getUid());
		params.put(DalreDexConstants.PARAM_SESSION_KEY,loginUser.getSessionKey());
		params.put(DalreDexConstants.PARAM_API, 6024);
		JSONObject jsonData = new JSONObject();
		try {
			for (String key : params.keySet()) {
				jsonData.put(key, params.get(key));
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.toString());
		}
		ClientConnection clientConnection = ClientConnection.getInstance();
		INonBlockingConnection nbc = clientConnection.getNbc();
		String data = jsonData.toString() + '\u0001';

		try {
			LogUtil.i(TAG, ReceivedOrderResultHandler.class.getSimpleName() + "  remote" + " send" + " data is \n"
					+ data + "\n");
			nbc.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
