/*
 * When a gift push arrives, the payload is parsed off the main thread, and on the main thread the
 * app rings and can speak an announcement built from the gift content and its start time. For a
 * "Driver" user it also wakes the screen, lifts the keyguard and stacks two system-alert windows:
 * a dimmed full-screen backdrop and a gift panel. Panel buttons share, open V certification,
 * close, or snag the gift. Snagging swaps the panel for a result panel over a re-added backdrop. A
 * countdown keeps the snag button disabled until the gift's delay has passed.
 */
package com.dalredex.apihandler;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.dalredex.R;
import com.dalredex.activity.DriverHistoryOrderListTabActivity;
import com.dalredex.activity.VCertificationActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Gift;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.dao.UserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.parser.GiftParser;
import com.dalredex.task.SnagGiftTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.TtsUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ReceivedGiftHandler implements ApiHandler {
	private static final String TAG = "ReceivedGiftHandler";
	public static ApiHandler instance;
	/**
	 * Created lazily on the first call, so every later caller shares the one handler.
	 */
	public static ApiHandler getInstance() {
		if (instance == null)
			instance = new ReceivedGiftHandler();
		return instance;
	}
	@Override
	public void handleApiResponse(final String data) {
		// doInBackground does only the parsing; onPostExecute touches views and windows, which
		// must happen on the main thread.
		new AsyncTask<Object, Integer, Gift>() {
			@Override
			protected Gift doInBackground(Object... params) {
				Gift gift = null;
				try {
					// If the JSON fails to parse, gift stays null, and onPostExecute then rings,
					// speaks and shows nothing.
					gift = GiftParser.getInstance().parse(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return gift;
			}

			@Override
			protected void onPostExecute(Gift gift) {
				if (gift != null) {
					final Context context = DalreDexApplication.getContext();
					ReceivedOrderHandler.playSound(context);
					StringBuffer stringBuffer = new StringBuffer("幸运大礼包  ");
					// getDataline is multiplied by 1000L, treating it as seconds, because Date
					// takes milliseconds; the long literal keeps the product in long arithmetic,
					// so 3600 becomes 3,600,000 ms.
					stringBuffer.append(gift.getContent()).append(DalreDexConstants.DF_HH_MM.format(new Date(gift.getDataline()*1000L)))
					.append("开抢");
					
					try {
						// This runs on the main thread, so it holds off the speech and the overlay
						// for one second after the ring started.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(AppConfigDao.getAppConfig().isPlayVoice()){
						TtsUtil.getInstance().startPlay(stringBuffer.toString());
					}
					
					Map<String, Object> params = new HashMap<String, Object>();
					params.put(DalreDexConstants.PARAM_ID, gift.getId());
					// Only drivers get the overlay; any other user type gets just the ring and the
					// optional speech.
					if (SharedPreferencesUtil.getUserType(context).equals("Driver")) {
						PowerManager pm = (PowerManager) context
								.getSystemService(Context.POWER_SERVICE);
						// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and
						// ON_AFTER_RELEASE keeps it lit for a short while after release.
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
						// With the keyguard disabled, the overlay can be seen and tapped on a
						// locked device.
						kl.disableKeyguard();
						final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
						wmParams.format = PixelFormat.RGBA_8888;
						// TYPE_SYSTEM_ALERT draws above every app and needs the system alert
						// window permission. NOT_FOCUSABLE plus NOT_TOUCH_MODAL lets touches
						// outside the panel reach the window behind it, which is the backdrop.
						wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
						wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
						wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
						wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
						
						// The backdrop fills the screen at alpha 0.6 and dims whatever is
						// underneath the panel.
						final WindowManager.LayoutParams emptyLayoutParams = new WindowManager.LayoutParams();
						emptyLayoutParams.format = PixelFormat.RGBA_8888;
						emptyLayoutParams.alpha = 0.6f;
						emptyLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
						emptyLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
						emptyLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
						emptyLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
						
						// The views are attached through the application context, so they do not
						// depend on any activity being alive.
						final WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(
								Context.WINDOW_SERVICE);
						final View giftView = LayoutInflater.from(context).inflate(R.layout.gift_tip, null);
						final View emptyView = LayoutInflater.from(context).inflate(
								R.layout.empty_tip_bg, null);
						
						// Inflated up front but attached only when the snag task reports back.
						final View resultView = LayoutInflater.from(context).inflate(
								R.layout.gift_result_tip_bg, null);
						
						final View noVip = giftView.findViewById(R.id.lLNoVTip);
						final Button joinV = (Button) giftView.findViewById(R.id.btnJoinV);
						final Button ok = (Button) giftView.findViewById(R.id.btnOk);
						final TextView content = (TextView) giftView.findViewById(R.id.tvContent);
						final ImageView close = (ImageView) giftView.findViewById(R.id.imgClose);
						final View shareButton = giftView.findViewById(R.id.btnShare);
						// The share button on the gift panel opens the share UI over the current
						// activity and then ends the overlay.
						shareButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								UMSocialService uMSocialService = DalreDexApplication.getUMengController();
								String shareContent = "【节能缓堵 拼车同行】"+"我在微拼车“万元礼包随心抢”活动中"
										+ "夺得超值大礼包一份，话费、油卡惊喜不断。"
										+ "不用羡慕，加入微拼车V车主联盟，分享空位分享爱，下一个幸运者就是你！";
								uMSocialService.setShareContent(shareContent);
								uMSocialService.openShare(
										ActivitiesManager.getActivityManager().currentActivity(), false);
								// Every dismiss path removes exactly the pair it added. Removing a
								// view that is not attached makes WindowManager throw. Each path that
								// ends the overlay releases the wake lock and the keyguard.
								wm.removeView(giftView);
								wm.removeView(emptyView);
								mWakelock.release();
								kl.reenableKeyguard();
							}
						});
						
						final Button resultShareButton = (Button) resultView.findViewById(R.id.btnShare);
						resultShareButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								UMSocialService uMSocialService = DalreDexApplication.getUMengController();
								String shareContent = "【节能缓堵 拼车同行】"+"我在微拼车“万元礼包随心抢”活动中"
										+ "夺得超值大礼包一份，话费、油卡惊喜不断。"
										+ "不用羡慕，加入微拼车V车主联盟，分享空位分享爱，下一个幸运者就是你！";
								uMSocialService.setShareContent(shareContent);
								uMSocialService.openShare(
										ActivitiesManager.getActivityManager().currentActivity(), false);
								wm.removeView(resultView);
								wm.removeView(emptyView);
								mWakelock.release();
								kl.reenableKeyguard();
							}
						});
						// A user whose validate value is not 1 sees the join-V prompt and no snag
						// button; the countdown still updates the hidden button.
						if (UserDao.getInstance().getLoginUser().getValidate() != 1) {
							noVip.setVisibility(View.VISIBLE);
							ok.setVisibility(View.GONE);
						} else {
							noVip.setVisibility(View.GONE);
							ok.setVisibility(View.VISIBLE);
						}
						// Starting an activity from the application context needs
						// FLAG_ACTIVITY_NEW_TASK.
						joinV.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								wm.removeView(giftView);
								wm.removeView(emptyView);
								mWakelock.release();
								kl.reenableKeyguard();
								Intent intent = new Intent(context,VCertificationActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						});
						close.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								wm.removeView(giftView);
								wm.removeView(emptyView);
								mWakelock.release();
								kl.reenableKeyguard();
							}
						});
						content.setText(gift.getContent());
						// The snag request sends the gift id under "gid". The wake lock and
						// keyguard stay held because a result panel follows. Success and exception
						// both re-add the backdrop with the result panel; on exception the check
						// button is hidden and the image is replaced.
						ok.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("gid", gift.getId());
								new SnagGiftTask(context) {
									@Override
									protected void onException(ErrorCode ec) {
										super.onException(ec);
										resultView.findViewById(R.id.btnCheck).setVisibility(View.GONE);
										 ((ImageView)resultView.findViewById(R.id.imgStatus)).setImageResource(R.drawable.xydlb_4);
										wm.addView(emptyView,emptyLayoutParams);
										wm.addView(resultView,wmParams);
									}

									@Override
									protected void onSucceed(TaskResult<Void> result) {
										super.onSucceed(result);
										wm.addView(emptyView,emptyLayoutParams);
										wm.addView(resultView,wmParams);
									}
								}.execute(params);
								// These removals run in the same click, right after execute. The
								// backdrop is therefore detached before a task callback re-adds
								// it, as long as the task reports back after this click returns.
								wm.removeView(giftView);
								wm.removeView(emptyView);
							}
						});
						// The backdrop is added first so that the gift panel stacks above it.
						wm.addView(emptyView, emptyLayoutParams);
						wm.addView(giftView, wmParams);
						
						// The check button opens the driver order history with action
						// "fromHandler", then ends the overlay.
						resultView.findViewById(R.id.btnCheck).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(context,
										DriverHistoryOrderListTabActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction("fromHandler");
								context.startActivity(intent);
								wm.removeView(resultView);
								wm.removeView(emptyView);
								mWakelock.release();
								kl.reenableKeyguard();
							}
						});
						
						resultView.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								wm.removeView(resultView);
								wm.removeView(emptyView);
								mWakelock.release();
								kl.reenableKeyguard();
							}
						});
						
						// count down until the gift can be snagged
						new CountDownTimer((gift.getDelay()+1) * 1000, 1000) {
							// With a delay of 5 the timer runs 6000 ms. Each tick shows the whole
							// seconds left, truncated, so 4500 ms reads as 4.
							@Override
							public void onTick(long millisUntilFinished) {
								String newMessageInfo = "距离开抢还剩<font color='red'><b>%d</b></font>秒";
								ok.setText(Html
										.fromHtml(String.format(newMessageInfo,
												(int) (millisUntilFinished / 1000))));
								// Disabling the button on every tick keeps it unusable until
								// onFinish.
								ok.setEnabled(false);
							}

							@Override
							public void onFinish() {
								// Re-enabling the button here is the only way the snag button
								// becomes usable.
								ok.setEnabled(true);
								ok.setText("开抢");
							}
						}.start();
					}
				}
			}
		}.execute();

	}
}
