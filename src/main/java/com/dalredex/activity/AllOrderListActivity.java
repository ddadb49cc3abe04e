/*
 * Lists the user's orders of all types, ten per page, in a pull-to-refresh list with a load-more
 * footer. Tapping an order stores it in TempBeanHolder and opens FillRideMessageActivity.
 * setupView loads page 1 at once, and onRefresh and onLoadMore set pageCount and the isRefresh or
 * isLoadMore flag before createTask; its success callback reads them to clear or extend the
 * adapter. With no connection, or when the request fails, stopLoading ends the indicators and
 * rebuilds pageCount from the rows already shown; both the header button and back return to
 * PassengerMainActivity.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.adapter.AllOrderListAdapter;
import com.dalredex.bean.RideInfo;
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.GetOrderListTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 所有订单
 */
public class AllOrderListActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final String TAG = PassengerHistoryOrderListActivity.class.getSimpleName();
	@ViewInject(id = R.id.lvHistoryOrder)
	XListView mListView;
	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLeftImageButton;
	@ViewInject(id = R.id.tvNoData)
	TextView mNoDataTextView;
	private List<RideInfo> mRideInfoList;
	private AllOrderListAdapter mAdapter;
	private Activity activity;
	private int pageCount = 1;
	private String mRefreshTime = "";
	/** 是否刷新 */
	private boolean isRefresh = false;
	/** 是否加载更多 */
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity is set before super.onCreate, so anything the base class runs during creation
		// already sees it.
		activity = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.history;
	}

	@Override
	protected void setupView() {
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
		mListView.setRefreshTime(mRefreshTime);

		mRideInfoList = new ArrayList<RideInfo>();
		mAdapter = new AllOrderListAdapter(activity, mRideInfoList);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// The first load runs with both flags false, so its rows are appended to the empty list
		// without a clear.
		createTask();
	}

	@Override
	protected void registerListeners() {
		mHeaderLeftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, PassengerMainActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				AllOrderListActivity.this.finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row comes from the adapter the list view reports rather than mAdapter, so
				// position is looked up in the list view's own numbering.
				RideInfo rideInfo = (RideInfo) parent.getAdapter().getItem(position);
				TempBeanHolder.setRideInfo(rideInfo);

				Intent intent = new Intent(activity, FillRideMessageActivity.class);
				TempBeanHolder.setRideInfo(rideInfo);
				// The action tells FillRideMessageActivity it was opened from this list; the order
				// itself travels through TempBeanHolder, not the intent.
				intent.setAction("fromOrderList");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
	}

	private void createTask() {
		// When offline, no request is made: a toast shows and stopLoading ends any running
		// indicator.
		if (ConnectionUtils.isConnected()) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(DalreDexConstants.PARAM_TYPE, RideInfo.Type.All.ordinal());
			params.put(DalreDexConstants.PARAM_COUNT, 10);
			params.put(DalreDexConstants.PARAM_PAGE, pageCount);

			new GetOrderListTask(activity) {
				@Override
				protected boolean isShowProgressDialog() {
					return false;
				}

				@Override
				protected void onSucceed(TaskResult<List<RideInfo>> taskResult) {
					super.onSucceed(taskResult);
					List<RideInfo> result = taskResult.getResult();
					// A null page returns before the adapter changes; an empty one, such as the page
					// after the last, still stops the indicators and hides the footer below.
					if (result == null) {
						return;
					}
					if (isRefresh) {
						mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
						mListView.setRefreshTime(mRefreshTime);
						mListView.stopRefresh();
						mAdapter.clear();
						// A refresh shows the footer again in case a short page hid it earlier.
						mListView.isHideFooter(false);
						isRefresh = false;
					}
					if (isLoadMore) {
						mListView.stopLoadMore();
					}
					mAdapter.append(result);
					// The no-data view appears when the list holds no rows after appending, for
					// example when the first page comes back empty.
					if (mAdapter.getList().isEmpty()) {
						mNoDataTextView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					// Fewer than ten rows means there is no further page. With 7 rows the footer
					// is hidden, but with exactly 10 it stays, so one more load-more may return an
					// empty page.
					if (result.size() < 10) {
						mListView.isHideFooter(true);
					}
				}

				@Override
				protected void onException(ErrorCode errorCode) {
					super.onException(errorCode);
					stopLoading();
				}
			}.execute(params);
		} else {
			Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG).show();
			stopLoading();
		}
	}

	/**
	 * Ends a refresh or load-more that got no page: both indicators stop, and the page number goes
	 * back to the last page the list holds.
	 */
	private void stopLoading() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		isRefresh = false;
		isLoadMore = false;
		// Rounds the row count up to whole pages of ten: 23 rows give 3, 20 give 2 and 0 give 0,
		// so the next load-more asks for the page after the last one held.
		pageCount = (mAdapter.getCount() + 9) / 10;
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(activity, PassengerMainActivity.class));
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.all_order_list;
	}

	@Override
	public void onRefresh() {
		// Both values are set before createTask, because its callbacks read them.
		isRefresh = true;
		pageCount = 1;
		createTask();
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		// The page advances before the request; if it fails, stopLoading recomputes it from the
		// rows held.
		pageCount++;
		createTask();
	}
}
