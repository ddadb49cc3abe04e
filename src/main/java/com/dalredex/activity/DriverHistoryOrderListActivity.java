/*
 * Lists the driver's past rides in an XListView, ten per request, with pull to refresh and load
 * more. createTask requests the page held in pageCount. onRefresh resets pageCount to 1 and has
 * the reply replace the rows, while onLoadMore advances it and the reply is appended. isRefresh
 * and isLoadMore tell the shared success handler which indicator to stop, and stopLoading rolls
 * both back when no page arrives. Tapping a ride stores it in TempBeanHolder and opens
 * DriverOrderDetailMapActivity.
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
import com.dalredex.task.GetDriverOrderListTask;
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

import org.apache.commons.lang.StringUtils;

public class DriverHistoryOrderListActivity extends FinalActivity implements XListView.IXListViewListener {
    private static final String TAG = DriverHistoryOrderListActivity.class.getSimpleName();
    @ViewInject(id = R.id.lvHistoryOrder)
    XListView mListView;
    @ViewInject(id = R.id.tvNoData)
    TextView mNoDataTextView;
    private OrderListAdapter mAdapter;
    private List<RideInfo> mRideInfoList;
    private Activity activity;
    /**
     * 1-based page number sent with the next request.
     */
    private int pageCount = 1;
    private String mRefreshTime = "";
    /**
     * Set by onRefresh so that the next successful reply clears the rows before appending instead
     * of only extending them.
     */
    private boolean isRefresh = false;

    private boolean isLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        // Pushed onto ActivitiesManager's stack here and removed again in onDestroy.
        ActivitiesManager.getActivityManager().pushActivity(activity);
        setupView();
        registerListeners();
    }

    private int getTitleResourceId() {
        return R.string.myRoute;
    }

    private void setupView() {
        getTitleResourceId();

        // FinalActivity fills the @ViewInject fields when the layout is set, so mListView and
        // mNoDataTextView are null before this line.
        setContentView(getContentViewLayout());

        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
        mListView.setRefreshTime(mRefreshTime);
        mRideInfoList = new ArrayList<RideInfo>();
        // The adapter is built on mRideInfoList, which starts empty; rows arrive only through
        // append after a reply.
        mAdapter = new OrderListAdapter(activity, mRideInfoList, RideInfo.Type.History);

        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        String actionStr = this.getIntent().getAction();
        // When opened with action "fromHandler", the first load is left to onResume, which runs
        // right after onCreate and reloads page 1 in place of the list on every resume. Loading
        // here as well would fetch the page twice.
        boolean isFromHandler = StringUtils.isNotBlank(actionStr) && actionStr.equals("fromHandler");
        if (!isFromHandler) {
            createTask();
        }
    }

    private void registerListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent intent = new Intent(activity, DriverOrderDetailMapActivity.class);
                // The ride comes from the view's own adapter, and the click is ignored when it is
                // null. The ride object goes through TempBeanHolder, while its id and status
                // travel as extras. The action "fromDriverOrderList" is one that
                // DriverCompleteOrderActivity.setJumpActivity matches.
                RideInfo rideInfo = (RideInfo) parent.getAdapter().getItem(position);
                if (rideInfo != null) {
                    TempBeanHolder.setRideInfo(rideInfo);
                    intent.putExtra("rideInfoId", rideInfo.getRid());
                    intent.setAction("fromDriverOrderList");
                    intent.putExtra("rideInfoStatus", rideInfo.getStatus());
                    // Clearing the new-message count on the shared object shows in the list once
                    // onResume calls notifyDataSetChanged on return.
                    rideInfo.setNewMsg(0);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            }
        });
    }

    private void createTask() {
        if (ConnectionUtils.isConnected()) {
            HashMap<String, Object> param = new HashMap<String, Object>();
            // Type is sent as the History ordinal, and count is fixed at 10, the same size the
            // short-page check below compares against.
            param.put(DalreDexConstants.PARAM_TYPE, RideInfo.Type.History.ordinal());
            param.put(DalreDexConstants.PARAM_COUNT, 10);
            param.put(DalreDexConstants.PARAM_PAGE, pageCount);
            new GetDriverOrderListTask(activity) {
                protected void onSucceed(TaskResult<List<RideInfo>> result) {
                    super.onSucceed(result);
                    List<RideInfo> infos = result.getResult();
                    // A null result changes nothing, including the indicators and flags.
                    if (infos != null) {
                        if (isRefresh) {
                            mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
                            mListView.setRefreshTime(mRefreshTime);

                            mListView.stopRefresh();
                            // Old rows are cleared only once the new first page has arrived, so a
                            // failed refresh keeps the current rows on screen.
                            mAdapter.clear();
                            mListView.isHideFooter(false);
                            isRefresh = false;
                        }
                        if (isLoadMore) {
                            mListView.stopLoadMore();

                        }
                        mAdapter.append(infos);
                        // Still empty after appending means there are no rides at all, so the
                        // no-data text takes the list's place.
                        if (mAdapter.getList().isEmpty()) {
                            mNoDataTextView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // A page shorter than 10 is taken as the last one. With 7 rides returned,
                        // the footer is hidden.
                        if (infos.size() < 10) {
                            mListView.isHideFooter(true);
                        }
                    }
                }

                @Override
                protected void onException(ErrorCode errorCode) {
                    super.onException(errorCode);
                    stopLoading();
                }
            }.execute(param);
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
        // Rounds the row count up to whole pages: 20 rows give 2, 23 rows give 3, and 0 rows give
        // 0, so the next load-more asks for page 1.
        pageCount = (mAdapter.getCount() + 9) / 10;
    }

    protected void onResume() {
        super.onResume();
        String actionStr = this.getIntent().getAction();
        boolean isFromHandler = StringUtils.isNotBlank(actionStr) && actionStr.equals("fromHandler");
        if (isFromHandler) {
            onRefresh();
        }
        // Runs on every resume, so changes made to shared RideInfo objects while another screen
        // was open get drawn.
        mAdapter.notifyDataSetChanged();
    }

    protected int getContentViewLayout() {
        return R.layout.order_list;
    }

    protected void onDestroy() {
        ActivitiesManager.getActivityManager().removeActivity(activity);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens DriverMainActivity, and then the default handling finishes this screen.
        startActivity(new Intent(DalreDexApplication.getContext(), DriverMainActivity.class));
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        super.onBackPressed();
    }

    public void onRefresh() {
        isRefresh = true;
        // Refresh restarts from page 1. Load-more below advances pageCount before the request;
        // stopLoading sets it back when no page comes.
        pageCount = 1;
        createTask();
    }

    public void onLoadMore() {
        isLoadMore = true;
        // With 20 rows loaded, pageCount goes from 2 to 3 and page 3 is requested.
        pageCount++;
        createTask();
    }
}
