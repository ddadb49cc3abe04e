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
import com.dalredex.activity.DriverOrderDetailMapActivity;
import com.dalredex.activity.PassengerOrderDetailMapActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.socket.ClientConnection;
import com.dalredex.task.ConfirmReceivedValuationTask;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.DalreDexConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.INonBlockingConnection;

/**
 * 
 * 通知司机乘客默认提示
 * 
 */
public class ReceivedDefaultHandler implements ApiHandler {

	private final static String TAG = "ReceivedValuationHandler";
	public static ApiHandler instance;

	/**
	 * instance
	 */
	public static ApiHandler getInstance() {

		if (instance == null) {
			instance = new ReceivedDefaultHandler();
		}
		return instance;
	}

	@Override
	public void handleApiResponse(final String data) {
		new AsyncTask<Object, Integer, Object>() {
			// Each push keeps its own role and id, so a second push does not change the first tip.
			private int role;
			private int id;

			@Override
			protected Object doInBackground(Object... params) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					role = jsonObject.optInt("role");
					id = jsonObject.optInt("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put(DalreDexConstants.PARAM_ID, id);
				// 附近不显示
				new ConfirmReceivedValuationTask(DalreDexApplication.getContext())
						.execute(hashMap);
				// 确认收到
				confirmReceivedOrder(id);
				// 弹出提示窗口
				final Context context = DalreDexApplication.getContext();
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				final PowerManager.WakeLock wl = pm.newWakeLock(
						PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE
								| PowerManager.FULL_WAKE_LOCK, "Gank");
				wl.acquire();
				KeyguardManager km = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);
				final KeyguardManager.KeyguardLock kl = km.newKeyguardLock(getClass().getName());
				kl.disableKeyguard();

				final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
				wmParams.format = PixelFormat.RGBA_8888;
				wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				// 点击浮动窗口其它部分，底层窗口可获取焦点
				wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// 最底层部分背景半透明遮罩
				final WindowManager.LayoutParams bgWmParams = new WindowManager.LayoutParams();
				bgWmParams.format = PixelFormat.RGBA_8888;
				bgWmParams.alpha = 0.6f;
				bgWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				bgWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				bgWmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				bgWmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				final WindowManager wm = (WindowManager) DalreDexApplication
						.getContext().getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);
				final View barView = LayoutInflater.from(context).inflate(
						R.layout.default_tip_bg, null);
				final View bgView = LayoutInflater.from(context).inflate(
						R.layout.empty_tip_bg, null);
				View btnCheck = barView.findViewById(R.id.btnCheck);
				View btnCancel = barView.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						wm.removeView(barView);
						wm.removeView(bgView);
						wl.release();
						kl.reenableKeyguard();
					}
				});
				if (SharedPreferencesUtil.getUserType(
						DalreDexApplication.getContext()).equals("Driver")
						&& role == 2) {
					wm.addView(bgView, bgWmParams);
					wm.addView(barView, wmParams);
					btnCheck.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									DriverOrderDetailMapActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("rideInfoId", id);
							intent.setAction("ReceivedValuationHandler");
							intent.putExtra("rideInfoStatus",
									RideInfo.Status.PassengerDefault);
							context.startActivity(intent);
							wm.removeView(barView);
							wm.removeView(bgView);
							wl.release();
							kl.reenableKeyguard();
						}
					});
				} else if (SharedPreferencesUtil.getUserType(
						DalreDexApplication.getContext()).equals("Passenger")
						&& role == 1) {
					wm.addView(bgView, bgWmParams);
					wm.addView(barView, wmParams);
					btnCheck.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									PassengerOrderDetailMapActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction("fromHandler");
							intent.putExtra("rideInfoId", id);
							context.startActivity(intent);
							wm.removeView(barView);
							wm.removeView(bgView);
							wl.release();
							kl.reenableKeyguard();
						}
					});
				} else {
					// No tip for this user: the screen and keyguard go back at once.
					wl.release();
					kl.reenableKeyguard();
				}

			}

		}.execute();

	}

	private void confirmReceivedOrder(long id) {

		// 参数
		User loginUser = UserDao.getInstance().getLoginUser();
		Map<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put(DalreDexConstants.PARAM_ID, id);

		hashMap.put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		hashMap.put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		hashMap.put(DalreDexConstants.PARAM_API, 6030);
		JSONObject jsonObject = new JSONObject();
		try {
			Set<String> keys = hashMap.keySet();
			for (String key : keys) {
				jsonObject.put(key, hashMap.get(key));
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.toString());
		}

		// 发送
		ClientConnection clientConnection = ClientConnection.getInstance();
		INonBlockingConnection nbc = clientConnection.getNbc();
		String buffer = jsonObject.toString() + '\u0001';
		try {
			LogUtil.i(TAG, ReceivedDefaultHandler.class.getSimpleName()
					+ "  remote send data, length " + buffer.length() + "\n");
			nbc.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
