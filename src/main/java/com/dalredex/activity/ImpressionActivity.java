/*
 * Shows a paged list of users fetched for the "uid2" extra, loading ten per page in a background
 * task and appending each page to the list adapter. setupView binds the list, stamps the refresh
 * time and sends the first request. Pull-to-refresh goes back to page one, and pull-up asks for
 * the next page. Both go through the same createTask path. The isRefresh and isLoadMore flags
 * record which gesture started a request, so the success callback knows whether to clear the list
 * and which list-view indicator to stop.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.adapter.DialogListAdapter;
import com.dalredex.adapter.FriendListAdapter;
import com.dalredex.adapter.ImpressionListAdapter;
import com.dalredex.bean.User;
import com.dalredex.task.GetImpressionListTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ImpressionActivity extends BaseActivity implements XListView.IXListViewListener {
    private static final String TAG = ImpressionActivity.class.getSimpleName();

    /**
     * Page number sent with each request; starts at 1, is reset to 1 on refresh and goes up by one
     * on each load-more.
     */
    private int pageCount = 1;

    @ViewInject(id = R.id.lvImpression)
    XListView mImpressionListView;
    private ImpressionListAdapter mImpressionListAdapter;

    /**
     * Formatted with DalreDexConstants.DF_MM_dd_HH and shown in the list header as the last
     * refresh time.
     */
    private String mRefreshTime = "";
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private Activity activity;

    private List<User> mUserList;
    @ViewInject(id = R.id.tvNoData)
    TextView mNoDataTextView;
    private FriendListAdapter mFriendListAdapter;
    private DialogListAdapter mDialogListAdapter;
    private Serializable uid2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        activity = this;
        mUserList = new ArrayList<>();
        // Passed unchanged as the "uid2" request parameter; it is null when the intent carries no
        // such extra.
        uid2 = getIntent().getSerializableExtra("uid2");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView()
    {
        super.setupView();
        // Enables the pull-up footer so that onLoadMore can fire.
        mImpressionListView.setPullLoadEnable(true);
        mImpressionListView.setXListViewListener(this);
        mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
        mImpressionListView.setRefreshTime(mRefreshTime);
        // The adapter is built over mUserList, and later pages are added through the adapter's
        // append.
        mImpressionListAdapter = new ImpressionListAdapter(activity, mUserList);
        mImpressionListView.setAdapter(mImpressionListAdapter);
        // The first load is page 1 with neither flag set, so its rows are appended without
        // clearing anything.
        createTask();
    }

    private void createTask() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid2", uid2);
        // Page size is 10, and the footer check in onSucceed compares against the same number, so
        // change both together.
        params.put(DalreDexConstants.PARAM_COUNT, 10);
        params.put(DalreDexConstants.PARAM_PAGE, pageCount);

        new GetImpressionListTask(activity) {
            @Override
            protected void onSucceed(TaskResult<List<User>> userTaskResult) {
                super.onSucceed(userTaskResult);
                List<User> result = userTaskResult.getResult();
                if (isRefresh) {
                    // 刷新
                    mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
                    mImpressionListView.setRefreshTime(mRefreshTime);
                    mImpressionListView.stopRefresh();
                    // The list is cleared only once a refresh has succeeded, so the old rows stay
                    // visible while the request is pending.
                    mImpressionListAdapter.clear();
                    isRefresh = false;
                }

                if (isLoadMore) {
                    // 加载更多
                    mImpressionListView.stopLoadMore();
                }
                mImpressionListAdapter.append(result);
                // Checks the adapter's whole list, not just this page, so the no-data view appears
                // only when nothing has loaded at all; e.g. a refresh that returns zero rows after
                // the clear switches to the no-data text.
                if (mImpressionListAdapter.getList().isEmpty()) {
                    mNoDataTextView.setVisibility(View.VISIBLE);
                    mImpressionListView.setVisibility(View.GONE);
                } else {
                    mImpressionListAdapter.notifyDataSetChanged();
                }

                // A short page is treated as the last one; e.g. 7 rows returned for page 3 hides
                // the footer, so no further load-more is offered.
                if (result.size() < 10) {
                    mImpressionListView.isHideFooter(true);
                }
            }
        }.execute(params);
    }

    @Override
    protected void registerListeners()
    {
        super.registerListeners();
        findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        super.onBackPressed();
    }

    @Override
    protected int getTitleResourceId()
    {
        return R.string.impression;
    }

    @Override
    protected int getContentViewLayout()
    {
        return R.layout.impression;
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Going back to page 1 and setting isRefresh makes the callback clear the old rows before
        // appending the new ones.
        pageCount = 1;
        isRefresh = true;
        createTask();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Incremented before the request, so the call asks for the page after the last one
        // requested.
        pageCount ++;
        isLoadMore = true;
        createTask();
    }
}
