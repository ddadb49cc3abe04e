/*
 * Hosts a two-tab screen, recommend and coupon, under a custom header. onCreate builds the header
 * and its back button, then createView sets up the tab host and adds one tab per TabDescriptor
 * from getTabActivities, each with an inflated label view. The intent action decides which screen
 * back navigation returns to. The action "CouponActivity" also opens the coupon tab first.
 * onResume installs listeners that recolor the current tab label, and the activity registers with
 * ActivitiesManager and the analytics agent across its lifecycle.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalredex.R;
import com.dalredex.utils.ActivitiesManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("unchecked")
public class RecommendTabActivity extends TabActivity {
	private TabHost mTabHost;

	@SuppressWarnings({ "deprecation", "rawtypes" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.publish_route_tab);
		View backView = findViewById(R.id.imgBtnHeaderLeft);
		backView.setVisibility(View.VISIBLE);
		findViewById(R.id.imgRight).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.tvHeader);
		title.setText(getString(R.string.recommend));
		Intent i = getIntent();
		// Read once and made final so the back-button listener can use it.
		final String action = i.getAction();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank action returns to ChooseUserTypeActivity; an action that matches none of
				// the three names starts nothing, but the activity still finishes below.
				if (StringUtils.isNotBlank(action)) {
					if (action.equals("ChooseUserTypeActivity")) {
						startActivity(new Intent(RecommendTabActivity.this,
								ChooseUserTypeActivity.class));
					} else if (action.equals(DriverMainActivity.TAG)) {
						startActivity(new Intent(RecommendTabActivity.this,
								DriverMainActivity.class));
					} else if (action.equals(PassengerMainActivity.TAG)) {
						startActivity(new Intent(RecommendTabActivity.this,
								PassengerMainActivity.class));
					}
				} else {
					startActivity(new Intent(RecommendTabActivity.this,
							ChooseUserTypeActivity.class));
				}
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		});

		ActivitiesManager.getActivityManager().pushActivity(this);
		// The tabs must exist before the current tab view is read; the first tab is current, so
		// its label starts in black_light.
		createView();
		TextView mTabTextView = (TextView) mTabHost.getCurrentTabView()
				.findViewById(R.id.tab_text);
		mTabTextView.setTextColor(getResources().getColor(R.color.black_light));
		// Index 1 is the coupon tab, the second descriptor in getTabActivities.
		if(StringUtils.isNotBlank(action) && action.equals("CouponActivity")){
			mTabHost.setCurrentTab(1);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// Same routing as the header back button; super.onBackPressed then finishes this activity.
		if (StringUtils.isNotBlank(action)) {
			if (action.equals("ChooseUserTypeActivity")) {
				startActivity(new Intent(this, ChooseUserTypeActivity.class));
			} else if (action.equals(DriverMainActivity.TAG)) {
				startActivity(new Intent(this, DriverMainActivity.class));
			} else if (action.equals(PassengerMainActivity.TAG)) {
				startActivity(new Intent(this, PassengerMainActivity.class));
			}
		} else {
			startActivity(new Intent(this, ChooseUserTypeActivity.class));
		}
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}

	private void createView() {
		setupTabHost();
		List<TabDescriptor> list = getTabActivities();
		for (final TabDescriptor t : list) {
			setupTab(getString(t.getText()), new Intent().setClass(this,
					t.getActivityClass()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// These listeners are set again on each resume, replacing the previous ones. Any focus
		// change on the host, gained or lost, sets the current label to black_transparent.
		mTabHost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				TextView mTabTextView = (TextView) mTabHost.getCurrentTabView()
						.findViewById(R.id.tab_text);
				mTabTextView.setTextColor(getResources().getColor(
						R.color.black_transparent));
			}
		});
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Only the newly current tab's label is recolored; labels of tabs left behind keep
				// whatever color they had.
				TextView mTabTextView = (TextView) mTabHost.getCurrentTabView()
						.findViewById(R.id.tab_text);
				mTabTextView.setTextColor(getResources().getColor(
						R.color.black_light));
			}
		});
	}

	private void setupTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
	}

	private void setupTab(String tag, Intent intent) {
		View tabView = createTabView(tag);
		// The label text doubles as the tab tag, so tab ids are the localized label strings.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabView)
				.setContent(intent);
		mTabHost.addTab(tabSpec);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private View createTabView(String text) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.publish_route_tab_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		tv.setText(text);
		return view;
	}

	/**
	 * Pairs an activity class with the string resource id of its tab label.
	 */
	public static class TabDescriptor {
		private Class activityClass;
		private int text;

		public TabDescriptor(Class activityClass, int txt) {
			this.activityClass = activityClass;
			this.text = txt;
		}

		public Class<Activity> getActivityClass() {
			return activityClass;
		}

		public void setActivityClass(Class<Activity> activityClass) {
			this.activityClass = activityClass;
		}

		public int getText() {
			return text;
		}

		public void setText(int text) {
			this.text = text;
		}

	}

	public List<TabDescriptor> getTabActivities() {

		List<TabDescriptor> tabActivities = new ArrayList<TabDescriptor>();
		// List order fixes the tab indices: recommend is 0 and coupon is 1.
		TabDescriptor tabDesc = new TabDescriptor(RecommendActivity.class, R.string.recommendDriver);
		TabDescriptor coupDesc = new TabDescriptor(CouponActivity.class, R.string.coupon);
		tabActivities.add(tabDesc);
		tabActivities.add(coupDesc);
		return tabActivities;
	}
	@Override
	protected void onDestroy() {
		ActivitiesManager.getActivityManager().removeActivity(this);
		super.onDestroy();
	}

}
