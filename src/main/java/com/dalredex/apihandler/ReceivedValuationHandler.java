/*
 * Handles a server push saying the other party has rated a finished ride. The JSON is parsed off
 * the main thread. Back on the main thread, the receipt is confirmed to the server, and if the
 * valuation's role matches the stored user type the screen is woken and a system-alert bar with a
 * dimmed backdrop is laid over whatever is showing. Its check button opens the order detail screen
 * for that ride, and either button removes both overlay views.
 */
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
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.activity.DriverOrderDetailMapActivity;
import com.dalredex.activity.PassengerOrderDetailMapActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.Valuation;
import com.dalredex.parser.ValuationParser;
import com.dalredex.task.ConfirmReceivedValuationTask;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 
 * 订单评价通知：对方已评价，提示查看订单并评价对方
 * 
 */
public class ReceivedValuationHandler implements ApiHandler {

	private final static String TAG = "ReceivedValuationHandler";
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	public static ApiHandler instance;

	/**
	 * instance
	 */
	public static ApiHandler getInstance() {

		if (instance == null) {
			instance = new ReceivedValuationHandler();
		}
		return instance;
	}

	@Override
	public void handleApiResponse(final String data) {
		// Parsing runs in doInBackground; onPostExecute runs on the main thread, which the window
		// and view calls below need.
		new AsyncTask<Object, Integer, Valuation>() {
			@Override
			protected Valuation doInBackground(Object... params) {
				try {
					// A parse failure is logged and yields null, which onPostExecute treats as
					// nothing to do.
					return ValuationParser.getInstance().parse(data);
				} catch (JSONException e) {
					LogUtil.e(TAG, e.toString());
					return null;
				}
			}

			@Override
			protected void onPostExecute(final Valuation valuation) {
				if (valuation == null) {
					return;
				}
				// 确认收到
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				// The receipt is confirmed before the role check, so it is sent even when no
				// prompt is shown.
				hashMap.put(DalreDexConstants.PARAM_ID, valuation.getId());
				new ConfirmReceivedValuationTask(DalreDexApplication.getContext())
						.execute(hashMap);
				// role 为接收方：2 车主，1 乘客
				final Context context = DalreDexApplication.getContext();
				String userType = SharedPreferencesUtil.getUserType(context);
				final Intent intent;
				// Role 2 with a stored "Driver" type opens the driver's order screen marked
				// PassengerClosed. Role 1 with a "Passenger" type opens the passenger's screen.
				// Any other pair returns without a prompt.
				if (userType.equals("Driver") && valuation.getRole() == 2) {
					intent = new Intent(context, DriverOrderDetailMapActivity.class);
					intent.setAction("ReceivedValuationHandler");
					intent.putExtra("rideInfoStatus", RideInfo.Status.PassengerClosed);
				} else if (userType.equals("Passenger") && valuation.getRole() == 1) {
					intent = new Intent(context, PassengerOrderDetailMapActivity.class);
					intent.setAction("fromHandler");
				} else {
					return;
				}
				// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
				// context rather than an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The valuation id is passed as the ride id to both detail screens.
				intent.putExtra("rideInfoId", valuation.getId());

				// 弹出提示窗口
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				// The wake lock turns the screen on, and the keyguard is disabled, so the prompt
				// can be seen on a locked device.
				PowerManager.WakeLock wl = pm.newWakeLock(
						PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE
								| PowerManager.FULL_WAKE_LOCK, "Gank");
				wl.acquire();
				KeyguardManager km = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock(getClass().getName());
				kl.disableKeyguard();

				final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
				wmParams.format = PixelFormat.RGBA_8888;
				// Both layers are system alerts that take no focus, and touches outside them reach
				// the windows behind.
				wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// 最底层部分背景半透明遮罩
				final WindowManager.LayoutParams bgWmParams = new WindowManager.LayoutParams();
				bgWmParams.format = PixelFormat.RGBA_8888;
				// The full-screen backdrop is drawn at 60% opacity behind the wrap-height bar.
				bgWmParams.alpha = 0.6f;
				bgWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				bgWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				bgWmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				bgWmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				final WindowManager wm = (WindowManager) context.getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);
				final View barView = LayoutInflater.from(context).inflate(
						R.layout.default_tip_bg, null);
				final View bgView = LayoutInflater.from(context).inflate(
						R.layout.empty_tip_bg, null);
				((TextView) barView.findViewById(R.id.tvTip)).setText(String.format(
						"%s → %s：对方已评价本次行程，点击查看并评价", valuation.getFrom(),
						valuation.getTo()));
				barView.findViewById(R.id.btnCancel).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Both buttons remove the bar and then the backdrop, so neither
								// layer is left on screen alone.
								wm.removeView(barView);
								wm.removeView(bgView);
							}
						});
				barView.findViewById(R.id.btnCheck).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The detail screen is started before the overlays are removed.
								context.startActivity(intent);
								wm.removeView(barView);
								wm.removeView(bgView);
							}
						});
				// The backdrop is added first, so the bar lies above it.
				wm.addView(bgView, bgWmParams);
				wm.addView(barView, wmParams);
			}

		}.execute();
	}
}
