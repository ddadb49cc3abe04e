/*
 * Passenger's home, and the holder of the menu tables and registerEntry that DriverMainActivity
 * reuses. The place rows open ChooseDetailAddrActivity with action searchStart or searchEnd and
 * keep this screen open; onResume reads the start and end back from the shared RideInfo in
 * TempBeanHolder, creating it on a first visit. The other entries start their screen and finish
 * this one. Back opens the user-type choice.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.bean.RideInfo;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.TempBeanHolder;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The passenger's home: pick the start and the destination, then fill in and send the ride
 * request; cars nearby, my trips, all orders, and the menu screens.
 */
public class PassengerMainActivity extends BaseActivity {

	static final String TAG = "PassengerMainActivity";

	/**
	 * The menu rows of both homes and the screens they open.
	 */
	static final int[] MENU_IDS = { R.id.btnMessage, R.id.btnSetting, R.id.btnPersonalCenter,
			R.id.btnRanking, R.id.btnRecommend, R.id.btnVCertification };
	/**
	 * Paired with MENU_IDS by index: both loops take MENU_SCREENS[i] for MENU_IDS[i], so the two
	 * arrays must keep the same length and order.
	 */
	static final Class<?>[] MENU_SCREENS = { MessageActivity.class, SettingActivity.class,
			PersonalCenterActivity.class, RankingActivity.class, RecommendTabActivity.class,
			VCertificationActivity.class };

	@ViewInject(id = R.id.tvStartPlace)
	TextView mStartPlaceTextView;
	@ViewInject(id = R.id.tvEndPlace)
	TextView mEndPlaceTextView;

	@Override
	protected int getTitleResourceId() {
		return R.string.ride;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.passenger_main;
	}

	/**
	 * Opens screen with the home's TAG as action, so that its back returns to a new home; the home
	 * finishes meanwhile.
	 */
	static void registerEntry(final Activity home, final String tag, int id, final Class<?> screen) {
		home.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(home, screen);
				intent.setAction(tag);
				home.startActivity(intent);
				home.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				home.finish();
			}
		});
	}

	/**
	 * Opens screen and finishes the home; the screen's back starts the home again.
	 */
	private void registerFinishingEntry(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PassengerMainActivity.this, screen));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		});
	}

	/**
	 * ChooseDetailAddrActivity writes the chosen place into TempBeanHolder's ride and finishes,
	 * so this home stays open beneath it.
	 */
	private void registerPlaceEntry(View view, final String action) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PassengerMainActivity.this, ChooseDetailAddrActivity.class);
				intent.setAction(action);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		for (int i = 0; i < MENU_IDS.length; i++) {
			registerEntry(this, TAG, MENU_IDS[i], MENU_SCREENS[i]);
		}
		// Becoming a driver goes through the same path, so that screen also receives this home's
		// TAG as its action.
		registerEntry(this, TAG, R.id.btnBecomeDriver, CompleteDriverInfoActivity.class);
		registerPlaceEntry(mStartPlaceTextView, "searchStart");
		registerPlaceEntry(mEndPlaceTextView, "searchEnd");
		registerFinishingEntry(R.id.btnNext, FillRideMessageActivity.class);
		registerFinishingEntry(R.id.btnMyTrip, OrderListTabActivity.class);
		registerFinishingEntry(R.id.btnAllOrder, AllOrderListActivity.class);
		findViewById(R.id.btnNearlyCar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last stored position, in microdegrees.
				Intent intent = new Intent(PassengerMainActivity.this, NearlyCarActivity.class);
				// The stored degrees, kept as text, become int microdegrees, e.g. "30.5" gives
				// 30500000; the literal defaults apply when nothing is stored, and a stored
				// non-number throws.
				intent.putExtra("latitude", (int) (Double.parseDouble(SharedPreferencesUtil
						.getString(DalreDexConstants.PARAM_LAT, "29.876")) * 1E6));
				intent.putExtra("longitude", (int) (Double.parseDouble(SharedPreferencesUtil
						.getString(DalreDexConstants.PARAM_LON, "121.560634")) * 1E6));
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screens that end the ride form reset the shared ride; a first visit has none yet.
		if (TempBeanHolder.getRideInfo() == null) {
			// Later visits keep the same object, so the places chosen in the meantime show here.
			TempBeanHolder.setRideInfo(new RideInfo());
		}
		RideInfo rideInfo = TempBeanHolder.getRideInfo();
		mStartPlaceTextView.setText(rideInfo.getStartPlace());
		mEndPlaceTextView.setText(rideInfo.getEndPlace());
	}

	@Override
	public void onBackPressed() {
		// The user-type choice is started before this home finishes.
		startActivity(new Intent(this, ChooseUserTypeActivity.class));
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}
}
