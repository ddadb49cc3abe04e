/*
 * Shows a driver's list of ride requests in one of two modes, chosen by the launching intent's
 * action: "airing" lists nearby requests fetched without a route, and any other action lists
 * requests for the Route passed as the "route" extra. Pull-to-refresh and load-more trigger paged
 * background fetches of ten rows. Their success callbacks read the shared isRefresh, isLoadMore
 * and isPause flags to decide whether the adapter is cleared before new rows are appended. A
 * header button switches airing on the server and copies the result into the logged-in user's
 * current flag. addData and updateOrderStatus are public and reachable through the static activity
 * field.
 */
package com.dalredex.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.adapter.StartOffListAdapter;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.Route;
import com.dalredex.bean.User;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.dao.RideInfoDao;
import com.dalredex.dao.UserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.GetDoufengRequestListTask;
import com.dalredex.task.GetRideRequestListTask;
import com.dalredex.task.SetAiringModelTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.TtsUtil;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class StartOffActivity extends BaseActivity implements
		XListView.IXListViewListener {
	protected static final String TAG = "StartOffActivity";
	/**
	 * Assigned in onCreate to the newest instance. It is also the Context given to tasks, dialogs,
	 * the adapter and notifications.
	 */
	public static StartOffActivity activity;

	@ViewInject(id = R.id.lvRideRequest)
	private XListView mRideRequestListView;

	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLeftButton;

	@ViewInject(id = R.id.btnDouFeng)
	Button mDouFengButton;

	@ViewInject(id = R.id.tvRouteTip)
	TextView mRouteTipTextView;

	private StartOffListAdapter mAdapter;
	/**
	 * Static, so addData on any instance matches against the route from the most recent onCreate;
	 * null when the intent had no "route" extra.
	 */
	private static Route mRoute;
	/**
	 * Holds the intent action, or stays empty when the action is blank, so the equals checks never
	 * see null.
	 */
	private String mAction = "";// 兜风模式和线路模式
	/**
	 * 1-based page sent as PARAM_PAGE; reset to 1 by onRefresh and by each route-mode resume,
	 * incremented by onLoadMore.
	 */
	private int pageCount = 1;
	/**
	 * True only between onCreate and the first onResume, which is what lets airing mode set
	 * isPause once.
	 */
	private boolean isFirst = false;
	private boolean isPause = false;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private String mRefreshTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity and mAction are assigned before the superclass onCreate runs, and setupView
		// reads both.
		activity = this;
		mRoute = (Route) getIntent().getSerializableExtra("route");
		String action = getIntent().getAction();
		if (StringUtils.isNotBlank(action)) {
			mAction = action;
		}
		super.onCreate(savedInstanceState);
		// Makes the first onResume set isPause, so the first airing fetch clears the rows
		// setupView loaded from storage before appending.
		isFirst = true;
		if (mAction.equals("airing")) {
			// Airing mode fetches page 1 once here; route mode fetches from onResume instead.
			getDouFengListTask();
		}
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.startOff;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.start_off;
	}

	@Override
	protected void setupView() {
		super.setupView();
		mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
		mRideRequestListView.setPullLoadEnable(true);
		mRideRequestListView.setXListViewListener(this);
		mRideRequestListView.setRefreshTime(mRefreshTime);
		if (mAction.equals("airing")) {// 兜风模式
			mDouFengButton.setVisibility(View.VISIBLE);
			// The adapter is seeded from locally stored RideInfo rows, or from an empty list when
			// the DAO returns null.
			if (mAdapter == null) {
				List<RideInfo> rideinfos = RideInfoDao.getInstance()
						.getAllRideInfo();
				if (rideinfos != null) {
					mAdapter = new StartOffListAdapter(activity, rideinfos);
				} else {
					mAdapter = new StartOffListAdapter(activity,
							new ArrayList<RideInfo>());
				}
			}
			User user = UserDao.getInstance().getLoginUser();
			// current 0 means airing is off, so the button offers to turn it on; any other value
			// makes it offer to turn airing off.
			if (user.getCurrent() == 0) {
				mDouFengButton.setText("    开启兜兜风    ");
				mDouFengButton
						.setBackgroundResource(R.drawable.button_open_doufeng_bg);
			} else {
				mDouFengButton.setText("    关闭兜兜风    ");
				mDouFengButton
						.setBackgroundResource(R.drawable.button_close_doufeng_bg);
			}
			// The footer stays hidden until a fetch returns a full page.
			mRideRequestListView.isHideFooter(true);
			mRideRequestListView.setAdapter(mAdapter);
			// Marks the driver model as airing; the back key and the header button write "normal"
			// again.
			SharedPreferencesUtil.putString("driverModel", "airing");
			mRouteTipTextView.setText("兜兜风，随时可以收到附近的求搭车请求");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(DalreDexConstants.PARAM_MODE, 2);
			map.put(DalreDexConstants.PARAM_LAT, SharedPreferencesUtil.getString(
					DalreDexConstants.PARAM_LAT, "29.876"));
			map.put(DalreDexConstants.PARAM_LON, SharedPreferencesUtil.getString(
					DalreDexConstants.PARAM_LON, "121.560634"));

		} else {
			// 普通模式
			mDouFengButton.setVisibility(View.GONE);
			// Route mode always starts from a fresh empty adapter; its rows come from the fetch
			// started in onResume.
			mAdapter = new StartOffListAdapter(activity,
					new ArrayList<RideInfo>());
			mRideRequestListView.setAdapter(mAdapter);
			mAdapter.clear();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume in route mode, so the next successful fetch clears the list before
		// appending. Each return therefore reloads from page 1. Airing mode reloads nothing on a
		// return, so there only its first load replaces the stored rows.
		if (isFirst || !mAction.equals("airing")) {
			isPause = true;// 标示从其他Activity返回的
		}
		// 普通模式
		if (isPause && !mAction.equals("airing")) {
			if (mRoute != null) {
				mRouteTipTextView.setText(String.format("%s>>%s",
						mRoute.getStartPlace(), mRoute.getEndPlace()));
				// Each route-mode resume resets paging and empties the list before fetching page 1
				// again.
				pageCount = 1;
				mAdapter.clear();
				createTask();

			}
		}
		isFirst = false;
	}

	/**
	 * Fetches one page of 10 requests for mRoute's id and does nothing when there is no route. On
	 * success a refresh stamps the time and clears the list, a pending isPause clears it too, and
	 * then the page is appended.
	 */
	private void createTask() {
		if (mRoute != null) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(DalreDexConstants.PARAM_COUNT, 10);
			paramMap.put(DalreDexConstants.PARAM_PAGE, pageCount);
			paramMap.put(DalreDexConstants.PARAM_ID, mRoute.getId());
			new GetRideRequestListTask(activity) {
				@Override
				protected boolean isShowProgressDialog() {
					return false;
				}

				@Override
				protected void onSucceed(TaskResult<List<RideInfo>> rt) {
					super.onSucceed(rt);
					// The list is cleared only inside the success callback, so rows stay visible
					// while the refresh is in flight.
					if (isRefresh) {
						mRefreshTime = DalreDexConstants.DF_MM_dd_HH
								.format(new Date());
						mRideRequestListView.setRefreshTime(mRefreshTime);
						mRideRequestListView.stopRefresh();
						mAdapter.clear();
						isRefresh = false;
					}
					if (isLoadMore) {
						mRideRequestListView.stopLoadMore();
					}
					try {
						if (isPause) {
							isPause = false;
							mAdapter.clear();
						}
						List<RideInfo> rideInfos = rt.getResult();
						if (rideInfos.isEmpty()) {
							mRideRequestListView.isHideFooter(true);
						} else {
							mRideRequestListView.isHideFooter(false);
						}
						mAdapter.append(rideInfos);

						mAdapter.notifyDataSetChanged();
						// A full page keeps the footer for another load. For example, 10 rows show
						// the footer, while 0 to 9 rows hide it, and then onLoadMore in route mode
						// does nothing.
						if (rideInfos.size() < 10) {
							mRideRequestListView.isHideFooter(true);
						} else {
							mRideRequestListView.isHideFooter(false);
						}
					} catch (Exception e) {
						LogUtil.e("GenericTask", e.toString());
					}
				}
			}.execute(paramMap);
		}
	}

	/**
	 * Uses the same page flow as createTask but sends no route id. onLoadMore in airing mode calls
	 * it whether or not the footer is shown.
	 */
	private void getDouFengListTask() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(DalreDexConstants.PARAM_COUNT, 10);
		paramMap.put(DalreDexConstants.PARAM_PAGE, pageCount);
		GetDoufengRequestListTask getDouFengRideRequestListTask = new GetDoufengRequestListTask(
				activity) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}

			@Override
			protected void onSucceed(TaskResult<List<RideInfo>> rt) {
				super.onSucceed(rt);
				if (isRefresh) {
					mRefreshTime = DalreDexConstants.DF_MM_dd_HH
							.format(new Date());
					mRideRequestListView.setRefreshTime(mRefreshTime);
					mRideRequestListView.stopRefresh();
					mAdapter.clear();
					isRefresh = false;
				}
				if (isLoadMore) {
					mRideRequestListView.stopLoadMore();
				}
				try {
					if (isPause) {
						isPause = false;
						mAdapter.clear();
					}
					List<RideInfo> doufengInfos = rt.getResult();
					if (doufengInfos.isEmpty()) {
						mRideRequestListView.isHideFooter(true);
					} else {
						mRideRequestListView.isHideFooter(false);
					}
					mAdapter.append(doufengInfos);
					mAdapter.notifyDataSetChanged();
					if (doufengInfos.size() < 10) {
						mRideRequestListView.isHideFooter(true);
					} else {
						mRideRequestListView.isHideFooter(false);
					}
				} catch (Exception e) {
					LogUtil.e("GenericTask", e.toString());
				}
			}
		};
		getDouFengRideRequestListTask.execute(paramMap);
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		mDouFengButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final UserDao userDao = UserDao.getInstance();
				User user = userDao.getLoginUser();
				// Both branches clear the stored rows and send the same empty parameter map; the
				// local current flag changes only in onSucceed.
				if (user.getCurrent() == 0) {// 当前是普通模式
					// Stored rows are cleared before the request, so they are gone even if the
					// request fails.
					RideInfoDao.getInstance().clearData();
					Map<String, Object> paramMap = new HashMap<String, Object>();
					new SetAiringModelTask(activity) {
						@Override
						protected boolean isShowProgressDialog() {
							return false;
						}

						@Override
						protected void onException(ErrorCode errorCode) {
							super.onException(errorCode);
							// Only NO_PERMISSION gets the membership dialog; other error codes are
							// left to the superclass handler.
							if (errorCode.getCode().equals(
									ErrorCode.NO_PERMISSION.getCode())) {
								final AlertDialog alertDialog = new AlertDialog.Builder(
										activity).create();
								View view = LinearLayout.inflate(activity,
										R.layout.default_tip_bg, null);
								TextView tipTextView = (TextView) view
										.findViewById(R.id.tvTip);
								tipTextView.setText("您还不是V车主联盟会员，暂时无法使用此功能");
								Button joinButton = (Button) view
										.findViewById(R.id.btnCheck);
								joinButton.setText("加入V联盟");
								joinButton
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												// Opens the certification screen tagged with the
												// action "StartOffActivity", and then closes the
												// dialog.
												Intent intent = new Intent(
														activity,
														VCertificationActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.setAction("StartOffActivity");
												startActivity(intent);
												overridePendingTransition(
														R.anim.zoom_enter,
														R.anim.zoom_exit);
												if (alertDialog.isShowing()) {
													alertDialog.dismiss();
												}
											}
										});
								Button cancelButton = (Button) view
										.findViewById(R.id.btnCancel);
								cancelButton.setText("取消");
								cancelButton
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												if (alertDialog.isShowing()) {
													alertDialog.dismiss();
												}
											}
										});
								alertDialog.setView(view);
								// The dialog can be closed only by one of its two buttons.
								alertDialog.setCanceledOnTouchOutside(false);
								// Any exception from show is logged instead of propagating.
								try {
									alertDialog.show();
								} catch (Exception e) {
									LogUtil.e("GenericTask", e.toString());
								}
							}
						}

						@Override
						protected void onSucceed(TaskResult<String> rt) {
							super.onSucceed(rt);
							mDouFengButton.setText("    关闭兜兜风    ");
							final AlertDialog mAlertDialog = new AlertDialog.Builder(
									activity).create();
							mAlertDialog.setMessage("兜兜风模式已开启");
							mAlertDialog.setTitle("提示");
							mAlertDialog.setButton("关闭",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mAlertDialog.dismiss();
										}
									});
							mAlertDialog.show();
							mDouFengButton
									.setBackgroundResource(R.drawable.button_close_doufeng_bg);
							// current is set to 1 only after the server call succeeds, matching
							// the check setupView makes on the next launch.
							userDao.updateCurrent(1);
						}
					}.execute(paramMap);

				} else {// 当前是兜兜风模式
					RideInfoDao.getInstance().clearData();
					Map<String, Object> paramMap = new HashMap<String, Object>();
					new SetAiringModelTask(activity) {
						@Override
						protected boolean isShowProgressDialog() {
							return false;

						}

						@Override
						protected void onException(ErrorCode errorCode) {
							super.onException(errorCode);
							if (errorCode.getCode().equals(
									ErrorCode.NO_PERMISSION.getCode())) {
								final AlertDialog alertDialog = new AlertDialog.Builder(
										activity).create();
								View view = LinearLayout.inflate(activity,
										R.layout.default_tip_bg, null);
								TextView tipTextView = (TextView) view
										.findViewById(R.id.tvTip);
								tipTextView.setText("您还不是V车主联盟会员，暂时无法使用此功能");
								Button joinButton = (Button) view
										.findViewById(R.id.btnCheck);
								joinButton.setText("加入V联盟");
								joinButton
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												Intent intent = new Intent(
														activity,
														VCertificationActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.setAction("StartOffActivity");
												startActivity(intent);
												overridePendingTransition(
														R.anim.zoom_enter,
														R.anim.zoom_exit);
												if (alertDialog.isShowing()) {
													alertDialog.dismiss();
												}
											}
										});
								Button cancelButton = (Button) view
										.findViewById(R.id.btnCancel);
								cancelButton.setText("取消");
								cancelButton
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												if (alertDialog.isShowing()) {
													alertDialog.dismiss();
												}
											}
										});
								alertDialog.setView(view);
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.show();
							}
						}

						@Override
						protected void onSucceed(TaskResult<String> rt) {
							super.onSucceed(rt);
							final AlertDialog mAlertDialog = new AlertDialog.Builder(
									activity).create();
							mAlertDialog.setMessage("兜兜风已关闭");
							mAlertDialog.setTitle("提示");
							mAlertDialog.setButton("关闭",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mAlertDialog.dismiss();
										}
									});
							mAlertDialog.show();
							mDouFengButton.setText("    开启兜兜风    ");
							mDouFengButton
									.setBackgroundResource(R.drawable.button_open_doufeng_bg);
							// current goes back to 0, so the next launch shows the button that
							// turns airing on.
							userDao.updateCurrent(0);
						}
					}.execute(paramMap);

				}

			}
		});

		// Behaves like onBackPressed: in airing mode it resets driverModel and clears stored rows,
		// then both modes empty the adapter and finish.
		mHeaderLeftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mAction.equals("airing")) {// 兜风模式
					if (mAction.equals("airing")) {
						SharedPreferencesUtil.putString("driverModel",
								"normal");
					}
					RideInfoDao.getInstance().clearData();// 当退出兜风模式时清空数据
				}
				mAdapter.clear();
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);// 打开动画
				finish();
			}
		});
	}

	/**
	 * Sets the status ordinal on every row whose rid equals id. With no match nothing changes, but
	 * the list is still redrawn. An exception, such as from an unset adapter, is logged.
	 */
	public void updateOrderStatus(long id, RideInfo.Status status) {
		try {
			List<RideInfo> rideinfos = mAdapter.getList();
			for (RideInfo rideinfo : rideinfos) {
				if (id == rideinfo.getRid()) {
					rideinfo.setStatus(status.ordinal());
				}
			}
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
	}

	/**
	 * 将新的求搭车信息加入列表，线路不符合时显示通知
	 * 
	 * @param rideinfo
	 */
	public void addData(RideInfo rideinfo) {
		// Rows with the same rid are removed first, so a repeated request replaces its old row
		// rather than duplicating it; accepted rows go to the top.
		LogUtil.i(TAG, "addData called");
		boolean routeNotMatched = false;
		if (mAdapter != null) {
			List<RideInfo> rideinfos = mAdapter.getList();
			Iterator<RideInfo> iterator = rideinfos.iterator();
			while (iterator.hasNext()) {
				RideInfo info = iterator.next();
				if (rideinfo.getRid() == info.getRid()) {
					iterator.remove();
				}
			}
			if (mRoute != null) {// 线路模式，更新线路
				String routes = rideinfo.getRoutes();
				// routes is a comma-separated list of route ids. split returns an empty array only
				// when the string holds nothing but commas, for example ",". In that case the else
				// branch compares the whole string and fails.
				String[] routeArray = routes.split(",");
				if (routeArray.length > 0) {
					for (int i = 0; i < routeArray.length; i++) {
						String route = routeArray[i];
						// An id of "0" ends the scan and keeps the outcome of earlier entries.
						// With route 7, "5,0" marks the request unmatched and posts a
						// notification. "0,7" stops at once, so the row is neither shown nor
						// notified.
						if (route.equals("0")) {
							break;
						}
						// With route 7, "3,7" first sets unmatched on 3 and then matches on 7. The
						// row is inserted, the voice plays and the flag is reset.
						boolean isEquils = route.equals(String.valueOf(mRoute
								.getId()));
						if (isEquils) {
							rideinfos.add(0, rideinfo);
							playVoice(rideinfo);// 播放语音
							routeNotMatched = false;
							break;
						} else {
							routeNotMatched = true;
						}
					}
				} else {
					if (routes.equals(String.valueOf(mRoute.getId()))) {
						rideinfos.add(0, rideinfo);
						routeNotMatched = false;
						playVoice(rideinfo);// 播放语音
					} else {
						routeNotMatched = true;
					}

				}

			} else {// 兜风模式，直接显示
				// Without a route every incoming request is shown and spoken.
				rideinfos.add(0, rideinfo);
				routeNotMatched = false;
				playVoice(rideinfo);// 播放语音
			}
			// The fixed id 1001 means each new unmatched request replaces the previous
			// notification. Tapping it opens DriverMainActivity with the action
			// "fromNotification".
			if (routeNotMatched) {// 线路不符合时，显示通知
				Intent notifyIntent = new Intent(activity,
						DriverMainActivity.class);
				notifyIntent.setAction("fromNotification");
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent appIntent = PendingIntent.getActivity(activity,
						0, notifyIntent, 0);
				Notification notification = new Notification();
				notification.icon = R.drawable.logo_vp;
				String content = rideinfo.getStartPlace() + "->"
						+ rideinfo.getEndPlace();
				notification.tickerText = content;
				notification.setLatestEventInfo(activity, "求搭:", content,
						appIntent);
				NotificationManager myNotiManager = (NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				myNotiManager
						.notify(1001, notification);
			}
			// Also redraws when a duplicate was only removed and not re-added.
			mAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * 播放语音
	 * 
	 * @param rideinfo
	 */
	private static void playVoice(RideInfo rideinfo) {
		// Builds a spoken sentence from the start and end places, passenger count and per-person
		// fare.
		StringBuffer sb = new StringBuffer("从");
		sb.append(rideinfo.getStartPlace())
				.append("到")
				.append(rideinfo.getEndPlace())
				.append("  共")
				.append(rideinfo.getPersons())
				.append("人  每人")
				.append(rideinfo.getMoney()).append("元");
		try {
			// Blocks the calling thread for 200 ms even when voice is disabled in the app config.
			Thread.sleep(200);// 播放语音前先等等
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Speaks only when the app config enables voice playback.
		if (AppConfigDao.getAppConfig().isPlayVoice()) {
			TtsUtil.getInstance().startPlay(sb.toString());
		}
	}

	@Override
	public void onBackPressed() {
		// In airing mode, leaving clears stored rows and switches driverModel back to "normal".
		if (mAction.equals("airing")) {// 兜风模式
			RideInfoDao.getInstance().clearData();
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(DalreDexConstants.PARAM_MODE, 1);
			paramMap.put(DalreDexConstants.PARAM_LAT, SharedPreferencesUtil
					.getString(DalreDexConstants.PARAM_LAT, "29.876"));
			paramMap.put(DalreDexConstants.PARAM_LON, SharedPreferencesUtil
					.getString(DalreDexConstants.PARAM_LON, "121.560634"));
			if (mAction.equals("airing")) {// 写入共享文件标志量
				SharedPreferencesUtil.putString("driverModel", "normal");
			}
		}
		// The adapter is emptied in both modes before the screen finishes.
		mAdapter.clear();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);// 关闭动画
		finish();
	}

	/**
	 * Resets to page 1 and flags a refresh; the success callback clears the old rows before
	 * appending the new page.
	 */
	@Override
	public void onRefresh() {
		if (mAction.equals("airing")) {// 兜风模式
			pageCount = 1;
			isRefresh = true;
			getDouFengListTask();
		} else {
			pageCount = 1;
			isRefresh = true;
			createTask();
		}
	}

	@Override
	public void onLoadMore() {
		if (mAction.equals("airing")) {// 兜风模式
			isLoadMore = true;
			pageCount++;
			getDouFengListTask();
		} else {
			if (mRideRequestListView.ismFooterIsShow()) {
				isLoadMore = true;
				pageCount++;
				createTask();
			}
		}
	}
}
