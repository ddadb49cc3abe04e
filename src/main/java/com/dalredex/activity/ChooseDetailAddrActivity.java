/*
 * Lets the user pick a place by typing into one autocomplete field. Each text change sends a
 * place-search request to the Baidu Place web API, limited to the city saved in preferences. The
 * JSON results are parsed into Poi objects that fill the drop-down. Picking an entry writes its
 * coordinates and name into the shared RideInfo from TempBeanHolder, as the start or the end
 * depending on the launching intent's action, and then closes the screen. Going back resets that
 * RideInfo instead.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalredex.R;
import com.dalredex.adapter.AutoCompleteAdapter;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Poi;
import com.dalredex.bean.RideInfo;
import com.dalredex.parser.ArrayParser;
import com.dalredex.parser.PoiParser;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ChooseDetailAddrActivity extends BaseActivity {

	/**
	 * Log tag used when a search response cannot be parsed.
	 */
	private static final String TAG = ChooseDetailAddrActivity.class.getSimpleName();

	private Activity activity;
	@ViewInject(id = R.id.actStartPlace)
	AutoCompleteTextView mStartPlaceAutoCompleteTextView;
	@SuppressWarnings("unused")
	private List<Poi> mEndPoiList;
	private AutoCompleteAdapter mEndPoiListAdapter;
	private List<Poi> mStartPoiList;
	private AutoCompleteAdapter mStartPoiListAdapter;
	@SuppressWarnings("unused")
	private GeoPoint start;
	@SuppressWarnings("unused")
	private GeoPoint end;

	private MKSearch mSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the field is already set for any code the base
		// class's onCreate runs.
		activity = ChooseDetailAddrActivity.this;
		mSearch = new MKSearch();
		// MKSearch is initialised with the application's map manager, but none of the listener
		// callbacks acts on its result; suggestions come from the HTTP request in
		// registerListeners instead.
		mSearch.init(DalreDexApplication.mBMapManager, new MKSearchListener() {
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int type) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
				if (res != null && res.getAllSuggestions() == null) {
				}
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
			}
		});
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setupView() {
		super.setupView();
		mEndPoiList = new ArrayList<Poi>();
		mStartPoiList = new ArrayList<Poi>();
		// The adapter wraps mStartPoiList and receives 20, the same number as the page_size the
		// search request asks for.
		mStartPoiListAdapter = new AutoCompleteAdapter(activity, mStartPoiList, 20);
		mStartPlaceAutoCompleteTextView.setAdapter(mStartPoiListAdapter);
		// A threshold of 1 lets the drop-down open after the first typed character.
		mStartPlaceAutoCompleteTextView.setThreshold(1);
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.ride;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.choose_detail_addr;
	}

	@Override
	public void onBackPressed() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the screen closes.
		imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		String action = getIntent().getAction();
		// If the launching intent has a blank action, PassengerMainActivity is started before this
		// screen finishes.
		if (StringUtils.isBlank(action)) {
			startActivity(new Intent(activity, PassengerMainActivity.class));
		}
		// Replacing RideInfo with a new instance discards any start or end picked earlier.
		TempBeanHolder.setRideInfo(new RideInfo());
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void registerListeners() {
		super.registerListeners();
		mStartPlaceAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The position indexes the adapter's full item list, which the last successful
				// search response filled.
				Poi poi = mStartPoiListAdapter.getAllItems().get(position);
				String text = poi.getName();
				mStartPlaceAutoCompleteTextView.setText(text);
				RideInfo rideInfo = TempBeanHolder.getRideInfo();
				String action = getIntent().getAction();
				// An action of "searchStart" fills lat1, lon1 and startPlace, and "searchEnd"
				// fills lat2, lon2 and endPlace. Any other action, or a blank one, leaves RideInfo
				// unchanged, but the screen still finishes.
				if (StringUtils.isNotBlank(action)) {
					if (action.equals("searchStart")) {
						rideInfo.setLat1(poi.getLat());
						rideInfo.setLon1(poi.getLng());
						rideInfo.setStartPlace(text);
					} else if (action.equals("searchEnd")) {
						rideInfo.setLat2(poi.getLat());
						rideInfo.setLon2(poi.getLng());
						rideInfo.setEndPlace(text);
					}
				}
				finish();
			}
		});
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
		mStartPlaceAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This fires on every change, and each non-empty text sends its own request.
				// Because each success clears and refills the adapter, whichever response arrives
				// last decides the list.
				if (mStartPlaceAutoCompleteTextView.getText().toString().length() > 0) {
					String keyword = mStartPlaceAutoCompleteTextView.getText().toString();
					try {
						// The keyword and the city are URL-encoded as UTF-8 so that spaces and
						// non-ASCII characters survive in the query string; for example, "a b"
						// becomes "a+b".
						String keywordText = URLEncoder.encode(keyword, "utf-8");

						// The city comes from the "locationCity" preference, with a fixed default
						// when nothing is saved.
						String locationCity = SharedPreferencesUtil.getString("locationCity", "全国");
						locationCity = URLEncoder.encode(locationCity, "utf-8");

						// The request asks for up to 20 results in JSON, signed with the key from
						// DalreDexConstants.
						String requestUrl = String.format("http://api.map.baidu.com/place/v2/search?query=%s&region=%s&page_size=20&output=json&ak=%s", keywordText, locationCity, DalreDexConstants.getBaiDuMapKey());
						FinalHttp fh = new FinalHttp();
						fh.get(requestUrl, new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								try {
									JSONObject jsonObject = new JSONObject(t);
									String message = jsonObject.optString("message");
									// optString returns an empty string when "message" is missing,
									// so the comparison cannot throw. Any reply other than "ok"
									// leaves the list as it was.
									if (message.equals("ok")) {
										String results = jsonObject.optString("results");
										// "results" holds a JSON array that ArrayParser turns into
										// Poi objects, using PoiParser for each element.
										List<Poi> suggestions = ArrayParser.getInstance(PoiParser.getInstance()).parse(results);
										// Clearing before appending replaces the old suggestions
										// rather than adding to them.
										mStartPoiListAdapter.clear();
										mStartPoiListAdapter.append(suggestions);
										// The drop-down opens only while the field still has
										// focus, so a late response does not pop up over another
										// view.
										if (mStartPlaceAutoCompleteTextView.isFocused()) {
											mStartPlaceAutoCompleteTextView.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
											mStartPlaceAutoCompleteTextView.setDropDownVerticalOffset(20);
											mStartPlaceAutoCompleteTextView.setDropDownHorizontalOffset(-1000);
											mStartPoiListAdapter.notifyDataSetChanged();
											mStartPlaceAutoCompleteTextView.showDropDown();
										}
									}
								} catch (Exception e) {
									// A parse error is logged, and no drop-down is shown for that
									// response.
									LogUtil.e(TAG, e.toString());
								}
							}
						});
					} catch (UnsupportedEncodingException e) {
						// If encoding fails, the trace is printed and no request is sent.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
