/*
 * Builds a TabHost with two tabs, each running its own list screen, and keeps the label colours in
 * step with the selected tab. The screen registers itself with ActivitiesManager on create and
 * removes itself on destroy. The header's back starts the passenger's home and then finishes.
 */
package com.dalredex.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.utils.ActivitiesManager;
import com.umeng.analytics.MobclickAgent;

/**
 * The passenger's trips in two tabs: the requests still waiting for a driver and the history.
 * The action "showHistory" opens on the history tab.
 */
@SuppressWarnings("deprecation")
public class OrderListTabActivity extends TabActivity {

	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivitiesManager.getActivityManager().pushActivity(this);
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.publish_route_tab);
		((TextView) findViewById(R.id.tvHeader)).setText(R.string.myTrip);
		// Both tabs start the passenger's home on back, so this header button does the same.
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OrderListTabActivity.this, PassengerMainActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		});
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		addTab(R.string.sendingOrder, SendingOrderListActivity.class);
		addTab(R.string.history, PassengerHistoryOrderListActivity.class);
		// Tab 1 is the history, added second; any other action stays on the first tab.
		if ("showHistory".equals(getIntent().getAction())) {
			mTabHost.setCurrentTab(1);
		}
		// Called once by hand because the listener is attached only afterwards, so the
		// setCurrentTab above does not reach it.
		markCurrentTab();
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				markCurrentTab();
			}
		});
	}

	private void addTab(int text, Class<?> activityClass) {
		View tabView = LayoutInflater.from(this).inflate(R.layout.publish_route_tab_bg, null);
		((TextView) tabView.findViewById(R.id.tab_text)).setText(text);
		// The tab's tag is its label text, and its content is an intent, so each tab runs its
		// screen as a child activity.
		mTabHost.addTab(mTabHost.newTabSpec(getString(text)).setIndicator(tabView)
				.setContent(new Intent(this, activityClass)));
	}

	/**
	 * The current tab's label is dark, the other's light.
	 */
	private void markCurrentTab() {
		for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
			TextView tvText = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_text);
			tvText.setTextColor(getResources().getColor(
					i == mTabHost.getCurrentTab() ? R.color.black_light : R.color.black_transparent));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		ActivitiesManager.getActivityManager().removeActivity(this);
		super.onDestroy();
	}
}
