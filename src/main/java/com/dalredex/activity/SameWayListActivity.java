/*
 * Shows ride routes that go the same way as the ride held in TempBeanHolder, and lets the user
 * re-query them or publish that ride. setupView builds an empty adapter and runs the first query
 * through getDate. getDate adds the ride's endpoints, date, time and seat count to whatever filter
 * keys the caller supplied, and replaces the list on success. The filter dialog and the time
 * slider both call getDate with their own keys, while the send-all button publishes the ride with
 * PublishRideTask and then opens the sending-order map page. Three int fields hold the filter
 * values and are shared between the dialog's checkbox listeners and its OK button.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.adapter.SameWayListAdapter;
import com.dalredex.bean.AppConfig;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.SameWayRoute;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.GenericTask;
import com.dalredex.task.GetSameWayRouteListTask;
import com.dalredex.task.PublishRideTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顺路行程页
 */
public class SameWayListActivity extends BaseActivity {

	/**
	 * Self reference used as the Context for the adapter, dialogs, tasks and intents inside
	 * anonymous listeners; it is assigned in onCreate before the superclass's onCreate runs.
	 */
	private Activity activity;

	private static final String TAG = SameWayListActivity.class.getSimpleName();

	private SameWayListAdapter mAdapter;

	@ViewInject(id = R.id.lvSameWay)
	ListView mListView;

	@ViewInject(id = R.id.tvNoData)
	TextView mNoDataTextView;

	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLeftButton;

	@ViewInject(id = R.id.imgBtnHeaderRight)
	ImageButton mHeaderRightButton;

	@ViewInject(id = R.id.btnAllSend)
	Button mSendAllButton;

	@ViewInject(id = R.id.sbTime)
	SeekBar mTimeSeekBar;

	@ViewInject(id = R.id.tvTimeTip)
	TextView mTimeTextView;

	/**
	 * Last released slider position plus 10. It starts at 10, which matches position 0, so
	 * releasing at the left end before any other move sends no request.
	 */
	private int currentVTime = 10;

	/**
	 * 性别筛选：0 不限，1 男，2 女
	 */
	private int vgender = 0;
	/**
	 * 在线筛选：0 不过滤，1 只显示在线
	 */
	private int vonline = 0;
	/**
	 * 实名认证筛选：0 不过滤，1 只显示实名认证
	 */
	private int vvalidate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the field is already non-null if setupView or the listeners
		// read it during the superclass's creation steps.
		this.activity = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.searchSameWay;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.same_way_list;
	}

	@Override
	protected void setupView() {
		super.setupView();

		mHeaderRightButton.setVisibility(View.VISIBLE);
		mHeaderRightButton.setImageDrawable(this.getResources().getDrawable(R.drawable.button_filter_bg));

		List<SameWayRoute> routeList = new ArrayList<SameWayRoute>();

		// The adapter starts empty; getDate's success callback clears it and appends each query's
		// result.
		mAdapter = new SameWayListAdapter(activity, routeList);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The first query carries no filter keys, only the ride fields that getDate adds.
		getDate(params);
	}

	/**
	 * Merges the current ride's fields into params while keeping any filter keys already there,
	 * then runs the route query on a task.
	 */
	private void getDate(HashMap<String, Object> params) {
		RideInfo rideInfo = TempBeanHolder.getRideInfo();
		params.put(DalreDexConstants.PARAM_LAT1, rideInfo.getLat1());
		params.put(DalreDexConstants.PARAM_LON1, rideInfo.getLon1());
		params.put(DalreDexConstants.PARAM_LAT2, rideInfo.getLat2());
		params.put(DalreDexConstants.PARAM_LON2, rideInfo.getLon2());
		// The ride's godate is prefixed with its year and a hyphen.
		params.put(DalreDexConstants.PARAM_GODATE,
				DalreDexConstants.godate(rideInfo.getGodate()));
		params.put(DalreDexConstants.PARAM_GOTIME, rideInfo.getGotime());
		params.put(DalreDexConstants.PARAM_PERSONS, rideInfo.getPersons());
		new GetSameWayRouteListTask(activity) {
			@Override
			protected void onSucceed(TaskResult<List<SameWayRoute>> result) {
				super.onSucceed(result);
				// Cleared before appending so each query replaces the list rather than adding to
				// it; an empty result shows the no-data text in place of the list.
				mAdapter.clear();
				if (result.getResult().isEmpty()) {
					mNoDataTextView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mNoDataTextView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				mAdapter.append(result.getResult());
				mAdapter.notifyDataSetChanged();
			}
		}.execute(params);
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		mHeaderLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mNoDataTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mSendAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Final so the task callbacks below can read this same ride after the request
				// returns.
				final RideInfo rideInfo = TempBeanHolder.getRideInfo();
				params.put("lon1", rideInfo.getLon1());
				params.put("lat1", rideInfo.getLat1());
				params.put("lon2", rideInfo.getLon2());
				params.put("lat2", rideInfo.getLat2());
				params.put(DalreDexConstants.PARAM_FROM, rideInfo.getStartPlace());
				params.put(DalreDexConstants.PARAM_TO, rideInfo.getEndPlace());
				params.put(DalreDexConstants.PARAM_GODATE,
						DalreDexConstants.godate(rideInfo.getGodate()));
				params.put(DalreDexConstants.PARAM_GOTIME, rideInfo.getGotime());
				params.put(DalreDexConstants.PARAM_PERSONS, rideInfo.getPersons());
				params.put(DalreDexConstants.PARAM_MONEY, rideInfo.getMoney());
				// Boolean flags are sent as 1 or 0.
				int workday = rideInfo.isWorkday() ? 1 : 0;
				params.put(DalreDexConstants.PARAM_WORKDAY, workday);
				int offlinepay = rideInfo.isOfflinepay() ? 1 : 0;
				params.put(DalreDexConstants.PARAM_OFF_LINE_PAY, offlinepay);
				params.put(DalreDexConstants.PARAM_ROUTES, "");

				new PublishRideTask(activity) {
					protected void onException(ErrorCode errorCode) {
						// Only insufficient balance opens the charge page, passing the ride's
						// money; every error code still reaches the superclass handler afterwards.
						if (errorCode.getCode().equals(ErrorCode.INSUFFICIENT_BALANCE.getCode())) {
							// 跳转到充值提示页
							Intent intent = new Intent(SameWayListActivity.this.activity, ShowChargeActivity.class);
							intent.putExtra("money", rideInfo.getMoney());
							startActivity(intent);
						}
						super.onException(errorCode);
					}

					protected void onSucceed(TaskResult<String> result) {
						super.onSucceed(result);
						final String response = result.getResult();

						// The tip dialog appears only while the saved config asks for it and the
						// ride is not paid offline; otherwise the jump happens at once.
						if (AppConfigDao.getAppConfig().isShowSendSucTip() && !rideInfo.isOfflinepay()) {
							final AlertDialog alertdialog = new AlertDialog.Builder(SameWayListActivity.this.activity).create();
							final View contentView = LinearLayout.inflate(SameWayListActivity.this.activity, R.layout.send_suc_tip,
									null);
							alertdialog.setView(contentView);
							TextView tvSucTip = (TextView) contentView.findViewById(R.id.tvSucTip);
							tvSucTip.setText(String.format(getString(R.string.send_suc_tip,
									TempBeanHolder.getRideInfo().getMoney())));

							CheckBox cbNoRemind = (CheckBox) contentView.findViewById(R.id.cbNoRemind);
							cbNoRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									AppConfig appConfig = AppConfigDao.getAppConfig();
									// Checking "no remind" stores false and unchecking stores
									// true, saved straight away so later publishes skip or show
									// this dialog accordingly.
									appConfig.setShowSendSucTip(isChecked ? false : true);
									AppConfigDao.updateAppConfig(appConfig);
								}
							});

							contentView.findViewById(R.id.btnFinish).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The activity is finished first, then setJump starts
											// the detail page and calls finish again.
											alertdialog.dismiss();
											finish();
											setJump(response);
										}
									});
							alertdialog.setCanceledOnTouchOutside(false);
							alertdialog.show();
						} else {
							setJump(response);
						}
					}

					// Reads count and id from the publish response; optString gives an empty
					// string and optLong gives 0 when a key is missing. The id is stored as the
					// shared ride's rid before the detail page opens with count. A response that
					// isn't a JSON object is only logged, and no page opens.
					private void setJump(String result) {
						try {
							JSONObject response = new JSONObject(result);
							String count = response.optString("count");
							long id = response.optLong("id");
							TempBeanHolder.getRideInfo().setRid(id);
							Intent intent = new Intent(GenericTask.activity,
									SendingOrderDetailMapActivity.class);
							intent.setAction("fromFilRideMessage");
							intent.putExtra("count", count);
							startActivity(intent);
							overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
							finish();
						} catch (JSONException e) {
							LogUtil.e("GenericTask", e.toString());
						}
					}
				}.execute(params);
			}
		});

		mHeaderRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset at each opening so choices made in an earlier dialog don't leak into this
				// one's request.
				vgender = 0;
				vonline = 0;
				vvalidate = 0;
				final AlertDialog alertdialog = new AlertDialog.Builder(activity).create();
				View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_filter, null);
				final CheckBox manCheckBox = (CheckBox) contentView.findViewById(R.id.cbMan);
				final CheckBox femaleCheckBox = (CheckBox) contentView.findViewById(R.id.cbFemale);
				CheckBox onlineCheckBox = (CheckBox) contentView.findViewById(R.id.cbOnline);
				CheckBox authCheckBox = (CheckBox) contentView.findViewById(R.id.cbAuth);
				Button btnOk = (Button) contentView.findViewById(R.id.btnOk);

				manCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The box checked last decides the gender: man gives 1, female gives 2.
						// Unchecking one returns to 0 only when the other box is also unchecked.
						if (isChecked) {
							vgender = 1;
						} else {
							if (!femaleCheckBox.isChecked()) {
								vgender = 0;
							}
						}
					}
				});
				femaleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							vgender = 2;
						} else {
							if (!manCheckBox.isChecked()) {
								vgender = 0;
							}
						}
					}
				});
				onlineCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Online and validate map directly to the box state, 1 when checked and 0
						// otherwise.
						if (isChecked) {
							vonline = 1;
						} else {
							vonline = 0;
						}
					}
				});
				authCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							vvalidate = 1;
						} else {
							vvalidate = 0;
						}
					}
				});

				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						int time = 0;
						// Maps the snapped slider position to the vtime value: 0 to 10, 10 to 30,
						// 20 to 60, 30 to 180, 40 to 360, 50 to 1440; any other position leaves 0.
						switch (mTimeSeekBar.getProgress()) {
						case 0:
							time = 10;
							break;
						case 10:
							time = 30;
							break;
						case 20:
							time = 60;
							break;
						case 30:
							time = 180;
							break;
						case 40:
							time = 360;
							break;
						case 50:
							time = 1440;
							break;
						default:
							break;
						}
						params.put("vtime", time);
						params.put("vgender", vgender);
						params.put("vonline", vonline);
						params.put("vvalidate", vvalidate);
						// getDate adds the ride fields to these four filter keys before the query
						// runs; the dialog closes only after the task has been started.
						getDate(params);
						if (alertdialog.isShowing()) {
							alertdialog.dismiss();
						}
					}
				});
				alertdialog.setView(contentView, 0, 0, 0, 0);
				alertdialog.setCanceledOnTouchOutside(false);
				alertdialog.show();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the passenger route detail page for the tapped route's id; a null item is
				// ignored.
				SameWayRoute route = (SameWayRoute) parent.getAdapter().getItem(position);
				if (route != null) {
					Intent intent = new Intent(activity, PassengerRouteDetailMapActivity.class);
					intent.putExtra("rideInfoId", route.getId());
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				}
			}
		});

		mTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Put in the same position-plus-10 form as currentVTime, so releasing at the
				// unchanged position sends nothing. For example, releasing at 30 gives 40, which
				// differs from 10, so a query with vtime 180 runs and 40 is kept.
				int progress = mTimeSeekBar.getProgress() + 10;
				if (currentVTime != progress) {
					currentVTime = progress;
					// Only vtime is sent here; the gender, online and validate choices from the
					// filter dialog are not included.
					HashMap<String, Object> params = new HashMap<String, Object>();
					int time = 0;
					switch (mTimeSeekBar.getProgress()) {
					case 0:
						time = 10;
						break;
					case 10:
						time = 30;
						break;
					case 20:
						time = 60;
						break;
					case 30:
						time = 180;
						break;
					case 40:
						time = 360;
						break;
					case 50:
						time = 1440;
						break;
					default:
						break;
					}
					params.put("vtime", time);
					getDate(params);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Snaps each raw position into the six steps that the vtime switch knows. For example,
			// a raw 23 is below 25 and becomes 20; if setting 20 fires this callback again, 20
			// maps to itself, so the chain stops.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// 吸附到最近的 10 的整数档位
				if (progress < 5) {
					mTimeSeekBar.setProgress(0);
				} else if (progress < 15) {
					mTimeSeekBar.setProgress(10);
				} else if (progress < 25) {
					mTimeSeekBar.setProgress(20);
				} else if (progress < 35) {
					mTimeSeekBar.setProgress(30);
				} else if (progress < 45) {
					mTimeSeekBar.setProgress(40);
				} else {
					mTimeSeekBar.setProgress(50);
				}
			}
		});
	}

}
