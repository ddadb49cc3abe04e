/*
 * Shows the signed-in passenger's "Sending" ride orders as a paged pull-to-refresh list of 10 rows
 * per page. setupView builds an empty adapter and asks for page 1. After that, onRefresh and
 * onLoadMore set pageCount and a flag and call createTask. onSucceed reads those flags to decide
 * whether to clear the list and which indicator to stop. stopLoading undoes both when a request
 * brings no page. Tapping a row opens the order's detail map, and back returns to the passenger
 * main screen.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.adapter.OrderListAdapter;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.RideInfo;
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.GetOrderListTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SendingOrderListActivity extends FinalActivity implements
    XListView.IXListViewListener {
  private static final String TAG = PassengerHistoryOrderListActivity.class
      .getSimpleName();
  private Activity activity;

  @ViewInject(id = R.id.lvHistoryOrder)
  XListView mListView;

  private OrderListAdapter mAdapter;
  @ViewInject(id = R.id.tvNoData)
  TextView mNoDataTextView;

  /**
   * One-based page number sent as the page parameter. onRefresh resets it to 1, onLoadMore
   * advances it, and stopLoading recomputes it when a request brings nothing.
   */
  private int pageCount = 1;
  private String mRefreshTime = "";

  private List<RideInfo> mRideInfoList;
  /**
   * Mark which kind of request is in flight, so onSucceed knows whether to empty the list first
   * and which XListView indicator to stop.
   */
  private boolean isRefresh = false, isLoadMore = false;

  protected void onCreate(Bundle savedInstanceState) {
    activity = this;
    super.onCreate(savedInstanceState);

    // 加入activity栈
    ActivitiesManager.getActivityManager().pushActivity(this);
    setupView();
    registerListeners();
  }

  private void setupView() {
    // FinalActivity fills the @ViewInject fields when the layout is set, so this must run before
    // mListView or mNoDataTextView is touched.
    setContentView(getContentViewLayout());

    mListView.setPullLoadEnable(true);
    mListView.setXListViewListener(this);

    // set the refresh time
    mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
    mListView.setRefreshTime(mRefreshTime);

    mRideInfoList = new ArrayList<RideInfo>();
    mAdapter = new OrderListAdapter(activity, mRideInfoList,
        RideInfo.Type.Sending);
    mListView.setAdapter(mAdapter);
    mAdapter.notifyDataSetChanged();
    // The first load runs with neither flag set, so its page is simply appended to the empty list.
    createTask();
  }

  private void registerListeners() {
    mListView
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position,
              long id) {
            Intent intent = new Intent(activity,
                SendingOrderDetailMapActivity.class);
            RideInfo rideInfo = (RideInfo) parent.getAdapter().getItem(
                position);
            if (rideInfo != null) {
              // The whole RideInfo reaches the detail screen through TempBeanHolder, while the
              // intent itself carries only its id and the "fromHistory" action.
              TempBeanHolder.setRideInfo(rideInfo);
              intent.setAction("fromHistory");
              intent.putExtra("rideInfoId", rideInfo.getRid());
              startActivity(intent);
              overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
          }
        });
  }

  @Override
  public void onBackPressed() {
    // Opens the passenger main screen first, then the default back handling finishes this one.
    Intent intent = new Intent(DalreDexApplication.getContext(),
        PassengerMainActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    super.onBackPressed();
  }

  private void createTask() {
    // Without a connection a toast is shown and stopLoading ends the refresh or load-more the
    // caller started.
    if (ConnectionUtils.isConnected()) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put(DalreDexConstants.PARAM_TYPE, RideInfo.Type.Sending.ordinal());
      params.put(DalreDexConstants.PARAM_COUNT, 10);
      params.put(DalreDexConstants.PARAM_PAGE, pageCount);
      new GetOrderListTask(activity) {

        @Override
        protected boolean isShowProgressDialog() {
          return false;
        }

        @Override
        protected void onSucceed(TaskResult<List<RideInfo>> result) {
          super.onSucceed(result);
          List<RideInfo> list = result.getResult();

          // The adapter is emptied only once the new page has arrived, so old rows stay on screen
          // during the refresh. The footer is shown again because a fresh page 1 may have more
          // pages after it.
          if (isRefresh) { // 刷新，更新刷新时间，清空list
            mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
            mListView.setRefreshTime(mRefreshTime);
            mListView.stopRefresh();
            mAdapter.clear();
            mListView.isHideFooter(false);
            isRefresh = false;
          }
          if (isLoadMore) { // 加载更多
            mListView.stopLoadMore();
          }

          mAdapter.append(list); // just append the new data
          // Checks the adapter's whole list, not just this page, so an empty later page leaves the
          // earlier rows in place.
          if (mAdapter.getList().isEmpty()) {
            mNoDataTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
          } else {
            mAdapter.notifyDataSetChanged();
          }
          // A page shorter than the 10 requested is taken as the last one. For example, 7 rows
          // hide the load-more footer, while a full page of 10 keeps it.
          if (list.size() < 10) {
            mListView.isHideFooter(true); // 隐藏FOOTER
          }
        }

        @Override
        protected void onException(ErrorCode errorCode) {
          super.onException(errorCode);
          stopLoading();
        }
      }.execute(params);
    } else {
      Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG)
          .show();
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
    // Rounds the row count up to whole pages. For example, 23 rows give (23+9)/10 = 3 and 20 rows
    // give 2. An empty list gives 0, so the next onLoadMore asks for page 1 again.
    pageCount = (mAdapter.getCount() + 9) / 10;
  }

  protected int getContentViewLayout() {
    return R.layout.order_list;
  }

  protected void onDestroy() {
    ActivitiesManager.getActivityManager().removeActivity(activity);
    super.onDestroy();
  }

  @Override
  public void onRefresh() {
    pageCount = 1;
    isRefresh = true;
    createTask();
  }

  @Override
  public void onLoadMore() {
    // Advanced before the request is sent. If the request fails, stopLoading rebuilds the value
    // from the rows already held.
    pageCount++;
    isLoadMore = true;
    createTask();
  }
}
