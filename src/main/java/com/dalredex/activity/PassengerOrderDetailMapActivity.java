/*
 * Shows one ride order to a passenger and hosts a chat with that ride's driver. onCreate starts a
 * ride-detail request keyed by the "rideInfoId" extra, and only its success path sets rideInfo,
 * the driver's uid (chatFriendId) and the chat history, then calls initView. initView fills the
 * order panel, picks a distance or description status line, and places the car, start/end and
 * location overlays on the Baidu MapView. Text messages go out Base64-encoded through
 * MessageSendTask. Voice messages are recorded with SoundMeter while the hold-to-talk button is
 * pressed, uploaded with FinalHttp, then announced as a type-3 message. Both kinds append to the
 * chatMessages list shared with mAdapter.
 */
package com.dalredex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalredex.R;
import com.dalredex.adapter.ChatMsgViewAdapter;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.ChatMessage;
import com.dalredex.bean.DriverInfo;
import com.dalredex.bean.Message;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.RideInfo.Status;
import com.dalredex.bean.User;
import com.dalredex.dao.ChatMessageDao;
import com.dalredex.dao.MessageDao;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;
import com.dalredex.location.MyLocationClient;
import com.dalredex.location.MyLocationListener;
import com.dalredex.location.MyOverlay;
import com.dalredex.parser.MessageParser;
import com.dalredex.task.GetRideInfoDetailTask;
import com.dalredex.task.MessageSendTask;
import com.dalredex.task.PassengerConfirmReceivedRideTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SDCardUtils;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.SoundMeter;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.widget.MultiDirectionSlidingDrawer;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passenger-side order screen; its overridden hooks provide the title, the layout, view setup and
 * listener registration to BaseActivity.
 */
public class PassengerOrderDetailMapActivity extends BaseActivity {

	private static String TAG = PassengerOrderDetailMapActivity.class
			.getSimpleName();
	/**
	 * Set to the newest instance in onCreate; the tasks, toasts, intents and overlays created
	 * later use it as their Context.
	 */
	public static PassengerOrderDetailMapActivity activity;

	private MyLocationListener myLocationListener;
	private LocationClient mLocationClient;
	private MyLocationOverlay myLocationOverlay;
	private LocationData mLocationData;

	private MapController mMapController;

	private RideInfo rideInfo;
	private PopupOverlay pop;// 弹出泡泡图层
	/**
	 * Set to true in onCreate; the location listener in setupView reads it on each fix.
	 */
	private boolean isFirst;// 判断是否是第一次定位
	/**
	 * Driver's uid, cast from the ride detail's long uid; it stays 0 until the detail request
	 * succeeds. It keys the saved chat history, names the message receiver and prefixes voice file
	 * names.
	 */
	public int chatFriendId;
	@ViewInject(id = R.id.imgV)
	ImageView mVImageView;

	@ViewInject(id = R.id.btnKeyBoard)
	ImageButton mKeyBoardImageButton;
	@ViewInject(id = R.id.tvCarType)
	TextView mCarTypeTextView;
	@ViewInject(id = R.id.btnVoice)
	ImageButton mVoiceImageButton;
	@ViewInject(id = R.id.btnListModel)
	Button mListModelButton;
	@ViewInject(id = R.id.btnSend)
	ImageButton mBtnSend;
	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLefButton;
	@ViewInject(id = R.id.imgBtnHeaderRight)
	ImageButton mHeaderRightButton;
	@ViewInject(id = R.id.etText)
	EditText mContentEditText;
	@ViewInject(id = R.id.btnCall)
	ImageButton mCallImageButton;
	@ViewInject(id = R.id.rlVoice)
	RelativeLayout mVoiceRelativeLayout;
	@ViewInject(id = R.id.svListModal)
	ScrollView mListModalScrollView;
	@ViewInject(id = R.id.btnShare)
	ImageButton mShareImageButton;
	@ViewInject(id = R.id.rlText)
	RelativeLayout mTextRelativeLayout;
	@ViewInject(id = R.id.imgHeader)
	ImageView mHeaderImageView;
	@ViewInject(id = R.id.tvNickName)
	TextView mNicknameTextView;
	@ViewInject(id = R.id.tvPlateNum)
	TextView mPlateNumTextView;
	@ViewInject(id = R.id.actStartPlace)
	TextView mStartPlaceTextView;
	@ViewInject(id = R.id.actEndPlace)
	TextView mEndPlaceTextView;
	@ViewInject(id = R.id.tvGoDate)
	TextView mGoDateTextView;
	@ViewInject(id = R.id.tvGoTime)
	TextView mGoTimeTextView;
	@ViewInject(id = R.id.tvGasFee)
	TextView mGasFeeTextView;
	@ViewInject(id = R.id.tvPerson)
	TextView mPersonTextView;
	@ViewInject(id = R.id.listview)
	ListView mListView;
	@ViewInject(id = R.id.mvRide)
	MapView mMapView;

	@ViewInject(id = R.id.tvStatus)
	TextView mStatusTextView;
	@ViewInject(id = R.id.drawer)
	MultiDirectionSlidingDrawer mMultiDirectionSlidingDrawer;
	@ViewInject(id = R.id.handle)
	ImageView mHandle;
	private SoundMeter mSensor;
	@ViewInject(id = R.id.imageView1)
	ImageView imageView;

	private View rcChat_popup;
	private LinearLayout del_re;
	private ImageView img1;
	/**
	 * True while the "too short" hint is showing, so the delayed loading-to-recording hint swap
	 * does not run over it.
	 */
	private boolean isShosrt = false;
	/**
	 * Wall-clock millis at press and release; their difference divided by 1000, truncated, is the
	 * voice length in seconds.
	 */
	private long startVoiceT, endVoiceT;
	/**
	 * File name of the recording in progress, reused to delete, locate and upload the file on
	 * release.
	 */
	private String voiceName;
	private LinearLayout voice_rcd_hint_loading, voice_rcd_hint_rcding,
			voice_rcd_hint_tooshort;
	/**
	 * onTouchEvent handles recording only while this is true; the voice button sets it and the
	 * keyboard button clears it.
	 */
	private boolean btn_vocie = false;// 是否点击了“按住说话”按钮
	/**
	 * 1 means idle, 2 means a recording has started; ACTION_DOWN starts recording only from 1, and
	 * ACTION_UP sends or discards only from 2.
	 */
	private int flag = 1;// 录音锁
	private Handler mHandler = new Handler();
	/**
	 * Milliseconds between amplitude reads by mPollTask, and the delay before the first read.
	 */
	private static final int POLL_INTERVAL = 300;

	private MKSearch mSearch;

	/**
	 * The same list is handed to mAdapter in setupView, so adding to it and calling
	 * notifyDataSetChanged shows a new row.
	 */
	private List<ChatMessage> chatMessages;
	private ChatMsgViewAdapter mAdapter;
	private TextView mBtnRcd;
	private String chatName;
	private String chatFace;
	/**
	 * True while the car-plate popup is on the map, so a tap on the map knows to hide it.
	 */
	private boolean isShowPop = false;

	@Override
	protected int getTitleResourceId() {
		return R.string.orderDetail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		isFirst = true;
		chatMessages = new ArrayList<ChatMessage>();
		super.onCreate(savedInstanceState);

		getDataTask();
		uid = UserDao.getInstance().getLoginUser().getUid();

	}

	private static int uid;

	/**
	 * Loads the saved history for chatFriendId into the adapter and reattaches it; a null result
	 * leaves the list as it was. It must run after chatFriendId is set, or it loads the history
	 * for uid 0.
	 */
	public void initData() {

		List<ChatMessage> entities = ChatMessageDao.getInstance()
				.getChatListByUid(chatFriendId);

		if (entities != null) {
			mAdapter.clear();
			mAdapter.addData(entities);
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches the ride detail; everything that depends on the ride (chat partner, confirmation,
	 * panel, share text) is chained inside onSucceed.
	 */
	private void getDataTask() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(DalreDexConstants.PARAM_ID, getIntent().getSerializableExtra(
				"rideInfoId"));
		GetRideInfoDetailTask getRideInfoDetailTask = new GetRideInfoDetailTask(
				activity) {
			protected void onSucceed(
					TaskResult<RideInfo> taskResult) {
				super.onSucceed(taskResult);
				rideInfo = taskResult.getResult();
				DriverInfo rideInfoDriverInfo = rideInfo.getDriverInfo();
				// Without driver info nothing below runs: no chat partner, no confirmation
				// request, no initView, so the panel stays unfilled.
				if (rideInfoDriverInfo != null) {
					chatName = rideInfoDriverInfo.getNickname();
					chatFriendId = (int) rideInfoDriverInfo.getUid();
					chatFace = rideInfoDriverInfo.getFace();
					initData();
					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put(DalreDexConstants.PARAM_ID, rideInfo.getRid());
					// Reports to the server that the passenger has opened the ride; its result is
					// not awaited or read here.
					PassengerConfirmReceivedRideTask passengerConfirmReceivedRideTask = new PassengerConfirmReceivedRideTask(
							context);
					passengerConfirmReceivedRideTask.execute(paramMap);

					initView();
					// The integer status indexes Status.values(), so the server's numbers must
					// follow the enum's declaration order; a value past the last constant throws
					// ArrayIndexOutOfBoundsException.
					RideInfo.Status status = RideInfo.Status.values()[rideInfo
							.getStatus()];
					// Closed orders share the arrival text, Execution and Sending share the plan
					// text filled with date, time, start and end; any other status leaves the
					// share content untouched.
					if (status.equals(RideInfo.Status.DriverClosed)
							|| status.equals(RideInfo.Status.PassengerClosed)) {
						DalreDexApplication
								.getUMengController()
								.setShareContent(
										String.format(
												"我已经安全到达目的地，拼车订单顺利完成，小伙伴们不用担心。下载微拼车app，或关注微信公众号\"微拼车\"，邂逅身边同路人，出行从此不再难！"));
					} else if (status.equals(RideInfo.Status.Execution)
							|| status.equals(RideInfo.Status.Sending)) {
						DalreDexApplication
								.getUMengController()
								.setShareContent(
										String.format(
												"我在\"微拼车\"上找到顺路车啦，计划 %s %s从%s前往%s。随时随地拼个车,朋友们只需关注微拼车的微拼公众号就能免费体验啦!",
												rideInfo.getGodate(),
												rideInfo.getGotime(),
												rideInfo.getStartPlace(),
												rideInfo.getEndPlace()));
					}
				}
			}

		};
		getRideInfoDetailTask.execute(paramMap);
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.passenger_order_detail_map;
	}

	@Override
	protected void setupView() {
		super.setupView();
		mAdapter = new ChatMsgViewAdapter(this, chatMessages);
		mHandle.setVisibility(View.GONE);
		mLocationClient = MyLocationClient.getInstance();
		mLocationClient.setAK("YOUR_BAIDU_MAP_AK");
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// 定位图层初始化
		mLocationData = new LocationData();
		// Starting position comes from the last saved latitude/longitude strings, with the given
		// defaults when none are saved; an unparsable value throws NumberFormatException here.
		mLocationData.latitude = Double.parseDouble(SharedPreferencesUtil
				.getString(DalreDexConstants.PARAM_LAT, "29.876"));
		mLocationData.longitude = Double.parseDouble(SharedPreferencesUtil
				.getString(DalreDexConstants.PARAM_LON, "121.560634"));
		mSearch = new MKSearch();
		// Held final so the driving-route callback can add its overlay to the same list that is
		// cleared here.
		final List<Overlay> overlays = mMapView.getOverlays();
		if (overlays != null) {
			overlays.clear();
		}
		// Search init, location options and map centring run inside doInBackground; any exception
		// there is only logged, leaving the map at its default centre.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					mSearch.init(DalreDexApplication.mBMapManager,
							new MKSearchListener() {
								@Override
								public void onGetPoiResult(MKPoiResult poiResult,
										int type, int error) {

								}

								@Override
								public void onGetTransitRouteResult(
										MKTransitRouteResult transitRouteResult, int error) {

								}

								@Override
								public void onGetSuggestionResult(
										MKSuggestionResult suggestionResult, int error) {

								}

								@Override
								public void onGetShareUrlResult(
										MKShareUrlResult shareUrlResult, int type,
										int error) {

								}

								@Override
								public void onGetPoiDetailSearchResult(
										int type, int error) {

								}

								@Override
								public void onGetDrivingRouteResult(
										MKDrivingRouteResult res, int error) {

									// Error 4, any other non-zero error and a null result all show
									// the same "no result" toast; only error 0 with a result draws
									// a route.
									if (error == 4)
										Toast.makeText(activity, "抱歉，未找到结果",
												Toast.LENGTH_SHORT).show();
									else if (error != 0 || res == null)
										Toast.makeText(activity, "抱歉，未找到结果",
												Toast.LENGTH_SHORT).show();
									else {
										RouteOverlay routeOverlay = new RouteOverlay(
												activity, mMapView);
										// Only the first route of the first plan is drawn, and the
										// map zooms to that route's span.
										MKRoute route = res.getPlan(0)
												.getRoute(0);

										routeOverlay.setData(route);
										overlays.add(routeOverlay);
										mMapView.getController().zoomToSpan(
												routeOverlay.getLatSpanE6(),
												routeOverlay.getLonSpanE6());
										mMapView.refresh();

									}
								}

								@Override
								public void onGetWalkingRouteResult(
										MKWalkingRouteResult walkingRouteResult, int error) {

								}

								@Override
								public void onGetBusDetailResult(
										MKBusLineResult busLineResult, int error) {

								}

								@Override
								public void onGetAddrResult(MKAddrInfo addrInfo,
										int error) {

								}
							});
					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true);// 打开gps
					option.setAddrType("all");// 返回的定位结果包含地址信息
					option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
					// With a 30000 ms scan span the client delivers a fix about every 30 seconds;
					// bd09ll coordinates match the microdegree GeoPoints built below.
					option.setScanSpan(30000);// 设置发起定位请求的间隔时间为30000ms
					option.disableCache(true);// 禁止启用缓存定位
					option.setPoiNumber(5); // 最多返回POI个数
					option.setPoiDistance(1000); // poi查询距离
					option.disableCache(true);
					option.setPoiExtraInfo(true);
					mLocationClient.setLocOption(option);
					mLocationClient.start();

					// 定位图层初始化
					myLocationOverlay.setData(mLocationData);
					// 设置监听器
					myLocationListener = new MyLocationListener(mMapView,
							myLocationOverlay, mLocationData) {
						// After the base listener handles the fix, the map is redrawn so the
						// location overlay shows the new position.
						public void onReceiveLocation(BDLocation location) {
							super.onReceiveLocation(location);
							if (!isFirst) {
								getDataTask();
								isFirst = false;
							}

							mMapView.refresh();
						}
					};

					mMapController = mMapView.getController();
					// 用给定的经纬度构造一个GeoPoint，设置成地图中心点
					GeoPoint point = new GeoPoint(
							(int) (mLocationData.latitude * 1e6),
							(int) (mLocationData.longitude * 1e6));
					mMapController.setCenter(point);// 设置地图中心点
					mMapController.setZoom(12);
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

			}
		}.execute();

	}

	/**
	 * Called only from the detail success path. The recording views are looked up first in every
	 * case, and the panel and map are filled only when rideInfo is non-null.
	 */
	private void initView() {
		mMultiDirectionSlidingDrawer.setVisibility(View.GONE);
		mBtnRcd = (TextView) findViewById(R.id.btnRecordVoice);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		img1 = (ImageView) findViewById(R.id.img1);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		mSensor = new SoundMeter();
		// Only warns when there is no SD card; returning false leaves the press unconsumed by this
		// listener.
		mBtnRcd.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!SDCardUtils.isSDCardAvailable()) {
					Toast toast = Toast.makeText(activity, "您的手机无SD卡，不能进行语音聊天",
							Toast.LENGTH_LONG);
					toast.show();
				}

				return false;
			}
		});
		if (rideInfo != null) {
			// Tapping the avatar opens UserInfoActivity with the driver's uid as "uid2".
			mHeaderImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							UserInfoActivity.class);
					intent.putExtra("uid2", rideInfo.getDriverInfo().getUid());
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter,
							R.anim.zoom_exit);
				}
			});

			DriverInfo rideInfoDriverInfo = rideInfo.getDriverInfo();
			mNicknameTextView.setText(rideInfoDriverInfo.getNickname());
			String num = rideInfoDriverInfo.getNum();
			mPlateNumTextView.setText(String.format("车牌:%s", num));
			mCarTypeTextView.setText(String.format("车型:%s",
					rideInfoDriverInfo.getClazz()));

			// The badge is shown only when getValidate() is exactly 1; any other value hides it.
			if (rideInfoDriverInfo.getValidate() == 1) {
				mVImageView.setVisibility(View.VISIBLE);
			} else {
				mVImageView.setVisibility(View.GONE);
			}
			if (rideInfoDriverInfo != null) {
				ImageLoader imageLoader = new ImageLoader(activity);
				String face = rideInfoDriverInfo.getFace();
				if (StringUtils.isNotBlank(face)) {
					User user = UserDao.getInstance().getLoginUser();
					// Avatar URL is host + face path + "?uid=<login uid>&sessionkey=<key>", e.g.
					// face "/f.jpg", uid 7, key "k" gives host + "/f.jpg?uid=7&sessionkey=k"; a
					// blank face skips loading.
					String url = DalreDexApplication.getContext()
							.getString(R.string.host).concat(face)
							.concat("?uid=")
							.concat(user.getUid() + "&sessionkey=")
							.concat(user.getSessionKey());
					imageLoader.DisplayImage(url, face, mHeaderImageView, false,
							false);
				}
			}
			mStartPlaceTextView.setText(rideInfo.getStartPlace());
			mEndPlaceTextView.setText(rideInfo.getEndPlace());
			mGoDateTextView.setText(rideInfo.getGodate());
			mGoTimeTextView.setText(rideInfo.getGotime());
			mGasFeeTextView.setText(rideInfo.getMoney() + "元");
			mPersonTextView.setText(String.valueOf(rideInfo.getPersons())
					.concat("人"));

			findViewById(R.id.imgRight).setVisibility(View.VISIBLE);

			// The right header button is shown unless the order is PassengerClosed;
			// PassengerDefault and DriverClosed hide it again further down.
			if (rideInfo.getStatus() != RideInfo.Status.PassengerClosed
					.ordinal()) {
				mHeaderRightButton.setVisibility(View.VISIBLE);
			}
			mHeaderRightButton.setImageDrawable(getResources().getDrawable(
					R.drawable.jspc));
			if (rideInfoDriverInfo != null) {
				Status status = RideInfo.Status.values()[rideInfo.getStatus()];

				if (status.equals(Status.Sending)
						|| status.equals(Status.Execution)) {
					// Distance is only worked out for Sending and Execution orders; all other
					// statuses show the server's description instead.
					double driverStartLat = rideInfoDriverInfo.getLatitude();
					double driverStartLong = rideInfoDriverInfo.getLongitude();
					// A coordinate that truncates to 0 microdegrees counts as missing, and the
					// fallback text is shown at size 18.
					if ((int) (driverStartLat * 1E6) == 0
							|| (int) (driverStartLong * 1E6) == 0) {
						mStatusTextView.setTextSize(18);
						mStatusTextView.setText("暂时未能计算出您与司机的距离");
					} else {
						GeoPoint point = new GeoPoint(
								(int) (driverStartLat * 1E6),
								(int) (driverStartLong * 1E6));
						String nodes = rideInfo.getNodes();
						// nodes is a "|"-separated list of "longitude,latitude" pairs, escaped
						// because | is a regex metacharacter. E.g. "121.5,29.8|121.6,29.9" gives
						// start latitude 29.8 and longitude 121.5. split always returns at least
						// one element, so an empty string passes the check and startNode[1] throws
						// ArrayIndexOutOfBoundsException.
						String[] nodesSplit = nodes.split("\\|");
						if (nodesSplit.length > 0) {
							String[] startNode = nodesSplit[0].split(",");
							double startLat = Double.valueOf(startNode[1]);
							double startLong = Double.valueOf(startNode[0]);
							GeoPoint geoPoint1 = new GeoPoint(
									(int) (startLat * 1E6),
									(int) (startLong * 1E6));
							// Distance between the driver and the ride's first node, treated as
							// metres below.
							double distance = DistanceUtil.getDistance(point,
									geoPoint1);
							DecimalFormat df = new DecimalFormat();
							df.applyPattern("#0.0");
							// Each Date is today with the given hour and minute and the current
							// seconds. A current time strictly inside 7:30–9:30 or 17:00–19:00
							// picks 16 kph, any other time 24 kph.
							Date sevenTime = new Date();
							sevenTime.setHours(7);
							sevenTime.setMinutes(30);
							Date nineTime = new Date();
							nineTime.setHours(9);
							nineTime.setMinutes(30);
							Date sevenNightTime = new Date();
							sevenNightTime.setHours(17);
							sevenNightTime.setMinutes(0);
							Date nineNightTime = new Date();
							nineNightTime.setHours(19);
							nineNightTime.setMinutes(0);
							Date startTime = new Date();

							int kph = 24;
							if ((startTime.after(sevenTime) && startTime
									.before(nineTime))
									|| (startTime.after(sevenNightTime) && startTime
											.before(nineNightTime))) {
								// 7:30~9:30;
								// 17:00~19:00
								kph = 16;
							}
							// Kilometres divided by kph, e.g. 8000 m at 16 kph gives 8 / 16 = 0.5.
							double mins = (distance / 1000)
									/ kph;
							// Over 1000 m the distance is shown in kilometres with one decimal
							// (2340 m → "2.3"); otherwise it is shown in metres, e.g. 850 →
							// "850.0".
							if (distance > 1000) {
								distance = distance / 1000;
								String str = df.format(distance);
								mStatusTextView.setText(String
										.format("距离您大约%s公里 ", str));
							} else {
								String str = df.format(distance);
								mStatusTextView.setText(String
										.format("距离您大约%s米", str));
							}
						}
					}

				} else {
					mStatusTextView.setText(rideInfo.getDescription());
				}
				if (status.equals(Status.PassengerDefault)
						|| status.equals(Status.DriverClosed)) {
					mHeaderRightButton.setVisibility(View.GONE);
				}

				// The car marker needs both coordinates non-zero and a non-blank plate number. The
				// plate becomes the item title, and the popup reads it back from there; the driver's
				// uid is the snippet the popup opens the profile with.
				int tlatitude = (int) (rideInfoDriverInfo.getLatitude() * 1E6);
				int tlongitude = (int) (rideInfoDriverInfo.getLongitude() * 1E6);
				if (tlatitude != 0 && tlongitude != 0) {

					GeoPoint tpoint = new GeoPoint(tlatitude, tlongitude);

					if (StringUtils.isNotBlank(num)) {
						OverlayItem item = new OverlayItem(tpoint, num,
								String.valueOf(rideInfoDriverInfo.getUid()));
						item.setMarker(getResources()
								.getDrawable(R.drawable.car_3));
						// Tapping an item with a blank title consumes the tap with no popup.
						// Otherwise each tap builds a new PopupOverlay showing the plate read back
						// from the title.
						MyOverlay mOverlay = new MyOverlay(getResources()
								.getDrawable(R.drawable.car_3),
								mMapView) {
							@Override
							public boolean onTap(int i) {
								OverlayItem item = getItem(i);
								if (!StringUtils.isNotBlank(item.getTitle())) {
									return true;
								}

								pop = new PopupOverlay(mMapView,
										new PopupClickListener() {
											@Override
											public void onClickedPopup(int index) {

												// The profile opens only with a connection;
												// otherwise a toast asks the user to check the
												// network.
												if (ConnectionUtils
														.isConnected()) {
													Intent intent = new Intent(
															activity,
															UserInfoActivity.class);
													intent.putExtra("uid2",
															item.getSnippet());
													startActivity(intent);
													overridePendingTransition(R.anim.zoom_enter,
															R.anim.zoom_exit);
												} else {
													Toast toast = Toast
															.makeText(activity,
																	"网络连接异常，请检测网络状况",
																	Toast.LENGTH_LONG);
													toast.show();
												}

											}
										});
								// The popup view is inflated, filled and rendered to a bitmap,
								// because showPopup takes an image, not a view.
								View popView = LayoutInflater.from(activity)
										.inflate(R.layout.car_num_popview, null);
								TextView tvTo = (TextView) popView
										.findViewById(R.id.tvTo);
								tvTo.setText(String.format("车牌：%s  ",
										item.getTitle()));
								Bitmap bmp = convertViewToBitmap(popView);
								pop.showPopup(bmp, item.getPoint(), 32);
								isShowPop = true;
								return false;
							}

							@Override
							public boolean onTap(GeoPoint pt, MapView mMapView) {

								LogUtil.i(TAG, "  onTap(GeoPoint pt, MapView mMapView)");
								if (pop != null && isShowPop) {
									pop.hidePop();
									isShowPop = false;
								}
								super.onTap(pt, mMapView);
								return false;
							}

						};
						mOverlay.addItem(item);
						// 清空并添加Overlay
						List<Overlay> mapOverlays = mMapView.getOverlays();
						if (mapOverlays != null) {
							mapOverlays.clear();
							if (mapOverlays != null) {
								mapOverlays.add(mOverlay);
								setStartEndPoint();
								mapOverlays.add(myLocationOverlay);
							}
						}
					}
				}
			}

			// After filling, the details list is shown and the map hidden; the list-mode button
			// toggles between them.
			mMapView.refresh();
			mListModalScrollView.setVisibility(View.VISIBLE);
			mMapView.setVisibility(View.GONE);
			mListModelButton.setText("查看地图");
		}

	}

	/**
	 * 将传入的view视图转换成一个Bitmap
	 * 
	 * @param view
	 *            要转换的View视图
	 * @return 转换完成的Bitmap
	 */
	private Bitmap convertViewToBitmap(View view) {
		Bitmap bitmap = null;
		if (null != view) {
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(widthMeasureSpec, heightMeasureSpec);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.buildDrawingCache();
			bitmap = view.getDrawingCache();
		}
		return bitmap;
	}

	/**
	 * 根据rideinfo获取路线信息，并与自定义的Overlay一起显示在地图上
	 */
	private void setStartEndPoint() {
		String nodes = rideInfo.getNodes();
		String[] nodesSplit = nodes.split("\\|");
		if (nodesSplit.length > 0) {
			String[] startNode = nodesSplit[0].split(",");
			double startLat = Double.valueOf(startNode[1]);
			double startLong = Double.valueOf(startNode[0]);
			GeoPoint geoPoint1 = new GeoPoint((int) (startLat * 1E6),
					(int) (startLong * 1E6));
			OverlayItem item1 = new OverlayItem(geoPoint1, "起点", "");
			Drawable mark = getResources().getDrawable(R.drawable.ckqd);
			item1.setMarker(mark);
			String[] endNote = nodesSplit[nodesSplit.length - 1].split(",");
			double endLat = Double.valueOf(endNote[1]);
			double endLong = Double.valueOf(endNote[0]);
			GeoPoint geoPoint2 = new GeoPoint((int) (endLat * 1E6),
					(int) (endLong * 1E6));

			OverlayItem item2 = new OverlayItem(geoPoint2, "终点", "");
			Drawable mark2 = getResources().getDrawable(R.drawable.ckzd);
			item2.setMarker(mark2);

			// 创建addressOverlay
			MyOverlay mOverlay = new MyOverlay(getResources().getDrawable(
					R.drawable.ckzd), mMapView);
			// 将一个起点和一个终点添加到addressOverlay中
			mOverlay.addItem(item1);
			mOverlay.addItem(item2);

			// 添加addressOverlay到mapView中
			mMapView.getOverlays().add(mOverlay);

			// Spans are doubled so both markers fit with margin, e.g. latitudes 29800000 and
			// 29900000 give |−100000| × 2 = 200000.
			int latitudeSpan = Math.abs(geoPoint1.getLatitudeE6()
					- geoPoint2.getLatitudeE6()) * 2;
			int longitudeSpan = Math.abs(geoPoint1.getLongitudeE6()
					- geoPoint2.getLongitudeE6()) * 2;
			mMapController.zoomToSpan(latitudeSpan, longitudeSpan);
		}
	}

	@Override
	public void onBackPressed() {
		TempBeanHolder.setRideInfo(new RideInfo());
		String action = getIntent().getAction();
		if (StringUtils.isNotBlank(action)) {
			if (action.equals("fromHistory")) {
				finish();
			} else if (action.equals("fromHandler")) {
				Intent intent = new Intent(activity, PassengerMainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		}
		super.onBackPressed();
	}

	/**
	 * Opens the chat drawer and sends the typed text; empty text sends nothing.
	 */
	private void send() {
		if (!mMultiDirectionSlidingDrawer.isOpened()) {
			mMultiDirectionSlidingDrawer.animateOpen();
		}

		String contString = mContentEditText.getText().toString();
		if (contString.length() > 0) {
			ChatMessage entity = new ChatMessage();

			entity.setComMeg(false);
			entity.setContent(contString);

			String content = mContentEditText.getText().toString();
			if (content == null || "".equals(content)) {
				return;
			}
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			final User loginUser = UserDao.getInstance().getLoginUser();
			paramMap.put("uid", loginUser.getUid());
			// 受信者id
			paramMap.put("receiver", chatFriendId);
			paramMap.put("sessionkey", loginUser.getSessionKey());
			paramMap.put("type", "1");
			// Content is Base64 (DEFAULT, ending in a newline) and then URL-encoded, e.g. "hi" →
			// "aGk=\n" → "aGk%3D%0A".
			String strb64 = Base64.encodeToString(content.getBytes(),
					Base64.DEFAULT);
			strb64 = URLEncoder.encode(strb64);
			paramMap.put("content", strb64);
			MessageSendTask sendTask = new MessageSendTask(activity) {
				// On reply, the parsed Message has its Base64 content decoded and the driver's
				// name, id and face filled in before it is stored. A matching outgoing chat row is
				// stored, appended to the shared list and scrolled into view.
				protected void onSucceed(TaskResult<String> taskResult) {
					String reply = taskResult.getResult();

					try {
						JSONObject jsonObject = new JSONObject(reply);
						Message message = MessageParser.getInstance().parse(
								reply);

						byte[] contentBytes = Base64
								.decode(message.getContent(), Base64.DEFAULT);
						String decodedContent = new String(contentBytes);
						message.setContent(decodedContent);
						message.setSendername(chatName);
						message.setSenderId(chatFriendId);
						message.setSenderface(chatFace);
						message.setWuid(loginUser.getUid());

						MessageDao.getInstance().insertMessage(message);
						// sendtime is read in seconds and turned into milliseconds, e.g. 5 → 5000;
						// a missing field gives 0.
						long millisecond = jsonObject.optLong("sendtime") * 1000l;
						ChatMessage entity = new ChatMessage(chatFriendId,
								String.valueOf(millisecond), 1, decodedContent, 1,
								false, "", loginUser.getFace());

						ChatMessageDao.getInstance().insertChatMessage(entity);

						chatMessages.add(entity);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mAdapter.getCount() - 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			sendTask.execute(paramMap);
			mAdapter.notifyDataSetChanged();
			// The input is cleared as soon as the request starts; the row appears only when the
			// reply arrives.
			mContentEditText.setText("");
			mListView.setSelection(mListView.getCount() - 1);

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!btn_vocie || !SDCardUtils.isSDCardAvailable()) {
			return super.onTouchEvent(event);
		}
		int[] location = new int[2];
		mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标

		int btn_rc_Y = location[1];
		int btn_rc_X = location[0];
		int[] del_location = new int[2];
		del_re.getLocationInWindow(del_location);
		int del_Y = del_location[1];
		int del_x = del_location[0];
		System.out.println("event.getAction()" + event.getAction());

		if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
			if (!Environment.getExternalStorageDirectory().exists()) {
				Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
				return false;
			}
			System.out.println("2");

			// A press counts only when both coordinates lie past the button's top-left position in
			// the window.
			if (event.getY() > btn_rc_Y
					&& event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
				System.out.println("3");

				if (!mMultiDirectionSlidingDrawer.isOpened()) {
					mHandle.setVisibility(View.VISIBLE);
					mMultiDirectionSlidingDrawer.setVisibility(View.VISIBLE);
					mMultiDirectionSlidingDrawer.animateOpen();
				}

				img1.setVisibility(View.VISIBLE);
				mBtnRcd.setBackgroundResource(R.drawable.button_pressed);
				rcChat_popup.setVisibility(View.VISIBLE);
				voice_rcd_hint_loading.setVisibility(View.VISIBLE);
				voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
				voice_rcd_hint_tooshort.setVisibility(View.GONE);
				// After 300 ms the loading hint gives way to the recording hint, unless the
				// too-short hint is showing.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (!isShosrt) {
							voice_rcd_hint_loading.setVisibility(View.GONE);
							voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
						}
					}
				}, 300);
				img1.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				startVoiceT = System.currentTimeMillis();
				// File name is "<friendId>-<startMillis>.amr", e.g. friend 12 starting at 5000 ms
				// gives "12-5000.amr".
				voiceName = chatFriendId + "-" + startVoiceT + ".amr";
				start(voiceName);
				flag = 2;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {// 松开手势时执行录制完成
			System.out.println("4");
			mBtnRcd.setBackgroundResource(R.drawable.button_normal);
			voice_rcd_hint_rcding.setVisibility(View.GONE);
			if (flag == 2) {// 录音
				// Releasing inside del_re's bounds cancels: recording stops, flag returns to 1 and
				// the file under the voice directory is deleted.
				if (event.getY() >= del_Y
						&& event.getY() <= del_Y + del_re.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + del_re.getWidth()) {
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					del_re.setVisibility(View.GONE);
					stop();
					flag = 1;
					File file = new File(Environment.getExternalStorageDirectory()
							+ getString(R.string.voice_dir) + voiceName);
					if (file.exists()) {
						file.delete();
					}
				} else {// 不在取消范围内
					stop();
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					System.out.println("430flag" + flag);
					// Length is truncated to whole seconds, so 1999 ms gives 1 and 800 ms gives 0.
					// A 0 shows the too-short hint for 500 ms and sends nothing.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					if (time < 1) {
						isShosrt = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_tooshort
										.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);
						return false;
					}
					String filePath = Environment
							.getExternalStorageDirectory()
							+ getString(R.string.voice_dir) + voiceName;

					final ChatMessage entity = new ChatMessage();
					final User loginUser = UserDao.getInstance().getLoginUser();
					entity.setComMeg(false);
					entity.setVoiceLength(time);
					entity.setFriendId(chatFriendId);
					entity.setSrcPath(filePath);

					entity.setFace(loginUser.getFace());
					// The row is added before uploading; its chat time and content are filled in
					// when the send succeeds.
					chatMessages.add(entity);
					rcChat_popup.setVisibility(View.GONE);
					final String url = getString(R.string.host) + "/mod-api.php?uid="
							+ loginUser.getUid() + "&sessionkey="
							+ loginUser.getSessionKey() + "&api=4004";
					LogUtil.i(TAG, "filePath---" + filePath);
					final FinalHttp fh = new FinalHttp();
					final AjaxParams params = new AjaxParams();
					File file;
					try {
						file = new File(filePath);

						// The file is attached only if it exists as a regular file; otherwise the
						// request is posted without it.
						if (file.exists() && file.isFile()) {
							params.put("file", file);
							LogUtil.i(TAG, String.format("params %s", params));
						}

						// postSync blocks until the upload finishes, so it runs on a thread of its
						// own, and the reply is handled back on the thread that delivers touch events.
						new Thread(new Runnable() {
							public void run() {
						final String response = (String) fh.postSync(url, params);
						mHandler.post(new Runnable() {
							public void run() {
						try {
						if (StringUtils.isNotBlank(response)) {

							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.optString("result");
							int code = jsonObject.optInt("code");
							// Code 200 carries a nested JSON string whose "path" becomes the src
							// of a type-3 message; other codes toast only when status is "error".
							if (code == 200) {
								JSONObject json = new JSONObject(result);
								String path = json.optString("path");
								if (StringUtils.isNotBlank(path)) {

									HashMap<String, Object> paramMap = new HashMap<String, Object>();
									paramMap.put("uid", loginUser.getUid());
									// 受信者id
									paramMap.put("receiver", chatFriendId);
									paramMap.put("sessionkey",
											loginUser.getSessionKey());
									paramMap.put("type", "3");
									paramMap.put("src", path);
									MessageSendTask sendTask = new MessageSendTask(
											activity) {
										protected void onSucceed(
												TaskResult<String> taskResult) {
											String reply = taskResult
													.getResult();

											try {
												Message message = MessageParser
														.getInstance().parse(
																reply);

												byte[] contentBytes = Base64.decode(
														message.getContent(),
														Base64.DEFAULT);
												String decodedContent = new String(
														contentBytes);
												message.setContent(decodedContent);
												message.setSendername(chatName);
												message.setSenderId(chatFriendId);
												message.setSenderface(chatFace);
												message.setWuid(loginUser
														.getUid());

												// Server send time in seconds becomes milliseconds
												// for the pre-added row before it is stored.
												entity.setChattime(String
														.valueOf(Long
																.valueOf(message
																		.getSendTime()) * 1000l));
												entity.setContent(message
														.getContent());
												ChatMessageDao.getInstance()
														.insertChatMessage(
																entity);
												MessageDao.getInstance()
														.insertMessage(message);

												// The row was already in the shared list, so
												// notifying the adapter is enough to show its new
												// time and content.
												mAdapter.notifyDataSetChanged();
												mListView
														.setSelection(mAdapter
																.getCount() - 1);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									};
									sendTask.execute(paramMap);
								}
							} else {
								String status = jsonObject.optString("status");
								if (status.equals("error")) {
									Toast toast = Toast.makeText(activity,
											("语音文件发送失败" + response),
											Toast.LENGTH_LONG);
									toast.show();
								}

							}
						} else {
							Toast toast = Toast.makeText(activity, ("语音文件发送失败"
									+ response), Toast.LENGTH_LONG);
							toast.show();
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
							}
						});
							}
						}).start();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Released above the button: nothing is sent, but the recording and its poll stop.
				stop();
			}
			// Release events are consumed here and never reach super.
			return true;
		}

		// Dragging above the button's top resets flag to 1, so a later release only stops the
		// recording; moving back down sets 2, so a release there sends.
		if (event.getY() < btn_rc_Y) {// 手势位置不在语音录制按钮的范围内
			flag = 1;
			img1.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		} else {
			flag = 2;
			img1.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			del_re.setVisibility(View.GONE);
			del_re.setBackgroundResource(0);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Starts recording to the given name and schedules the first amplitude read POLL_INTERVAL ms
	 * later.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removing both pending callbacks ends the polling loop before the recorder stops; the level
	 * icon returns to its base image.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		imageView.setImageResource(R.drawable.yuyin_1);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reads the amplitude, updates the icon and reschedules itself, so it repeats every 300 ms
	 * until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	/**
	 * The amplitude is truncated to an int: 0–2 → yuyin_1a, 3 → yuyin_1b, 4 → yuyin_1d, 5–9 →
	 * yuyin_1e (8 falls through to 9). Negatives or 10 and up → yuyin_1, e.g. 3.7 → 3 → yuyin_1b.
	 */
	private void updateDisplay(double signalEMA) {
		LogUtil.i(TAG, "-----" + signalEMA);
		switch ((int) signalEMA) {
		case 0:
		case 1:
			imageView.setImageResource(R.drawable.yuyin_1a);
			break;
		case 2:
			imageView.setImageResource(R.drawable.yuyin_1a);
			break;
		case 3:
			imageView.setImageResource(R.drawable.yuyin_1b);
			break;
		case 4:
			imageView.setImageResource(R.drawable.yuyin_1d);
			break;
		case 5:
			imageView.setImageResource(R.drawable.yuyin_1e);
			break;
		case 6:
			imageView.setImageResource(R.drawable.yuyin_1e);
			break;
		case 7:
			imageView.setImageResource(R.drawable.yuyin_1e);
			break;
		case 8:

		case 9:
			imageView.setImageResource(R.drawable.yuyin_1e);
			break;
		default:
			imageView.setImageResource(R.drawable.yuyin_1);
			break;
		}
	}

	/**
	 * Opens the drawer, reloads the full history for chatFriendId into the adapter and scrolls to
	 * the last row.
	 */
	public void updateMessages() {
		if (!mMultiDirectionSlidingDrawer.isOpened()) {
			mMultiDirectionSlidingDrawer.animateOpen();
		}
		mAdapter.clear();
		List<ChatMessage> entities = ChatMessageDao.getInstance()
				.getChatListByUid(chatFriendId);
		mAdapter.addData(entities);

		mListView.setAdapter(mAdapter);

		mListView.setSelection(mListView.getCount() - 1);
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		// Switches to voice input: shows the voice bar, hides the text bar, enables recording in
		// onTouchEvent and hides the keyboard.
		mVoiceImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mVoiceRelativeLayout.setVisibility(View.VISIBLE);
				mTextRelativeLayout.setVisibility(View.GONE);
				btn_vocie = true;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mContentEditText
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		mCallImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rideInfo != null) {
					DriverInfo info = rideInfo.getDriverInfo();
					if (info != null) {
						String phone = info.getPhone();
						if (StringUtils.isNotBlank(phone)) {
							// ACTION_DIAL only fills the dialer with the driver's number; nothing
							// happens when the ride, driver or phone is missing.
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel://" + phone));
							startActivity(intent);
						}
					}
				}
			}
		});
		mShareImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares whatever content getDataTask set for the order's status.
				DalreDexApplication.getUMengController().openShare(activity, false);
			}
		});
		mContentEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!mMultiDirectionSlidingDrawer.isOpened()) {
					mMultiDirectionSlidingDrawer.animateOpen();
				}

			}
		});

		// Closing hides the drawer and its handle; opening shows both again.
		mMultiDirectionSlidingDrawer
				.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						mMultiDirectionSlidingDrawer.setVisibility(View.GONE);
						mHandle.setVisibility(View.GONE);
					}
				});

		mMultiDirectionSlidingDrawer
				.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						mHandle.setVisibility(View.VISIBLE);
						mMultiDirectionSlidingDrawer
								.setVisibility(View.VISIBLE);
					}
				});
		mBtnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});

		mHeaderLefButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same reset as the back key; "fromHandler" also launches PassengerMainActivity
				// before this screen finishes.
				TempBeanHolder.setRideInfo(new RideInfo());
				String action = getIntent().getAction();
				if (StringUtils.isNotBlank(action)
						&& action.equals("fromHandler")) {
					Intent intent = new Intent(activity,
							PassengerMainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter,
							R.anim.zoom_exit);
				}
				finish();
			}
		});
		mTextRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = mAdapter.getCount();
				if (count > 0) {
					mListView.setSelection(count - 1);
				}
			}
		});
		mContentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Each edit scrolls the chat to its last row so the newest message stays visible
				// while typing.
				int count1 = mAdapter.getCount();
				if (count1 > 0) {
					mListView.setSelection(count1 - 1);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Returns to text input: recording is disabled, the text bar is focused and the keyboard
		// is requested.
		mKeyBoardImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_vocie = false;
				mContentEditText.requestFocus();
				mVoiceRelativeLayout.setVisibility(View.GONE);
				mTextRelativeLayout.setVisibility(View.VISIBLE);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.showSoftInput(mContentEditText,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

		mHeaderRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the current ride and this screen's intent action on to
				// PassengerCompleteOrderActivity.
				Intent intent = new Intent(activity,
						PassengerCompleteOrderActivity.class);
				String action = getIntent().getAction();
				if (StringUtils.isNotBlank(action)) {
					intent.setAction(action);
				}
				intent.putExtra("rideInfo", rideInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});

		mListModelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between map and details and relabels the button to offer the other view.
				if (mMapView.getVisibility() == View.VISIBLE) {
					mListModalScrollView.setVisibility(View.VISIBLE);
					mMapView.setVisibility(View.GONE);
					mListModelButton.setText("查看地图");
				} else {

					mListModalScrollView.setVisibility(View.GONE);
					mMapView.setVisibility(View.VISIBLE);
					mListModelButton.setText("查看详情");
				}
			}
		});

		mMapView.regMapTouchListner(new MKMapTouchListener() {
			@Override
			public void onMapDoubleClick(GeoPoint point) {

			}

			@Override
			public void onMapClick(GeoPoint point) {

			}

			@Override
			public void onMapLongClick(GeoPoint point) {

			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
		try {
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(myLocationListener);
			mMapView.getOverlays().clear();
			mMapView.destroy();
		} catch (NullPointerException e) {
			LogUtil.e(TAG, e.toString());
		}

	}
}
