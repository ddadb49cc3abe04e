/*
 * Driver's home. onResume reloads the routes with GetRouteListTask whenever the screen shows,
 * merging the unread request counts kept in RouteDao so that a count raised on the device survives
 * a lower server count. updateUnreadMessage raises the counts of the routes that an incoming
 * request names and writes them back to RouteDao. The menu rows reuse PassengerMainActivity's
 * tables and registerEntry, so both homes open the same screens, each with its own TAG as the
 * action.
 */
package com.dalredex.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.adapter.RouteListAdapter;
import com.dalredex.bean.Route;
import com.dalredex.dao.RouteDao;
import com.dalredex.dao.UserDao;
import com.dalredex.task.GetRouteListTask;
import com.dalredex.task.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The driver's home: the driver's routes with their unread ride requests (tap one to see its
 * requests, long-press to delete it), publishing a route, airing mode, my orders and gifts, and
 * the menu screens.
 */
public class DriverMainActivity extends BaseActivity {

	/**
	 * Passed as the action of the menu screens so that they can tell which home opened them.
	 */
	static final String TAG = "DriverMainActivity";

	@ViewInject(id = R.id.lvRoute)
	ListView mRouteListView;
	@ViewInject(id = R.id.tvNoRoute)
	TextView mNoRouteTextView;

	/**
	 * The list given to RouteListAdapter; updateUnreadMessage edits these Route objects in place
	 * before notifying the adapter.
	 */
	private List<Route> routes = new ArrayList<Route>();
	private RouteListAdapter mAdapter;

	@Override
	protected int getTitleResourceId() {
		return R.string.myRoute;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.driver_main;
	}

	@Override
	protected void setupView() {
		super.setupView();
		mAdapter = new RouteListAdapter(this, routes);
		mRouteListView.setAdapter(mAdapter);
		// Opened from the "求搭:" notification, which is then done with.
		if ("fromNotification".equals(getIntent().getAction())) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
		}
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		for (int i = 0; i < PassengerMainActivity.MENU_IDS.length; i++) {
			PassengerMainActivity.registerEntry(this, TAG, PassengerMainActivity.MENU_IDS[i],
					PassengerMainActivity.MENU_SCREENS[i]);
		}
		findViewById(R.id.btnPublishRoute).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DriverMainActivity.this, FillRouteMapActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		findViewById(R.id.btnAiring).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DriverMainActivity.this, StartOffActivity.class);
				intent.setAction("airing");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		findViewById(R.id.btnMyOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order and gift lists start this home again on back.
				startActivity(new Intent(DriverMainActivity.this, DriverHistoryOrderListTabActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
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
		getRouteList();
	}

	/**
	 * Loads the routes. A route keeps the unread count stored for it when that is higher than the
	 * server's, and the stored counts are replaced by the loaded routes.
	 */
	private void getRouteList() {
		new GetRouteListTask(this) {
			protected void onSucceed(TaskResult<List<Route>> result) {
				super.onSucceed(result);
				int uid = UserDao.getInstance().getLoginUser().getUid();
				// The stored counts are read before clearData empties the table, so the merge
				// below still sees them.
				List<Route> stored = RouteDao.getInstance().getAllRouteReadCounts();
				RouteDao.getInstance().clearData();
				for (Route route : result.getResult()) {
					route.setWuid(uid);
					// Keeps the higher count: stored 3 with server 1 gives 3, and stored 0 with
					// server 2 gives 2. Stored routes absent from the result are not written back.
					for (Route old : stored) {
						if (old.getId() == route.getId() && old.getNewMessage() > route.getNewMessage()) {
							route.setNewMessage(old.getNewMessage());
						}
					}
					RouteDao.getInstance().insertRouteReadCount(route);
				}
				mAdapter.clear();
				mAdapter.append(result.getResult());
				mNoRouteTextView.setVisibility(routes.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute(new HashMap<String, Object>());
	}

	/**
	 * A ride request that matches the routes with these ids arrived: each gets one more unread
	 * request.
	 */
	public void updateUnreadMessage(String[] routeIds) {
		for (String routeId : routeIds) {
			for (Route route : routes) {
				// Ids are compared as text after trimming, so " 12" matches route 12; an id with
				// no listed route changes nothing, and a repeated id counts twice.
				if (String.valueOf(route.getId()).equals(routeId.trim())) {
					route.setNewMessage(route.getNewMessage() + 1);
					RouteDao.getInstance().updateRouteReadCount(route.getNewMessage(), route.getId());
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Back opens the user-type choice, which is started before this home finishes.
		startActivity(new Intent(this, ChooseUserTypeActivity.class));
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}
}
