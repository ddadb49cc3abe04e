/*
 * Collects a passenger's ride request (date, time, seat count, start and end point and a shared
 * fuel fee), proposes a fee from the route length, and publishes the ride. The request is kept in
 * the shared RideInfo from TempBeanHolder: setupView restores the form from it, and each picker,
 * button and text listener writes its change straight back into it. setTip starts an asynchronous
 * driving-route search whose listener, created in onCreate, turns the route length into a
 * per-person fee using the tiered formula in systemConfig. If that search fails, setMoneyTipDirect
 * estimates the distance from the straight line instead. The send button builds the request map
 * from RideInfo and the checkboxes, runs PublishRideTask, and on success opens the order map
 * screen.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;
import com.dalredex.R;
import com.dalredex.adapter.AutoCompleteAdapter;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.AppConfig;
import com.dalredex.bean.Poi;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.SystemConfig;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.GenericTask;
import com.dalredex.task.PublishRideTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class FillRideMessageActivity extends BaseActivity {

	private final static String TAG = FillRideMessageActivity.class
			.getSimpleName();

	@ViewInject(id = R.id.tvGoDate)
	TextView mGoDateTextView;

	@ViewInject(id = R.id.rlGoDate)
	RelativeLayout mGoDateRelativeLayout;

	@ViewInject(id = R.id.tvGoTime)
	TextView mGoTimeTextView;

	@ViewInject(id = R.id.rlGoTime)
	RelativeLayout mGoTimeRelativeLayout;

	@ViewInject(id = R.id.rbOne)
	RadioButton mOneRadioButton;

	@ViewInject(id = R.id.rbTwo)
	RadioButton mTwoRadioButton;

	@ViewInject(id = R.id.rbThree)
	RadioButton mThreeRadioButton;

	@ViewInject(id = R.id.rbFour)
	RadioButton mFourRadioButton;

	@ViewInject(id = R.id.rgPerson)
	RadioGroup mPersonRadioGroup;

	@ViewInject(id = R.id.actStartPlace)
	TextView mStartPlaceAutoCompleteTextView;

	@ViewInject(id = R.id.actEndPlace)
	TextView mEndPlaceAutoCompleteTextView;

	@ViewInject(id = R.id.tvTip)
	TextView mTipTextView;

	@ViewInject(id = R.id.etGasFee)
	EditText mGasFeeEditText;

	private List<Poi> mEndPoiList;

	private List<Poi> mStartPoiList;

	@ViewInject(id = R.id.btnAdd)
	Button mAddButton;

	@ViewInject(id = R.id.btnSubtract)
	Button mSubtractButton;

	@ViewInject(id = R.id.btnAllSend)
	TextView mAllSendButton;

	private AutoCompleteAdapter mEndPoiListAdapter;
	private AutoCompleteAdapter mStartPoiListAdapter;

	@ViewInject(id = R.id.imgWhat)
	ImageView mWhatImageView;

	@ViewInject(id = R.id.btnSpecifyingSend)
	Button mSpecifyingSendButton;

	@ViewInject(id = R.id.cbIsWorkDay)
	CheckBox mIsWorkDayCheckBox;

	@ViewInject(id = R.id.cbOffLinePay)
	CheckBox mOffLinePayCheckBox;

	/**
	 * Current fee in whole yuan, written back to RideInfo.money. Depending on the path it holds
	 * the per-person suggestion (at least 5) or the total typed into the fee field.
	 */
	private int money = 5;

	private MKSearch mSearch;

	/**
	 * Route end points, set by setTip and read again by the route listener when it falls back to
	 * setMoneyTipDirect.
	 */
	private GeoPoint start;
	private GeoPoint end;

	/**
	 * Fee formula parsed from the online config; it stays null if parsing fails, and then both fee
	 * calculations do nothing.
	 */
	private SystemConfig systemConfig;

	private Activity activity;

	/**
	 * Per-person fee as calculated, before the floor of 5 is applied; the seat-count radio buttons
	 * multiply this value.
	 */
	private int mPrice = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity, systemConfig and mSearch are all set before super.onCreate at the end of this
		// method, and setupView and setTip read them.
		activity = this;

		// The "config" online parameter holds JSON that Jackson maps onto SystemConfig. On an
		// IOException only the stack trace is printed and systemConfig keeps its previous value.
		String config = MobclickAgent.getConfigParams(activity, "config");
		ObjectMapper mapper = new ObjectMapper();
		try {
			systemConfig = mapper.readValue(config, SystemConfig.class);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mSearch = new MKSearch();
		// Only the driving-route callback does real work; the other callbacks are required by the
		// interface and do nothing.
		mSearch.init(DalreDexApplication.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			/**
			 * 获取驾车路线规划结果，失败时按直线距离估算油费
			 *
			 * @param res
			 *            驾车路线规划结果
			 * @param error
			 *            错误号
			 */
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				LogUtil.i(
						TAG,
						String.format("distance error %s ", error));
				if (error == 0 && res != null) {
					// 取第一条驾车路线的距离
					float distance = res.getPlan(0).getRoute(0)
							.getDistance();

					LogUtil.i(
							TAG,
							String.format("distance %s ", distance));
					DecimalFormat df = new DecimalFormat();
					df.applyPattern("#0.0");
					// Metres become kilometres with one decimal for the tip text, e.g. 12345 m
					// gives "12.3".
					String format = df.format(distance / 1000.0);
					if (systemConfig != null) {
						int[] limit = systemConfig.getFormula().getLimit();
						Float[] price = systemConfig.getFormula().getPrice();
						// Each limit entry, in km, is paired with the price entry at the same
						// index, so arrays of different lengths skip the whole calculation.
						if (limit.length == price.length) {
							float result = 0;
							// Trace with limit [10, 30], price [1.0, 0.8] and 15000 m: at i=0,
							// 10000 < 15000 and 15000 > 30, so result becomes 0.8 and the loop
							// goes on; at i=1, 30000 >= 15000, so result becomes price[0] = 1.0
							// and the loop stops. At 40000 m no limit is reached, so result ends
							// as 0.8.
							for (int i = 0; i < limit.length; i++) {
								int limitMin = limit[i] * 1000;
								if (limitMin > distance || limitMin == distance) {
									if (i == 0) {
										result = price[0];
									} else {
										result = price[i - 1];
									}
									break;
								}
								else if (distance > limit[limit.length - 1]) {
									result = price[limit.length - 1];
									continue;
								}

							}

							// Truncates to whole yuan, e.g. 12345 m at 1.5 gives (int) 18.52 = 18.
							// mPrice keeps this value before the floor of 5 is applied.
							money = (int) (distance / 1000 * result);
							mPrice = money;
							if (money < 5) {
								money = 5;
							}
							mTipTextView.setText(String.format(
									"距离约%s公里，建议人均分摊油费%d元", format, money));
							// The fee field shows the total for all seats, e.g. 18 × 2 persons =
							// 36; a total below 5 is shown as 5.
							int total = money
									* TempBeanHolder.getRideInfo().getPersons();
							if (total > 4) {
								mGasFeeEditText.setText(total + "");
							} else {
								mGasFeeEditText.setText("5");
							}
							// RideInfo stores the per-person fee, but the field above shows the
							// total.
							TempBeanHolder.getRideInfo().setMoney(money);
						}
					}
				} else {
					// 路线规划失败时按直线距离估算
					setMoneyTipDirect(start, end);
					LogUtil.i(TAG, String.format(
							"distance %s ", start));
				}
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
			}
		});

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupView() {
		super.setupView();

		mEndPoiList = new ArrayList<Poi>();
		mStartPoiList = new ArrayList<Poi>();

		mEndPoiListAdapter = new AutoCompleteAdapter(activity, mEndPoiList, 20);
		mStartPoiListAdapter = new AutoCompleteAdapter(activity, mStartPoiList,
				20);

		// Defaults to today's date and the current time; the values stored in RideInfo replace
		// these below when present.
		mGoDateTextView.setText(DalreDexConstants.DF_MM_dd.format(new Date()));

		mGoTimeTextView.setText(DalreDexConstants.DF_HH_MM.format(new Date()));

		// Only a ride without a time takes the current one, so a chosen time is restored below.
		if (StringUtils.isBlank(TempBeanHolder.getRideInfo().getGotime())) {
			TempBeanHolder.getRideInfo().setGotime(
					mGoTimeTextView.getText().toString());
		}

		RideInfo rideInfo = TempBeanHolder.getRideInfo();

		// 时间相关缓存
		String gotime = rideInfo.getGotime();
		if (StringUtils.isNotBlank(gotime)) {
			mGoTimeTextView.setText(gotime);
		}
		String godate = rideInfo.getGodate();
		if (StringUtils.isNotBlank(godate)) {
			Date parse;
			try {
				parse = DalreDexConstants.DF_yyyy_MM_dd.parse(godate);
				mGoDateTextView.setText(DalreDexConstants.DF_MM_dd.format(parse));
			} catch (ParseException e) {
				// A date picked on this form is stored as the "MM-dd" text it shows.
				mGoDateTextView.setText(godate);
				e.printStackTrace();
			}
		}

		// 起始点位置相关缓存
		String nodes = TempBeanHolder.getRideInfo().getNodes();
		if (StringUtils.isNotBlank(nodes)) {
			// lon,lat|..|..|..
			String[] split = nodes.split("\\|");
			if (split.length > 0) {
				String start = split[0];
				String[] startss = start.split("\\,");
				double lat1 = Double.valueOf(startss[1]);
				double lon1 = Double.valueOf(startss[0]);
				// GeoPoint takes microdegrees, latitude first, e.g. lat 39.9 becomes 39900000.
				GeoPoint startGeo = new GeoPoint((int) (lat1 * 1e6),
						(int) (lon1 * 1e6));
				OverlayItem startItem = new OverlayItem(startGeo, "起点", "");
				startItem.setMarker(getResources().getDrawable(R.drawable.ckqd));

				// end
				String end = split[split.length - 1];
				String[] endss = end.split("\\,");
				double lat2 = Double.valueOf(endss[1]);
				double lon2 = Double.valueOf(endss[0]);

				// The coordinates parsed from nodes replace any coordinates already in RideInfo,
				// so setTip below uses the route's end points.
				TempBeanHolder.getRideInfo().setLat1(lat1);
				TempBeanHolder.getRideInfo().setLon1(lon1);
				TempBeanHolder.getRideInfo().setLat2(lat2);
				TempBeanHolder.getRideInfo().setLon2(lon2);

			}
		}
		// Starts the route search, or writes 0 into the tip and fee field when a coordinate is
		// missing.
		setTip(rideInfo.getLat1(), rideInfo.getLon1(), rideInfo.getLat2(),
				rideInfo.getLon2());

		// A zero fee means none was stored, so the default of 5 is stored. Otherwise the field is
		// refilled with the stored per-person fee times the seat count.
		if (rideInfo.getMoney() == 0) {
			rideInfo.setMoney(money);
		} else {
			mGasFeeEditText.setText(""
					+ (rideInfo.getMoney() * rideInfo.getPersons()));
		}

		 // A seat count of 0 is treated as 1. Counts above 4 leave every radio button unchecked.
		 switch (rideInfo.getPersons()) {
		 case 0:
		 mOneRadioButton.setChecked(true);
		 TempBeanHolder.getRideInfo().setPersons(1);
		 break;
		 case 1:
		 mOneRadioButton.setChecked(true);
		 break;
		 case 2:
		 mTwoRadioButton.setChecked(true);
		 break;
		 case 3:
		 mThreeRadioButton.setChecked(true);
		 break;
		 case 4:
		 mFourRadioButton.setChecked(true);
		 break;

		 default:
		 break;
		 }

		if (StringUtils.isNotBlank(rideInfo.getEndPlace())) {
			mEndPlaceAutoCompleteTextView.setText(rideInfo.getEndPlace());
		}
		mStartPlaceAutoCompleteTextView.setText(rideInfo.getStartPlace());

		// The godate field stores the "MM-dd" text shown on screen, not the "yyyy-MM-dd" form
		// parsed above; the catch above shows a stored "MM-dd" as it is.
		rideInfo.setGodate(mGoDateTextView.getText().toString());

	}

	@Override
	public void onBackPressed() {
		// With no intent action the passenger home screen is started first. In every case the
		// shared ride draft is reset before the screen closes.
		Intent intent = getIntent();
		String action = intent.getAction();
		if (StringUtils.isBlank(action)) {
			Intent localIntent = new Intent(activity,
					PassengerMainActivity.class);
			startActivity(localIntent);

		}
		TempBeanHolder.setRideInfo(new RideInfo());
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();

		// The header back button finishes the screen for the "fromOrderList" action and opens the
		// passenger home screen when no action is set. Every path then resets the draft and
		// finishes.
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent intent = FillRideMessageActivity.this.getIntent();
				String action = intent.getAction();
				if(StringUtils.isNotBlank(action)){
					if (action.equals("fromOrderList")) {
						FillRideMessageActivity.this.finish();
					} 
				}else{
					Intent localIntent = new Intent(activity,
							PassengerMainActivity.class);
					startActivity(localIntent);
				}

					TempBeanHolder.setRideInfo(new RideInfo());
					overridePendingTransition(R.anim.zoom_enter,
							R.anim.zoom_exit);
					FillRideMessageActivity.this.finish();
				
			}
		});

		mWhatImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

				alertDialog.setMessage("根据您的喜好要求，指定某位顺路车主来搭乘您哦!");
				alertDialog.setButton("关闭", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						alertDialog.dismiss();
					}
				});

				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}
		});

		mSpecifyingSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// The checkbox states are stored in RideInfo before the same-way driver list
				// opens, because that screen gets no extras.
				TempBeanHolder.getRideInfo().setOfflinepay(
						mOffLinePayCheckBox.isChecked());
				TempBeanHolder.getRideInfo().setWorkday(mIsWorkDayCheckBox.isChecked());
				Intent intent = new Intent(activity, SameWayListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});

		mGoDateRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// The year is always the current one. Month and day are read from the "MM-dd" text
				// and stay 0 if the text does not split into two parts.
				int year = 0;
				int month = 0;
				int day = 0;

				year = Integer.valueOf(DalreDexConstants.DF_yyyy
						.format(new Date()));

				String currentDate = mGoDateTextView.getText().toString();
				if (StringUtils.isNotBlank(currentDate)) {
					try {
						String[] split = currentDate.split("-");
						if (split.length == 2) {
							month = Integer.valueOf(split[0]);
							day = Integer.valueOf(split[1]);
						}
					} catch (NumberFormatException e) {
						LogUtil.e(TAG,
								e.toString());
					}
				}
				// The picker expects a month from 0 to 11, hence month - 1.
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						activity, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								// The chosen day keeps the current time of day, so any day from
								// today onward is after the "now minus one day" limit, and earlier
								// days show the date error toast.
								Calendar calendar = Calendar.getInstance();
								calendar.set(Calendar.YEAR, year);
								calendar.set(Calendar.MONTH, monthOfYear);
								calendar.set(Calendar.DATE, dayOfMonth);

								Date date = calendar.getTime();
								Date now = new Date();
								Date yesterday = DateUtils
										.addDays(now, -1);
								if (yesterday.before(date)) {
									// Month and day are each padded to two digits, e.g.
									// monthOfYear 2 and day 5 give "03-05"; monthOfYear > 8 means
									// months 10 to 12.
									if (dayOfMonth > 9) {
										if (monthOfYear > 8) {
											mGoDateTextView
													.setText(String
															.format("%d-%d",
																	monthOfYear + 1,
																	dayOfMonth));
										} else {
											mGoDateTextView
													.setText(String
															.format("%s-%d",
																	"0"
																			+ (monthOfYear + 1),
																	dayOfMonth));
										}
									} else {
										if (monthOfYear > 8) {
											mGoDateTextView
													.setText(String
															.format("%d-%s",
																	monthOfYear + 1,
																	"0"
																			+ dayOfMonth));
										} else {
											mGoDateTextView
													.setText(String
															.format("%s-%s",
																	"0"
																			+ (monthOfYear + 1),
																	"0"
																			+ dayOfMonth));
										}
									}
									// Only an accepted date is stored, in the same "MM-dd" form
									// the view shows.
									TempBeanHolder
											.getRideInfo()
											.setGodate(
													mGoDateTextView.getText()
															.toString());

								} else {
									Toast.makeText(activity,
											activity.getString(R.string.dateError),
											Toast.LENGTH_LONG).show();
								}
							}
						}, year, month - 1, day);
				if (!datePickerDialog.isShowing()) {
					datePickerDialog.show();
				}
			}
		});

		this.mPersonRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						// Each seat count sets the fee field to mPrice times the count, with at
						// least 5, e.g. mPrice 12 with three seats gives 36. RideInfo.money itself
						// is not changed here.
						switch (checkedId) {
						case R.id.rbOne:
							TempBeanHolder.getRideInfo().setPersons(1);
							if (mPrice > 4) {
								mGasFeeEditText.setText(String.format("%d",
										mPrice));
							} else {

								mGasFeeEditText.setText(String.format("%d", 5));
							}
							break;

						case R.id.rbTwo:
							TempBeanHolder.getRideInfo().setPersons(2);
							int twoPersonsFee = mPrice * 2;
							if (twoPersonsFee > 4) {
								mGasFeeEditText.setText(String.format("%d", twoPersonsFee));
							} else {

								mGasFeeEditText.setText(String.format("%d", 5));
							}
							break;

						case R.id.rbThree:
							int threePersonsFee = mPrice * 3;
							if (threePersonsFee > 4) {
								mGasFeeEditText.setText(String.format("%d", threePersonsFee));
							} else {
								mGasFeeEditText.setText(String.format("%d", 5));
							}
							TempBeanHolder.getRideInfo().setPersons(3);
							break;

						case R.id.rbFour:
							int fourPersonsFee = mPrice * 4;
							if (fourPersonsFee > 4) {
								mGasFeeEditText.setText(String.format("%d", fourPersonsFee));
							} else {
								mGasFeeEditText.setText(String.format("%d", 5));
							}
							TempBeanHolder.getRideInfo().setPersons(4);
							break;

						default:
							break;
						}

					}
				});

		mGoTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Starts from the current hour and minute, then reads the shown "H:mm" text if
				// there is one.
				String currentTime = mGoTimeTextView.getText().toString();
				int hour = 0, minute = 0;
				Date date = new Date();
				hour = date.getHours();
				minute = date.getMinutes();
				if (StringUtils.isNotBlank(currentTime)) {
					String[] split = currentTime.split(":");
					if (split.length > 0) {
						hour = Integer.valueOf(split[0]);
						minute = Integer.valueOf(split[1]);
					}
				}
				// The last argument true opens the picker in 24-hour mode.
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						activity, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hour,
									int minute) {
								// Only the minute is padded, e.g. 8:05 gives "8:05" and 20:30
								// gives "20:30".
								if (minute < 10) {
									mGoTimeTextView
											.setText(String
													.format("%d:0%d", hour,
															minute));
								} else {
									mGoTimeTextView
											.setText(String
													.format("%d:%d", hour,
															minute));
								}
								TempBeanHolder.getRideInfo().setGotime(
										mGoTimeTextView.getText().toString());

							}
						}, hour, minute, true);
				if (!timePickerDialog.isShowing()) {
					timePickerDialog.setCanceledOnTouchOutside(false);
					timePickerDialog.show();
				}

			}
		});

		mAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Setting the text below also runs the TextWatcher, which parses the same number
				// back into money.
				money++;
				TempBeanHolder.getRideInfo().setMoney(money);
				mGasFeeEditText.setText(String.format("%d", money));

			}
		});

		mSubtractButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// The fee never goes below 5. At the floor the toast is shown and the value is
				// written back unchanged.
				if (money > 5) {
					money--;

				} else {
					Toast.makeText(activity, "最低分摊油费为5元",
							Toast.LENGTH_LONG).show();
				}
				TempBeanHolder.getRideInfo().setMoney(money);
				mGasFeeEditText.setText(String.format("%d", money));

			}
		});

		mAllSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// The number in the fee field becomes the fee that is sent. It has to be at least
				// 5; a blank field does nothing.
				String gasFee = mGasFeeEditText.getText().toString();
				if (StringUtils.isNotBlank(gasFee)) {
					money = Integer.valueOf(gasFee);

					if (money > 4) {

						Map<String, Object> params = new HashMap<String, Object>();
						RideInfo rideInfo = TempBeanHolder.getRideInfo();
						rideInfo.setMoney(money);
						rideInfo.setOfflinepay(mOffLinePayCheckBox
								.isChecked());

						// The coordinates come from RideInfo as restored in setupView, not from
						// the GeoPoint fields.
						params.put("lon1", rideInfo.getLon1());
						params.put("lat1", rideInfo.getLat1());
						params.put("lon2", rideInfo.getLon2());
						params.put("lat2", rideInfo.getLat2());

						params.put(DalreDexConstants.PARAM_FROM,
								rideInfo.getStartPlace());
						params.put(DalreDexConstants.PARAM_TO,
								rideInfo.getEndPlace());

						// The year is prepended to the stored "MM-dd" to form "yyyy-MM-dd".
						params.put(DalreDexConstants.PARAM_GODATE,
								DalreDexConstants.godate(rideInfo.getGodate()));

						// 设定拼车时间点, 例如: 20:30
						params.put(DalreDexConstants.PARAM_GOTIME,
								rideInfo.getGotime());

						// 设定拼车乘客数量
						params.put(DalreDexConstants.PARAM_PERSONS,
								rideInfo.getPersons());

						// 油费
						params.put(DalreDexConstants.PARAM_MONEY, Integer.valueOf(gasFee));

						// Workday
						params.put(DalreDexConstants.PARAM_WORKDAY, mIsWorkDayCheckBox
								.isChecked() ? 1 : 0);

						params.put(DalreDexConstants.PARAM_OFF_LINE_PAY,
								mOffLinePayCheckBox.isChecked() ? 1 : 0);

						// 期望路线
						params.put(DalreDexConstants.PARAM_ROUTES, "");

						new PublishRideTask(activity) {

							@Override
							protected void onException(ErrorCode errorCode) {
								// An insufficient-balance error also opens the top-up screen with
								// the current fee. The base class handling runs in every case.
								if (errorCode != null && errorCode.getCode().equals(ErrorCode.INSUFFICIENT_BALANCE.getCode())) {
							        Intent localIntent = new Intent(FillRideMessageActivity.this.activity,
							          ShowChargeActivity.class);
							        localIntent.putExtra("money", FillRideMessageActivity.this.money);
							        startActivity(localIntent);
								}
								
								super.onException(errorCode);
							}
							
							@Override
							protected void onSucceed(TaskResult<String> userTaskResult) {
								super.onSucceed(userTaskResult);

								final String result = userTaskResult.getResult();
								// The success tip is skipped when the user turned it off earlier
								// or chose offline payment. In both cases the app goes straight to
								// the next screen.
								if (AppConfigDao.getAppConfig().isShowSendSucTip() 
										&& !mOffLinePayCheckBox.isChecked()) {
									final AlertDialog alertDialog = new AlertDialog.Builder(
											FillRideMessageActivity.this.activity).create();

									View view = LinearLayout.inflate(FillRideMessageActivity.this.activity,
											R.layout.send_suc_tip, null);
									alertDialog.setView(view);

									TextView tvSucTip = (TextView) view
											.findViewById(R.id.tvSucTip);
									tvSucTip.setText(String.format(
											getString(R.string.send_suc_tip,
											TempBeanHolder.getRideInfo()
													.getMoney())));

									CheckBox checkBox = (CheckBox) view
											.findViewById(R.id.cbNoRemind);
									// Ticking "no remind" stores the opposite flag, so checked
									// means the tip is no longer shown.
									checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											AppConfig readAppConfig = AppConfigDao
													.getAppConfig();
											readAppConfig.setShowSendSucTip(!isChecked);
											AppConfigDao
													.updateAppConfig(readAppConfig);
										}
									});
									final View finishButton = view
											.findViewById(R.id.btnFinish);
									finishButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											// The dialog is closed and this screen finished before
											// setJump starts the order map screen.
											alertDialog.dismiss();
											FillRideMessageActivity.this
													.finish();
											setJump(result);
										}
									});

									alertDialog
											.setCanceledOnTouchOutside(false);
									alertDialog.show();

								} else {
									setJump(result);
								}
							}

							// Reads "count" and "id" from the JSON reply, stores id as the ride
							// id, and opens the order map screen with that count. If the reply is
							// not valid JSON the error is only logged and the screen stays open.
							private void setJump(String resultString) {
								try {
									JSONObject jsonObject = new JSONObject(
											resultString);
									String count = jsonObject.optString("count");
									long rid = jsonObject.optLong("id");
									TempBeanHolder.getRideInfo().setRid(rid);
									Intent intent = new Intent(
											GenericTask.activity,
											SendingOrderDetailMapActivity.class);
									intent.setAction("fromFilRideMessage");
									intent.putExtra("count", count);
									startActivity(intent);
									overridePendingTransition(
											R.anim.zoom_enter, R.anim.zoom_exit);
									FillRideMessageActivity.this.finish();
								} catch (JSONException e) {
									LogUtil.e(
											"GenericTask", e.toString());
									
								}
							}
						}.execute(params);
					} else {
						Toast.makeText(activity, "最低分摊油费为5元", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});

		mGasFeeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Also runs when code calls setText on this field, so each fee shown by the other
				// handlers is parsed into money here. A blank field leaves money unchanged but
				// still stores it.
				String gasFee = mGasFeeEditText.getText().toString();
				if (StringUtils.isNotBlank(gasFee)) {
					try {
						money = Integer.parseInt(gasFee);

						// Values under 5 are kept and only trigger a toast; the minimum is
						// enforced again when the ride is sent.
						if (money < 5) {
							Toast
									.makeText(activity, "最低分摊油费为5元",
											Toast.LENGTH_LONG).show();
						}
					} catch (NumberFormatException e) {
						LogUtil.e(
								TAG, e.toString());
					}
				}
				TempBeanHolder.getRideInfo().setMoney(money);
			}
		});

	}

	/**
	 * Any coordinate equal to 0 counts as missing. Otherwise the end points are stored in start
	 * and end and an asynchronous driving search begins, whose result arrives in
	 * onGetDrivingRouteResult.
	 */
	private void setTip(double lat1, double lon1, double lat2, double lon2) {
		LogUtil.i(
				TAG,
				String.format("distance %s ", lat1));
		if (lat1 == 0 || lat2 == 0 || lon1 == 0 || lon2 == 0) {
			mTipTextView.setText(String.format("距离约%s公里，建议人均分摊油费%d元", 0, 0));
			mGasFeeEditText.setText("0");
		} else {
			start = new GeoPoint((int) (lat1 * 1e6), (int) (lon1 * 1e6));
			end = new GeoPoint((int) (lat2 * 1e6), (int) (lon2 * 1e6));

			DecimalFormat df = new DecimalFormat();
			df.applyPattern("#0.0");
			// 发起驾车路线规划检索

			// 设置起点
			MKPlanNode stNode = new MKPlanNode();
			stNode.pt = start;

			// 设置终点
			MKPlanNode enNode = new MKPlanNode();
			enNode.pt = end;

			// The city arguments are null; only the two points are given.
			mSearch.drivingSearch(null, stNode, null, enNode);
		}

	}

	/**
	 * Estimates the fee when route planning fails, using the same tier loop as the route listener.
	 * Nothing happens if either point is null or systemConfig is null.
	 */
	private void setMoneyTipDirect(GeoPoint start, GeoPoint end) {
		if (start != null && end != null) {
			DecimalFormat df = new DecimalFormat();
			df.applyPattern("#0.0");

			// 设置起点
			MKPlanNode stNode = new MKPlanNode();
			stNode.pt = start;

			// 设置终点
			MKPlanNode enNode = new MKPlanNode();
			enNode.pt = end;

			// 直线距离乘以系数估算行车距离
			double distance = DistanceUtil.getDistance(start, end);
			// The straight-line distance in metres times 1.3 stands in for the driving distance,
			// e.g. 10000 m becomes 13000 m, which is 13.0 km in the tip.
			distance *= 1.3;
			String format1 = df.format(distance / 1000);

			if (systemConfig != null) {
				int[] limit = systemConfig.getFormula().getLimit();
				Float[] price = systemConfig.getFormula().getPrice();
				if (limit.length == price.length) {
					float result = 0;
					for (int i = 0; i < limit.length; i++) {
						int limitMin = limit[i]*1000;
						if (limitMin > distance || limitMin == distance) {
							if (i == 0) {
								result = price[0];
							} else {
								result = price[i - 1];
							}
							break;
						}
						else if (distance > limit[limit.length - 1]) {
							result = price[limit.length - 1];
							continue;
						}

					}

					// Same truncation and floor of 5 as for a planned route; mPrice keeps the
					// value before the floor.
					money = (int) ((distance / 1000) * result);

					mPrice = money;
					if (money < 5) {
						money = 5;
					}
					mTipTextView.setText(String.format("距离约%s公里，建议人均分摊油费%d元",
							format1, money));
					// Unlike the route listener, a total below 5 is written as it is.
					mGasFeeEditText.setText((money * TempBeanHolder
							.getRideInfo().getPersons()) + "");
					TempBeanHolder.getRideInfo().setMoney(money);
				}
			}
		}
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.ride;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.fill_ride_msg;
	}
}
