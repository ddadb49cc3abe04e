/*
 * Shows the passenger's past orders in a pull-to-refresh XListView, fetched from the server ten
 * per page through GetOrderListTask. setupView builds an empty OrderListAdapter and asks for page
 * 1 at once. onRefresh and onLoadMore only set a flag and the page number, then call createTask.
 * On success the task's onSucceed reads those flags to decide whether to clear the list before
 * appending. On failure or with no network, stopLoading rolls the flags and page number back.
 * Tapping a row passes that RideInfo to the order detail screen.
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

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 乘客历史订单列表Activity
 */
public class PassengerHistoryOrderListActivity extends FinalActivity implements XListView.IXListViewListener {
    private final static String TAG = PassengerHistoryOrderListActivity.class.getSimpleName();
    private Activity activity;
    @ViewInject(id = R.id.lvHistoryOrder)
    XListView mListView;
    @ViewInject(id = R.id.tvNoData)
    TextView mNoDataTextView;
    private List<RideInfo> mRideInfoList;
    private OrderListAdapter mAdapter;
    /**
     * Page number sent as PARAM_PAGE. onRefresh resets it to 1 and onLoadMore raises it before the
     * request, so after two load-mores page 3 is requested; a request that gets no page sets it
     * back in stopLoading.
     */
    private int pageCount = 1; //记录第几页
    /**
     * Holds the last successful refresh time, formatted with DF_MM_dd_HH, and is shown in the list
     * header.
     */
    private String mRefreshTime = "";
    /**
     * Set by onRefresh and cleared in onSucceed or stopLoading; it tells onSucceed to empty the
     * adapter before appending page 1.
     */
    private boolean isRefresh = false; //加载更新标志
    /**
     * Set by onLoadMore so onSucceed stops the footer's loading indicator; stopLoading clears it.
     */
    private boolean isLoadMore = false; //加载更多标志

    protected void onCreate(Bundle savedInstanceState) {
        this.activity = this;
        super.onCreate(savedInstanceState);
        ActivitiesManager.getActivityManager().pushActivity(this);
        setupView();
        registerListeners();
    }

    private int getTitleResourceId() {
        return R.string.myRoute;
    }


    /**
     * 初始化view
     */
    private void setupView() {
        getTitleResourceId();
        // The layout must be set before mListView is touched below, since the list and no-data
        // views are looked up from it.
        setContentView(getContentViewLayout());
        //设置xListView属性
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
        mListView.setRefreshTime(mRefreshTime);
        mRideInfoList = new ArrayList<RideInfo>();
        // The adapter starts with an empty list of History rides; pages are added later through
        // append.
        mAdapter = new OrderListAdapter(activity, mRideInfoList, RideInfo.Type.History);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Fires the first request with pageCount still 1.
        createTask();
    }

    @Override
    public void onBackPressed() {
        // Back always reopens the passenger main screen before this screen finishes.
        startActivity(new Intent(DalreDexApplication.getContext(), PassengerMainActivity.class));
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        super.onBackPressed();
    }

    /**
     * 注册监听事件
     */
    private void registerListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, PassengerOrderDetailMapActivity.class);
                intent.setAction("fromHistory");
                // The RideInfo is read through the clicked view's own adapter, and nothing happens
                // when no item is found at that position.
                RideInfo rideInfo = (RideInfo) parent.getAdapter().getItem(position);
                if(rideInfo != null){
                    // Clears the row's new-message count before it is handed on; onResume redraws
                    // the list so the change shows on return.
                    rideInfo.setNewMsg(0);
                    // The whole object goes through the static TempBeanHolder, and the intent
                    // carries only its rid.
                    TempBeanHolder.setRideInfo(rideInfo);
                    intent.putExtra("rideInfoId", rideInfo.getRid());
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            }
        });
    }

    private void createTask(){
        if (ConnectionUtils.isConnected()) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The order type is sent as the enum ordinal, not its name.
            params.put(DalreDexConstants.PARAM_TYPE, RideInfo.Type.History.ordinal());
            // The page size of 10 must match the "< 10" check in onSucceed and the "/ 10" in
            // stopLoading.
            params.put(DalreDexConstants.PARAM_COUNT, 10);
            params.put(DalreDexConstants.PARAM_PAGE, pageCount);
            new GetOrderListTask(activity) {
                @Override
                protected boolean isShowProgressDialog() {
                    return false;
                }

                @Override
                protected void onSucceed(TaskResult<List<RideInfo>> listTaskResult) {
                    super.onSucceed(listTaskResult);
                    List<RideInfo> result = listTaskResult.getResult();
                    // On refresh the old rows are dropped before page 1 is appended, and the
                    // footer is shown again in case an earlier short page hid it.
                    if(isRefresh) {
                        mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
                        mListView.setRefreshTime(mRefreshTime);
                        mListView.stopRefresh();
                        mAdapter.clear();
                        mListView.isHideFooter(false);
                        isRefresh = false;
                    }
                    if(isLoadMore){ //加载更多
                        mListView.stopLoadMore();
                    }
                    mAdapter.append(result);
                    // If nothing is held after appending, the list is swapped for the no-data
                    // text. Otherwise the adapter is told to redraw.
                    if(mAdapter.getList().isEmpty()){
                        mNoDataTextView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }else{
                        mAdapter.notifyDataSetChanged();
                    }
                    // A page with fewer than 10 rows is taken as the last one. For example, 7 rows
                    // hide the footer so no further load-more can start.
                    if (result.size() < 10) { //隐藏loading
                        mListView.isHideFooter(true);
                    }
                }

                @Override
                protected void onException(ErrorCode errorCode) {
                    super.onException(errorCode);
                    // The failed request's page is given back, so the next load-more asks for the
                    // same page again.
                    stopLoading();
                }
            }.execute(params);
        } else{
            // When offline, nothing is sent; a toast is shown and the page number is rolled back
            // the same way as on failure.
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
        // Rounds up to whole pages. For example, 25 rows give (25+9)/10 = 3, and 20 rows give
        // 29/10 = 2. An empty adapter gives 0, so the next load-more asks for page 1.
        pageCount = (mAdapter.getCount() + 9) / 10;
    }

    @Override
    protected void onResume() {
        // Redraws the rows on return from the detail screen, which shows the new-message count
        // cleared in the click handler.
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    protected int getContentViewLayout() {
        return R.layout.order_list;
    }


    @Override
    protected void onDestroy() {
        // Pairs with the pushActivity in onCreate, so the manager drops this instance.
        ActivitiesManager.getActivityManager().removeActivity(activity);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        pageCount = 1; //第几页重新置为1
        isRefresh = true;
        createTask();
    }

    @Override
    public void onLoadMore() {
        pageCount++;
        isLoadMore = true;
        createTask();
    }
}
