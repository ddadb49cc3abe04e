/*
 * Shows a paged list of nearby users fetched from the server, with pull-to-refresh and pull-up
 * load-more. setupView builds an empty adapter and requests page 1. onRefresh and onLoadMore set
 * pageCount and a matching flag, then call createTask. The task's callbacks read those flags to
 * decide whether to wipe old rows and which list indicator to stop. stopLoading clears both flags
 * when no list arrives. Tapping a row opens that user's profile, and both the header button and
 * the back key lead to user-type selection.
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
import com.dalredex.adapter.NearlyFriendListAdapter;
import com.dalredex.bean.NearlyFriend;
import com.dalredex.bean.RideInfo;
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.GetNearlyFriendListTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 附近约伴
 */
public class NearlyFriendListActivity extends BaseActivity implements XListView.IXListViewListener
{
	/** 日志标识 */
	private static final String TAG = NearlyFriendListActivity.class.getSimpleName();

	/** 上下文 */
	private Activity activity;

	@ViewInject(id = R.id.lvHistoryOrder)
	XListView mListView;

	@ViewInject(id = R.id.tvNoData)
	TextView mNoDataTextView;

	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLeftImageButton;

	/** 获取的可以约伴的用户数据 */
	private List<NearlyFriend> nearlyFriends;

	/**
	 * 约伴的用户数据适配器
	 */
	private NearlyFriendListAdapter mAdapter;

	/** 当前请求服务器的页数 */
	private int pageCount = 1;

	/**
	 * mRefreshTime-->上次刷新时间 isRefresh-->数据是否通过下拉刷新获取，刷新时从第一页重新加载并清空旧数据
	 * isLoadMore-->是否执行了加载更多操作
	 */
	private String mRefreshTime = "";
	private boolean isRefresh = false;
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		activity = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getContentViewLayout()
	{
		return R.layout.all_order_list;
	}

	@Override
	protected int getTitleResourceId()
	{
		return R.string.nearly;
	}

	@Override
	protected void setupView()
	{
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// The pull header's "last refreshed" text starts as the creation time and is reset only
		// after a successful refresh.
		mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
		mListView.setRefreshTime(mRefreshTime);
		nearlyFriends = new ArrayList<NearlyFriend>();
		// 显示获取到的约伴可用用户信息
		mAdapter = new NearlyFriendListAdapter(activity, nearlyFriends);
		mListView.setAdapter(mAdapter);
		// The adapter wraps the still-empty list, so the first rows appear only when createTask's
		// success callback appends them.
		mAdapter.notifyDataSetChanged();
		createTask();
	}

	@Override
	protected void registerListeners()
	{

		mHeaderLeftImageButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Opens user-type selection and finishes this screen, so it does not stay under
				// the new one.
				startActivity(new Intent(activity, ChooseUserTypeActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row is read through the list's own adapter, so the clicked position is
				// resolved against the adapter the list actually uses.
				NearlyFriend nearlyFriend = (NearlyFriend) parent.getAdapter().getItem(position);
				Intent intent = new Intent(activity, UserInfoActivity.class);
				intent.putExtra("uid2", nearlyFriend.getUid());
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}

		});
	}

	/**
	 * 创建获取附近约伴数据
	 */
	private void createTask()
	{
		// When offline, a toast is shown and stopLoading still runs, so an open refresh or
		// load-more indicator closes and a load-more gives back its page.
		if (ConnectionUtils.isConnected()) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(DalreDexConstants.PARAM_TYPE, RideInfo.Type.All.ordinal());

			// Stored coordinates are used when present; otherwise these fixed fallback strings are
			// sent.
			String lat = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LAT, "29.876");
			String lon = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LON, "121.560634");
			params.put(DalreDexConstants.PARAM_LAT, lat);
			params.put(DalreDexConstants.PARAM_LON, lon);

			// Page size is 10, the same number onSucceed compares against to detect the last page.
			params.put(DalreDexConstants.PARAM_PAGE, pageCount);
			// 每页返回用户数
			params.put(DalreDexConstants.PARAM_COUNT, 10);

			new GetNearlyFriendListTask(activity)
			{
				@Override
				protected boolean isShowProgressDialog()
				{
					// No dialog is shown; the list's own header and footer indicate loading.
					return false;
				}

				@Override
				protected void onSucceed(TaskResult<List<NearlyFriend>> result)
				{
					super.onSucceed(result);
					// This local list shadows the field and holds only this page's rows.
					List<NearlyFriend> nearlyFriends = result.getResult();
					if (nearlyFriends != null) {
						// A refresh re-requested page 1, so old rows are dropped before the new
						// page is appended.
						if (isRefresh) {
							mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
							mListView.setRefreshTime(mRefreshTime);
							mListView.stopRefresh();
							// 清空上一次的appendList的数据
							mAdapter.clear();
							isRefresh = false;
						}

						if (isLoadMore) {
							mListView.stopLoadMore();
							isLoadMore = false;
						}
						// Every non-null page is appended, whether it came from the first load, a
						// refresh or a load-more.
						mAdapter.append(nearlyFriends);

						// The check is on everything the adapter holds, so an empty load-more
						// after earlier pages keeps the list visible.
						if (mAdapter.getList().isEmpty()) {
							mNoDataTextView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
						else {
							mAdapter.notifyDataSetChanged();
						}

						// 表明已经是最后一页的数据了
						if (nearlyFriends.size() < 10) {
							// For example, a page of 7 rows hides the footer, while exactly 10
							// rows keeps it, even if the next page turns out empty.
							mListView.isHideFooter(true);
						}

					}
					else {
						// A success with a null list is handled like a failure.
						stopLoading();
					}
				}

				@Override
				protected void onException(ErrorCode errorCode)
				{
					super.onException(errorCode);
					stopLoading();
				}

			}.execute(params);

		}
		else {
			Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG).show();
			stopLoading();
		}

	}

	/**
	 * Ends a refresh or load-more that brought no list. A failed load-more takes back its page, so
	 * the next one asks for the same page again.
	 */
	private void stopLoading()
	{
		if (isLoadMore) {
			// For example, if loading page 3 fails, pageCount drops back to 2, so the next pull-up
			// asks for page 3 again.
			pageCount -= 1;
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		isRefresh = false;
		isLoadMore = false;
	}

	/*************************** 点击返回键回到用户类型选择界面 ***************************/
	@Override
	public void onBackPressed()
	{
		// Opens user-type selection, then the default back handling finishes this screen.
		startActivity(new Intent(activity, ChooseUserTypeActivity.class));
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}

	/***************************** 下拉刷新、上拉加载 ************************************/
	@Override
	public void onRefresh()
	{
		// A refresh always restarts from page 1.
		pageCount = 1;
		isRefresh = true;
		createTask();
	}

	@Override
	public void onLoadMore()
	{
		// The page is advanced before the request, and stopLoading takes it back if no list
		// arrives.
		pageCount += 1;
		isLoadMore = true;
		createTask();
	}
}
