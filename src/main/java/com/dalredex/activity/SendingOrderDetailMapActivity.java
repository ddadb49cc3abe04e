/*
 * Shows a ride request the passenger has sent. A map carries start and end markers, a toggleable
 * detail panel shows the trip, and buttons cancel the request, resend it with a higher fee, or
 * share it. The ride travels through the shared TempBeanHolder. For action "fromHistory" it is
 * fetched by id and stored there before drawing; for "fromSameWay" and "fromFilRideMessage" it
 * must already be there, and a dialog first confirms the request was sent. setupView chooses the
 * path, initView fills views and overlays, and registerListeners wires buttons that read and
 * update the same held ride.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.socialize.controller.UMSocialService;
import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.RideInfo;
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.CancelOrderTask;
import com.dalredex.task.GetRideInfoDetailTask;
import com.dalredex.task.RePublishRideTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.widget.AnimationFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendingOrderDetailMapActivity extends BaseActivity {
	private static String TAG = SendingOrderDetailMapActivity.class
			.getSimpleName();
	private Activity activity;
	@ViewInject(id = R.id.mvRide)
	MapView mMapView;
	private MyLocationOverlay myLocationOverlay;
	private LocationData mLocationData;
	private MapController mMapController;
	@ViewInject(id = R.id.tvGoTime)
	TextView mGoTimeTextView;
	@ViewInject(id = R.id.tvGoDate)
	TextView mGoDateTextView;
	@ViewInject(id = R.id.actEndPlace)
	TextView mEndPlaceTextView;
	@ViewInject(id = R.id.actStartPlace)
	TextView mStartPlaceTextView;
	@ViewInject(id = R.id.tvPerson)
	TextView mPersonTextView;
	@ViewInject(id = R.id.tvGasFee)
	TextView mGasFeeTextView;
	@ViewInject(id = R.id.tvCarCountTip)
	TextView mCarCountTipTextView;
	@ViewInject(id = R.id.btnResend)
	Button mResendButton;

	@ViewInject(id = R.id.btnOrderDetail)
	ImageButton mOrderDetailButton;
	@ViewInject(id = R.id.btnShare)
	ImageButton mShareButton;
	@ViewInject(id = R.id.imgBtnHeaderRight)
	ImageButton mHeaderRightButton;
	@ViewInject(id = R.id.lLDetail)
	LinearLayout mDeTailLayout;
	@ViewInject(id = R.id.search_animation_wf_main)
	AnimationFrameLayout mAnimationLayout;

	private Fragment content = null;
	/**
	 * Overwritten from the held ride each time the resend dialog opens, before the text watcher or
	 * the resend button reads it, so the initial value does not reach either check.
	 */
	private int lastMoney = 5;

	@Override
	protected int getTitleResourceId() {
		return R.string.orderDetail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the reference is already set for any code the base
		// onCreate runs, since setupView and the listeners use it as their Context.
		this.activity = this;

		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.order_detail_map;
	}

	@Override
	protected void setupView() {
		super.setupView();
		mAnimationLayout.startAnimation();
		// The intent action selects both whether the "sent" dialog appears and how the ride data
		// is obtained; a blank or unknown action shows neither the dialog nor any ride data.
		final String action = getIntent().getAction();
		if (StringUtils.isNotBlank(action)
				&& (action.equals("fromSameWay") || action
						.equals("fromFilRideMessage"))) {
			View linearLayout = LinearLayout
					.inflate(activity, R.layout.sending_order_dailog, null);
			final AlertDialog dialog = new AlertDialog.Builder(activity)
					.create();
			dialog.setView(linearLayout);
			TextView mTvSucTip = (TextView) linearLayout
					.findViewById(R.id.tvSucTip);
			mTvSucTip
					.setText("已成功发送搭车请求，有消息会及时通知您，您可以选择“在线等待”，或者“返回等通知”");
			Button mBtnFinish = (Button) linearLayout.findViewById(R.id.btnFinish);
			mBtnFinish.setText("返回等通知");
			mBtnFinish.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Only "fromFilRideMessage" goes on to the order list and resets the
							// held ride to an empty RideInfo; "fromSameWay" just closes this
							// screen.
							if (StringUtils.isNotBlank(action)
									&& action.equals("fromFilRideMessage")) {
								startActivity(new Intent(activity,
										OrderListTabActivity.class));
								TempBeanHolder.setRideInfo(new RideInfo());
							}
							overridePendingTransition(R.anim.zoom_enter,
									R.anim.zoom_exit);
							finish();
						}

					});
			Button mBtnWait = (Button) linearLayout.findViewById(R.id.btnCancelOrder);
			mBtnWait.setText("在线等待");
			mBtnWait.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// "Wait online" only closes the dialog and leaves the user on the map.
							dialog.dismiss();
						}

					});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		// The injected fields are looked up again here, so the listeners and initView get their
		// views from these calls.
		mMapView = (MapView) findViewById(R.id.mvRide);
		mResendButton = (Button) findViewById(R.id.btnResend);
		mShareButton = (ImageButton) findViewById(R.id.btnShare);
		mOrderDetailButton = (ImageButton) findViewById(R.id.btnOrderDetail);
		mHeaderRightButton = (ImageButton) findViewById(R.id.imgBtnHeaderRight);
		mCarCountTipTextView = (TextView) findViewById(R.id.tvCarCountTip);
		mGoTimeTextView = (TextView) findViewById(R.id.tvGoTime);
		mGoDateTextView = (TextView) findViewById(R.id.tvGoDate);
		mEndPlaceTextView = (TextView) findViewById(R.id.actEndPlace);
		mStartPlaceTextView = (TextView) findViewById(R.id.actStartPlace);
		mPersonTextView = (TextView) findViewById(R.id.tvPerson);
		mGasFeeTextView = (TextView) findViewById(R.id.tvGasFee);
		mDeTailLayout = (LinearLayout) findViewById(R.id.lLDetail);
		mCarCountTipTextView.setText(getString(R.string.carCountTip));
		mHeaderRightButton.setVisibility(View.VISIBLE);

		mHeaderRightButton.setImageDrawable(getResources().getDrawable(
				R.drawable.quxiao));
		// "fromHistory" draws only after the fetch succeeds, because initView runs from the task
		// callback; the other two actions draw at once from the held ride.
		if (StringUtils.isNotBlank(action)) {
			if (action.equals("fromHistory")) {
				getDataTask();
			} else if (action.equals("fromFilRideMessage")
					|| action.equals("fromSameWay")) {
				initView();
			}
		}

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// 定位图层初始化
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// 设置定位数据
		mLocationData = new LocationData();
		// Coordinates are stored as strings in preferences, and the given defaults are used when
		// no value is stored; they only centre the map, while the markers come from the ride.
		mLocationData.latitude = Double.parseDouble(SharedPreferencesUtil
				.getString(DalreDexConstants.PARAM_LAT, "29.876"));
		mLocationData.longitude = Double.parseDouble(SharedPreferencesUtil
				.getString(DalreDexConstants.PARAM_LON, "121.560634"));
		mMapController = mMapView.getController();
		// 当前地图位置
		GeoPoint point = new GeoPoint((int) (mLocationData.latitude * 1e6),
				(int) (mLocationData.longitude * 1e6));
		mMapController.setCenter(point);
		mMapController.setZoom(12);
		// Any exception while filling views or parsing nodes is only logged, which leaves the map
		// without the later overlays and skips the refresh at the end.
		try {
			String action = getIntent().getAction();
			RideInfo rideInfo = TempBeanHolder.getRideInfo();
			mStartPlaceTextView.setText(rideInfo.getStartPlace());
			mEndPlaceTextView.setText(rideInfo.getEndPlace());
			mGoDateTextView.setText(rideInfo.getGodate());
			mGoTimeTextView.setText(rideInfo.getGotime());
			// %d needs an integral value from getPersons and getMoney; for 3 persons and 20 yuan
			// the labels read "3人" and "20元".
			mPersonTextView.setText(String.format("%d人", rideInfo.getPersons()));
			mGasFeeTextView.setText(String.format("%d元", rideInfo.getMoney()));
			if (StringUtils.isNotBlank(action)) {
				// 标出起点和终点
				if (action.equals("fromHistory")) {

					String nodes = rideInfo.getNodes();
					// Nodes are "lon,lat" pairs joined by "|", which needs escaping because split
					// takes a regex. For "121.5,29.8|121.6,29.9" the start is lat 29.8, lon 121.5
					// and the end is lat 29.9, lon 121.6. A single node puts both markers on one
					// point.
					String[] nodeArray = nodes.split("\\|");
					// split on a non-null string always returns at least one element, so an empty
					// nodes string still reaches the parsing below and falls into the catch.
					if (nodeArray.length > 0) {
						// 节点格式为 "经度,纬度"，以 "|" 分隔
						String[] nodeParam = nodeArray[0].split(",");
						double lat = Double.valueOf(nodeParam[1]);
						double lon = Double.valueOf(nodeParam[0]);
						GeoPoint p1 = new GeoPoint((int) (lat * 1E6),
								(int) (lon * 1E6));
						OverlayItem item1 = new OverlayItem(p1, "起点", "");
						item1.setMarker(getResources().getDrawable(R.drawable.ckqd));
						nodeParam = nodeArray[nodeArray.length - 1].split(",");
						double lat2 = Double.valueOf(nodeParam[1]);
						double lon2 = Double.valueOf(nodeParam[0]);
						GeoPoint p2 = new GeoPoint((int) (lat2 * 1E6),
								(int) (lon2 * 1E6));
						OverlayItem item2 = new OverlayItem(p2, "终点", "");
						item2.setMarker(getResources().getDrawable(R.drawable.ckzd));
						// This is the overlay class from the location package, not the inner
						// MyOverlay used for the other actions.
						com.dalredex.location.MyOverlay itemOverlay = new com.dalredex.location.MyOverlay(getResources()
								.getDrawable(R.drawable.qizhi), mMapView);
						// 将item 添加到overlay中
						// 注意： 同一个item只能add一次
						itemOverlay.addItem(item1);
						itemOverlay.addItem(item2);
						mMapView.getOverlays().add(itemOverlay);
						// Writing the parsed endpoints back gives the held ride the same
						// lat1/lon1/lat2/lon2 fields that rides arriving by the other actions
						// already carry.
						TempBeanHolder.getRideInfo().setLat1(lat);
						TempBeanHolder.getRideInfo().setLon1(lon);
						TempBeanHolder.getRideInfo().setLat2(lat2);
						TempBeanHolder.getRideInfo().setLon2(lon2);
					}
				} else if ((action.equals("fromFilRideMessage") || action
						.equals("fromSameWay"))) {
					// For these actions the coordinates are read directly from the held ride
					// instead of from its node string.
					double lat = rideInfo.getLat1();
					double lon = rideInfo.getLon1();
					GeoPoint p1 = new GeoPoint((int) (lat * 1E6),
							(int) (lon * 1E6));
					OverlayItem item1 = new OverlayItem(p1, "起点", "");
					item1.setMarker(getResources().getDrawable(R.drawable.ckqd));
					lat = rideInfo.getLat2();
					lon = rideInfo.getLon2();
					GeoPoint p2 = new GeoPoint((int) (lat * 1E6),
							(int) (lon * 1E6));
					OverlayItem item2 = new OverlayItem(p2, "终点", "");
					item2.setMarker(getResources().getDrawable(R.drawable.ckzd));
					MyOverlay itemOverlay = new MyOverlay(getResources()
							.getDrawable(R.drawable.qizhi), mMapView);
					// 将item 添加到overlay中
					// 注意： 同一个item只能add一次
					itemOverlay.addItem(item1);
					itemOverlay.addItem(item2);
					mMapView.getOverlays().add(itemOverlay);
				}
			}
			mMapView.refresh();
		} catch (Exception e) {
			LogUtil.e(TAG, "initView() " + e.toString());
		}

	}

	/**
	 * Fetches the ride named by the "rideInfoId" extra. A null result leaves the holder and the
	 * map untouched, so nothing is drawn and the map is not even re-centred.
	 */
	private void getDataTask() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(DalreDexConstants.PARAM_ID,
				getIntent().getSerializableExtra("rideInfoId"));
		GetRideInfoDetailTask task = new GetRideInfoDetailTask(activity) {
			@Override
			protected void onSucceed(TaskResult<RideInfo> rideInfoTaskResult) {
				// The base onSucceed is kept so the task's own success handling still runs before
				// the ride is stored and drawn.
				super.onSucceed(rideInfoTaskResult);
				if (rideInfoTaskResult.getResult() != null) {
					TempBeanHolder.setRideInfo(rideInfoTaskResult.getResult());
					initView();
				}
			}
		};

		task.execute(map);
	}

	@Override
	public void onBackPressed() {
		// Back mirrors the header-left button: after a ride-message entry it opens the passenger
		// home and clears the held ride, otherwise it simply returns.
		String action = getIntent().getAction();
		if (StringUtils.isNotBlank(action)
				&& action.equals("fromFilRideMessage")) {
			startActivity(new Intent(activity, PassengerMainActivity.class));
			TempBeanHolder.setRideInfo(new RideInfo());
		}
		// The transition is set before super.onBackPressed finishes the activity, so the zoom
		// animation applies to this exit.
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		findViewById(R.id.imgBtnHeaderLeft)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String action = getIntent().getAction();
						if (StringUtils.isNotBlank(action)
								&& action.equals("fromFilRideMessage")) {
							startActivity(new Intent(activity,
									PassengerMainActivity.class));
							TempBeanHolder.setRideInfo(new RideInfo());
						}
						overridePendingTransition(R.anim.zoom_enter,
								R.anim.zoom_exit);
						finish();
					}

				});

		mOrderDetailButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the detail panel's GONE state is tested, so any other state of it,
				// including INVISIBLE, switches back to the map.
				if (mDeTailLayout.getVisibility() == View.GONE) {
					mDeTailLayout.setVisibility(View.VISIBLE);
					mMapView.setVisibility(View.GONE);
				} else {
					mDeTailLayout.setVisibility(View.GONE);
					mMapView.setVisibility(View.VISIBLE);
				}
			}

		});

		mHeaderRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancelOrder
				View linearLayout = LinearLayout.inflate(
						activity, R.layout.sending_order_dailog, null);
				TextView mTvSucTip = (TextView) linearLayout
						.findViewById(R.id.tvSucTip);
				// The tip text is replaced only for offline-pay rides; otherwise the layout's own
				// text is shown.
				if (TempBeanHolder.getRideInfo().isOfflinepay())
					mTvSucTip.setText("取消订单");
				final AlertDialog dialog = new AlertDialog.Builder(activity)
						.create();
				dialog.setView(linearLayout);
				linearLayout.findViewById(R.id.btnFinish)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}

						});
				linearLayout.findViewById(R.id.btnCancelOrder)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The cancel task runs asynchronously, so the dialog closes at
								// once while the request is still in flight; navigation happens
								// later in cancelOrder's success callback.
								cancelOrder();
								dialog.dismiss();
							}

						});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

		});
		mShareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UMSocialService mController = DalreDexApplication
						.getUMengController();
				RideInfo rideInfo = TempBeanHolder.getRideInfo();
				// The share text is filled with the held ride's date, time, start and end, in that
				// order, matching the four %s slots.
				mController.setShareContent(String
						.format("【安全报备】我在\"微拼车\"上求搭顺路车，计划%s %s从%s前往%s。随时随地拼个车,"
								+ "朋友们只需关注微拼车的微拼公众号就能免费体验啦!", rideInfo
								.getGodate(), rideInfo.getGotime(), rideInfo
								.getStartPlace(), rideInfo.getEndPlace()));
				mController.openShare(activity, false);
			}

		});

		// All three touch callbacks are empty, so map clicks, double clicks and long presses have
		// no effect on this screen.
		mMapView.regMapTouchListner(new MKMapTouchListener() {

			@Override
			public void onMapClick(GeoPoint point) {

			}

			@Override
			public void onMapDoubleClick(GeoPoint point) {

			}

			@Override
			public void onMapLongClick(GeoPoint point) {

			}
		});

		mResendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current fee is snapshotted so both the watcher and the resend check compare
				// against the fee at the time the dialog opened.
				lastMoney = TempBeanHolder.getRideInfo().getMoney();
				final HashMap<String, Object> map = new HashMap<String, Object>();
				final RideInfo rideInfo = TempBeanHolder.getRideInfo();
				// The request map starts with only the ride id; the fee is added just before
				// sending, and only when the new fee passes the check.
				map.put(DalreDexConstants.PARAM_ID, rideInfo.getRid());
				final AlertDialog dialog = new AlertDialog.Builder(activity)
						.create();
				final View view = LayoutInflater.from(activity).inflate(
						R.layout.resend_tip, null);
				assert view != null;
				final EditText money = (EditText) view
						.findViewById(R.id.etMoney);
				final Button mBtnCancel = (Button) view
						.findViewById(R.id.btnCancel);
				final Button mBtnResend = (Button) view
						.findViewById(R.id.btnResend);
				// The fee box is pre-filled with the current fee, so sending it unchanged hits the
				// "lower than before" branch.
				money.setText(String.valueOf(TempBeanHolder.getRideInfo()
						.getMoney()));
				money.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// The watcher only warns: a fee lower than before shows a toast but is not
						// blocked here, and non-numeric text is only logged. The real check
						// repeats on resend.
						String text = money.getText().toString();
						if (StringUtils.isNotBlank(text)) {
							try {
								int i = Integer.parseInt(text);
								if (i < lastMoney) {
									Toast.makeText(activity, "新价格不能比原价格低",
											Toast.LENGTH_LONG).show();
								}
							} catch (NumberFormatException e) {
								LogUtil.e(TAG, e.toString());
							}
						}
					}
				});
				mBtnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
				mBtnResend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String text = money.getText().toString();
						if (StringUtils.isNotBlank(text)) {
							final Integer newMoney;
							try {
								newMoney = Integer.valueOf(text);
							} catch (NumberFormatException e) {
								// A fee too large for an int asks for the fee again.
								Toast.makeText(activity, "请输入分摊费用",
										Toast.LENGTH_LONG).show();
								return;
							}
							// The new fee must be strictly higher; an equal fee is refused with
							// the same "not lower" toast. With lastMoney 5 and typed 8, only 3 is
							// sent as the increase.
							if (newMoney > lastMoney) {
								// 只提交新增的费用差额
								map.put(DalreDexConstants.PARAM_MONEY,
										newMoney - lastMoney);
								dialog.dismiss();
								new RePublishRideTask(activity) {
									@Override
									protected void onSucceed(
											TaskResult<String> userTaskResult) {
										super.onSucceed(userTaskResult);
										String json = userTaskResult
												.getResult();
										try {
											// The response's "id" becomes the ride's new rid;
											// optLong yields 0 when the key is absent, which then
											// replaces the old id.
											JSONObject orderIdJsonObject = new JSONObject(
													json);
											orderIdJsonObject
													.optString("count");
											long rid = orderIdJsonObject
													.optLong("id");
											RideInfo currentRideInfo = TempBeanHolder
													.getRideInfo();
											// Updating rid and money in the holder makes later
											// cancel, share and resend actions act on the
											// republished order and its new fee.
											currentRideInfo.setRid(rid);
											currentRideInfo.setMoney(newMoney);
											mGasFeeTextView.setText(currentRideInfo
													.getMoney() + "元");
										} catch (JSONException e) {
											LogUtil.e("GenericTask",
													e.toString());
										}
									}

									@Override
									protected void onException(ErrorCode code) {
										// On insufficient balance the recharge screen gets the
										// full new fee under "money", not the difference that was
										// sent; the base handler still runs afterwards.
										if (code.getCode().equals(
												ErrorCode.INSUFFICIENT_BALANCE
														.getCode())) {
											Intent intent = new Intent(
													activity,
													ShowChargeActivity.class);
											intent.putExtra("money", newMoney);
											startActivity(intent);
										}
										super.onException(code);
									}
								}.execute(map);
							} else {
								Toast.makeText(activity, "新价格不能比原价格低",
										Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(activity, "请输入分摊费用",
									Toast.LENGTH_LONG).show();
						}
					}

				});
				// Zero spacing makes the custom layout fill the dialog without the default inset.
				dialog.setView(view, 0, 0, 0, 0);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}

	/**
	 * Cancels the held ride by its rid. On success the held ride is reset to an empty RideInfo and
	 * the user lands on the passenger home; failures are left to the base task's handling.
	 */
	private void cancelOrder() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		final RideInfo rideInfo = TempBeanHolder.getRideInfo();
		map.put(DalreDexConstants.PARAM_ID, rideInfo.getRid());

		new CancelOrderTask(activity) {
			@Override
			protected void onSucceed(TaskResult<Void> userTaskResult) {
				super.onSucceed(userTaskResult);
				TempBeanHolder.setRideInfo(new RideInfo());
				startActivity(new Intent(activity, PassengerMainActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		}.execute(map);
	}

	/**
	 * Returns null and shows a toast when external storage is not mounted. Otherwise it returns
	 * the file, creating missing parent directories and an empty file if needed, and lets
	 * IOException from createNewFile propagate.
	 */
	public File createFile(String path) throws IOException {
		String status = Environment.getExternalStorageState();
		File file = null;
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			file = new File(path);
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (!parent.exists())
					parent.mkdirs();
				file.createNewFile();
			}
		} else {
			Toast.makeText(activity, getString(R.string.noSDCard),
					1000).show();
		}
		return file;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map view has its own lifecycle, so resume and pause are forwarded to it after the
		// activity's own.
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
			// Overlays are cleared before the map is destroyed; a NullPointerException during this
			// teardown is only logged so that onDestroy still completes.
			mMapView.getOverlays().clear();
			mMapView.destroy();
		} catch (NullPointerException e) {
			LogUtil.e(TAG, e.toString());
		}
	}

	/**
	 * 继承ItemizedOverlay实现自定义Overlay，用于显示起点和终点。
	 */
	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			getItem(index);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			super.onTap(pt, mMapView);
			return false;
		}

	}
}
