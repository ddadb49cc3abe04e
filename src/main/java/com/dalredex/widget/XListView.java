/*
 * Changes the header's height while the finger moves at the top of the list and decides on release
 * whether to refresh; at the end of the list it sums upward drag instead. mPullRefreshing and
 * mPullLoading stay set until stopRefresh or stopLoadMore, and while set they block a second
 * request.
 */
package com.dalredex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Pulling the top of the list down
 * past the trigger height asks the listener to refresh; tapping the footer, or pulling the end of
 * the list up past the same height, asks it to load more. The activity ends either with
 * stopRefresh() or stopLoadMore().
 */
public class XListView extends ListView {

	/** The header follows the finger at this fraction of its speed. */
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListViewListener;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeTextView;
	private TextView mFooterTextView;
	private int mTriggerHeight;
	private float mLastY = -1;
	private float mPullUpDistance = 0;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private boolean mEnablePullLoad = false;
	private boolean mFooterIsShow = true;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The trigger is 60 dp, for example 120 px at density 2, and the footer's padding is a
		// fifth of it, 24 px.
		mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);

		// Each part sits in a wrapping layout, so that a zero height or a GONE part takes no room.
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderHintTextView = new TextView(context);
		mHeaderHintTextView.setText("下拉刷新");
		mHeaderTimeTextView = new TextView(context);
		mHeaderContent.addView(mHeaderHintTextView);
		mHeaderContent.addView(mHeaderTimeTextView);
		LinearLayout header = new LinearLayout(context);
		// The header content starts at height 0, so nothing shows until a pull; header and footer
		// are both added as not selectable.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		mFooterTextView = new TextView(context);
		mFooterTextView.setGravity(Gravity.CENTER);
		int padding = mTriggerHeight / 5;
		mFooterTextView.setPadding(0, padding, 0, padding);
		mFooterTextView.setText("查看更多");
		mFooterTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * Enables or disables loading more; the footer shows only while enabled.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Changing the setting also drops any load in progress, so a later stopLoadMore does
		// nothing.
		mPullLoading = false;
		mFooterTextView.setText("查看更多");
		updateFooter();
	}

	/**
	 * Hides or shows the footer, for example after the last page. Pulling up still loads more.
	 */
	public void isHideFooter(boolean hide) {
		mFooterIsShow = !hide;
		updateFooter();
	}

	public boolean ismFooterIsShow() {
		return mFooterIsShow;
	}

	public void setRefreshTime(String time) {
		mHeaderTimeTextView.setText("最近更新：" + time);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHintTextView.setText("下拉刷新");
			// The header folds shut only when a refresh ends; calls made while not refreshing
			// leave it alone.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterTextView.setText("查看更多");
		}
	}

	private void updateFooter() {
		mFooterTextView.setVisibility(mEnablePullLoad && mFooterIsShow ? VISIBLE : GONE);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Heights below 0 become 0, so pushing up on an open header closes it without going
		// negative.
		mHeaderContent.getLayoutParams().height = Math.max(0, height);
		mHeaderContent.requestLayout();
	}

	private void startLoadMore() {
		// Pull-up loading also needs the setting on, even with the footer hidden, and a load in
		// progress ignores further triggers.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterTextView.setText("正在加载...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 marks a gesture whose down event never reached here, so the first move starts from
		// its own position.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The header grows by the drag divided by 1.8: 90 px of finger travel opens 50 px.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				mHeaderHintTextView.setText(getHeaderHeight() > mTriggerHeight ? "松开刷新数据"
						: "下拉刷新");
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUpDistance -= deltaY;
			}
			break;
		default:
			mLastY = -1;
			// Example with a 120 px trigger: a 130 px header starts a refresh and settles at 120
			// px, while a 100 px header folds back to 0; during a refresh the header keeps its
			// height.
			if (!mPullRefreshing && getHeaderHeight() > mTriggerHeight) {
				mPullRefreshing = true;
				mHeaderHintTextView.setText("正在刷新...");
				setHeaderHeight(mTriggerHeight);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			// Upward drag past the trigger, for example 150 px against 120, asks for more on
			// release.
			if (mPullUpDistance > mTriggerHeight) {
				startLoadMore();
			}
			mPullUpDistance = 0;
			break;
		}
		// The list still handles the event, so it scrolls as usual.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
