/*
 * Acts as the home menu, where the user switches role between passenger and driver or opens the
 * message, settings, certification, recommend and nearby screens. On creation it syncs feedback
 * and starts error reporting and update checks. When launched with the "JPushReceiver" action, it
 * logs in again with the stored credentials and then refreshes the tip counts. A role switch first
 * runs ChangeUserTypeTask; on success it saves the user type, sets push tags and opens the
 * matching main screen. Pressing back twice within two seconds shuts down connections, alarms and
 * the map manager, and then kills the process.
 */
package com.dalredex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mapapi.BMapManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Car;
import com.dalredex.bean.LoginUser;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.UnReadMsgCount;
import com.dalredex.bean.User;
import com.dalredex.broadcast.CheckHeartBeatReceiver;
import com.dalredex.broadcast.SendHeartBeatReceiver;
import com.dalredex.dao.LoginUserDao;
import com.dalredex.dao.UnReadMsgCountDao;
import com.dalredex.socket.ClientConnection;
import com.dalredex.task.ChangeUserTypeTask;
import com.dalredex.task.GenericTask;
import com.dalredex.task.LoginTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.AlarmManagerUtil;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class ChooseUserTypeActivity extends BaseActivity {
	public static final String TAG = "ChooseUserTypeActivity";
	/**
	 * A static handle to the latest instance, used as the Context inside task callbacks, where
	 * "this" would refer to the task.
	 */
	public static ChooseUserTypeActivity activity = null;
	@ViewInject(id = R.id.rlPassenger)
	RelativeLayout mPassengerRelativeLayout;
	@ViewInject(id = R.id.tvPassengerTip)
	TextView mPassengerTipTextView;
	@ViewInject(id = R.id.rlDriver)
	RelativeLayout mDriverRelativeLayout;
	@ViewInject(id = R.id.tvDriverTip)
	TextView mDriverTipTextView;
	@ViewInject(id = R.id.rlMessage)
	RelativeLayout mMessageRelativeLayout;
	@ViewInject(id = R.id.tvMessageTip)
	TextView mMessageTipTextView;
	@ViewInject(id = R.id.rlSetting)
	RelativeLayout mSettingRelativeLayout;
	@ViewInject(id = R.id.rlCertification)
	RelativeLayout mCertificationRelativeLayout;
	@ViewInject(id = R.id.rlRecommend)
	RelativeLayout mRecommendRelativeLayout;
	@ViewInject(id = R.id.rlNearly)
	RelativeLayout mNearlyRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that the static handle is ready for any code the base
		// class's onCreate runs.
		activity = ChooseUserTypeActivity.this;
		FeedbackAgent agent = new FeedbackAgent(activity);
		agent.sync();

		super.onCreate(savedInstanceState);

		// 启动错误分析
		MobclickAgent.onError(this);
		// 启动自动更新模块
		UmengUpdateAgent.update(this);
		// 不限于WIFI环境下更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// 应答自动更新
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			// Every update status falls through to the default branch, so nothing is done with the
			// result.
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				default:
					break;
				}
			}
		});
		String action = getIntent().getAction();
		if (StringUtils.isNotBlank(action)) {
			// Only the "JPushReceiver" action triggers the re-login; any other action, or none,
			// skips it.
			if (action.equals("JPushReceiver")) {
				final LoginUser loginUser = LoginUserDao.getInstance().getLoginUser();
				final Map<String, Object> params = new HashMap<String, Object>();
				params.put("username", loginUser.getUsername());
				params.put("password", loginUser.getPassword());
				// Login runs only when both the stored username and password are non-blank. The
				// params map is filled before this check but is used only inside it.
				if (StringUtils.isNotBlank(loginUser.getUsername()) && StringUtils.isNotBlank(loginUser.getPassword())) {
					// The task is created on the UI thread of whichever activity ActivitiesManager
					// reports as current, and that activity is its context.
					ActivitiesManager.getActivityManager().currentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new LoginTask(ActivitiesManager.getActivityManager().currentActivity()) {
								@Override
								protected void onSucceed(TaskResult<User> result) {
									super.onSucceed(result);
									// After a successful login, the tips are refreshed from the
									// first UnReadMsgCount row, in the same way as in setupView.
									List<UnReadMsgCount> unReadMsgCounts = UnReadMsgCountDao.getInstance().getAllUnReadMsgCounts();
									if (unReadMsgCounts.size() > 0) {
										UnReadMsgCount unReadMsgCount = unReadMsgCounts.get(0);
										int n1 = unReadMsgCount.getN1();
										if (n1 > 0) {
											mPassengerTipTextView.setVisibility(View.VISIBLE);
											mPassengerTipTextView.setText(String.valueOf(n1));
										}
										int n2 = unReadMsgCount.getN2();
										if (n2 > 0) {
											mDriverTipTextView.setVisibility(View.VISIBLE);
											mDriverTipTextView.setText(String.valueOf(n2));
										}
										int n3 = unReadMsgCount.getN3();
										if (n3 > 0) {
											mMessageTipTextView.setVisibility(View.VISIBLE);
										}
									}
								}
							}.execute(params);
						}

					});
				}
			}
		}
	}

	/**
	 * Shows the message tip with the text "new", whereas the count logic only makes it visible
	 * without setting any text.
	 */
	public void upDataView() {
		mMessageTipTextView.setVisibility(View.VISIBLE);
		mMessageTipTextView.setText("new");
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.choose;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setupView() {
		// The header's left button is hidden before the base setup runs.
		findViewById(R.id.imgBtnHeaderLeft).setVisibility(View.GONE);
		super.setupView();
		List<UnReadMsgCount> unReadMsgCounts = UnReadMsgCountDao.getInstance().getAllUnReadMsgCounts();
		// Only the first row is read. With an empty table, every tip keeps its layout default. A
		// value is shown only when it is above zero; for example, n1 = 3 shows "3" on the
		// passenger tip, while n1 = 0 leaves it unchanged.
		if (unReadMsgCounts.size() > 0) {
			UnReadMsgCount unReadMsgCount = unReadMsgCounts.get(0);
			int n1 = unReadMsgCount.getN1();
			if (n1 > 0) {
				mPassengerTipTextView.setVisibility(View.VISIBLE);
				mPassengerTipTextView.setText(String.valueOf(n1));
			}
			int n2 = unReadMsgCount.getN2();
			if (n2 > 0) {
				mDriverTipTextView.setVisibility(View.VISIBLE);
				mDriverTipTextView.setText(String.valueOf(n2));
			}
			int n3 = unReadMsgCount.getN3();
			if (n3 > 0) {
				mMessageTipTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void registerListeners() {
		super.registerListeners();
		mPassengerRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before anything is sent; when offline, only a toast
				// appears and the role stays as it was.
				if (ConnectionUtils.isConnected()) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The passenger button sends role 1, and the driver button below sends role 2.
					params.put(DalreDexConstants.PARAM_ROLE, 1);
					new ChangeUserTypeTask(activity) {
						@Override
						protected void onSucceed(TaskResult<Car> result) {
							super.onSucceed(result);
							// These steps run only after the server accepts the change: save
							// "Passenger", open PassengerMainActivity, reset RideInfo, show a
							// toast, set the tags {passenger, android}, then finish.
							SharedPreferencesUtil.saveUserType(GenericTask.activity, "Passenger");
							startActivity(new Intent(ChooseUserTypeActivity.activity, PassengerMainActivity.class));
							overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
							TempBeanHolder.setRideInfo(new RideInfo());
							Toast.makeText(ChooseUserTypeActivity.activity, "已切换为乘客", Toast.LENGTH_LONG).show();
							Set<String> tags = new HashSet<String>();
							tags.add("passenger");
							tags.add("android");
							JPushInterface.setTags(ChooseUserTypeActivity.activity, tags, new TagAliasCallback() {
								@Override
								public void gotResult(int code, String alias, Set<String> tags) {
								}
							});
							finish();

						}
					}.execute(params);
				} else {
					Toast.makeText(activity, "网络连接无效，请检测网络设置", Toast.LENGTH_LONG).show();
				}
			}
		});
		mDriverRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConnectionUtils.isConnected()) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(DalreDexConstants.PARAM_ROLE, 2);
					new ChangeUserTypeTask(activity) {
						@Override
						protected void onSucceed(TaskResult<Car> result) {
							super.onSucceed(result);

							Set<String> tags = new HashSet<String>();
							tags.add("driver");
							tags.add("android");
							// The location broadcast is sent before the user type is saved and
							// before the next screen is chosen.
							AlarmManagerUtil.sendLocationBroadcast(ChooseUserTypeActivity.activity);

							JPushInterface.setTags(ChooseUserTypeActivity.activity, tags, new TagAliasCallback() {
								@Override
								public void gotResult(int code, String alias, Set<String> tags) {
								}
							});
							SharedPreferencesUtil.saveUserType(GenericTask.activity, "Driver");
							// The returned car decides where to go next. If class, color and
							// number are all non-blank, DriverMainActivity opens. Otherwise, or if
							// car is null, CompleteDriverInfoActivity opens with the action
							// "ChooseUserTypeActivity"; for example, a car with a blank color goes
							// to the completion screen.
							Car car = result.getResult();
							Intent intent = new Intent(ChooseUserTypeActivity.activity, CompleteDriverInfoActivity.class);
							intent.setAction("ChooseUserTypeActivity");
							if (car != null) {

								if (!StringUtils.isBlank(car.getClazz()) && !StringUtils.isBlank(car.getColor()) && !StringUtils.isBlank(car.getNum())) {
									startActivity(new Intent(ChooseUserTypeActivity.activity, DriverMainActivity.class));
								} else {
									startActivity(intent);
								}
								overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
							} else {
								startActivity(intent);
								overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
							}
							finish();
						}
					}.execute(params);
				} else {
					Toast.makeText(activity, "网络连接无效，请检测网络设置", Toast.LENGTH_LONG).show();
				}
			}
		});
		mMessageRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MessageActivity.class);
				intent.setAction("ChooseUserTypeActivity");
				startActivity(intent);
				// The n3 count is set to 0 as the message screen opens, so the message tip stays
				// hidden the next time setupView runs, unless new counts arrive.
				UnReadMsgCountDao.getInstance().updateUnreadCount("n3", 0);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		});
		// The settings, recommend and nearby screens keep this menu on the stack, while the
		// message and certification screens finish it.
		mSettingRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SettingActivity.class);
				intent.setAction("ChooseUserTypeActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		mCertificationRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, VCertificationActivity.class);
				intent.setAction("ChooseUserTypeActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		});
		mRecommendRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, RecommendTabActivity.class);
				intent.setAction("ChooseUserTypeActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		mNearlyRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, NearlyFriendListActivity.class);
				intent.setAction("ChooseUserTypeActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The saved user type is cleared to an empty string every time this menu comes to the
		// front, until a role switch saves it again.
		SharedPreferencesUtil.saveUserType(activity, "");
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.choose_user_type;
	}

	/**
	 * On the first back press, isExit becomes true and a timer thread resets it after 2000 ms. A
	 * second press inside that window exits. For example, presses at 0 s and 1.5 s exit, but a
	 * second press at 2.5 s only shows the toast again.
	 */
	private boolean isExit = false;
	Timer tExit = new Timer();
	TimerTask task;

	@Override
	public void onBackPressed() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			task = new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			};
			tExit.schedule(task, 2000);
		} else {
			// Teardown runs in order: mark the user logged out, close the socket, cancel both
			// heartbeat alarms, stop and destroy the map manager, and pop every activity. Killing
			// the process comes last so that all earlier steps run.
			DalreDexApplication.setLogin(false);
			ClientConnection.close();
			Context context = DalreDexApplication.getContext();
			CheckHeartBeatReceiver.cancelCheckHeartBroadcast(context);
			SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);
			BMapManager manager = DalreDexApplication.mBMapManager;
			manager.stop();
			manager.destroy();
			// 退出应用时需要反初始化BMapManager
			ActivitiesManager.getActivityManager().popAllActivity();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
}
