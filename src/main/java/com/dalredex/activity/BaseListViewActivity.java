/*
 * Receives pull-to-refresh and load-more callbacks from XListView and records each in a private
 * flag; subclasses still supply the layout and title.
 */
package com.dalredex.activity;

import com.dalredex.widget.XListView;

public abstract class BaseListViewActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private String mRefreshTime = "";
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    @Override
    public void onRefresh() {
        isRefresh = true;
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
    }

}
