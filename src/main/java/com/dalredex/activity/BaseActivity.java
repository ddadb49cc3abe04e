/*
 * Serves as the base for the app's screens. onCreate hides the title bar, inflates the subclass's
 * layout, runs the setupView and registerListeners hooks, records the activity in
 * ActivitiesManager and fills in a shared header. Each instance also listens for the
 * "com.dalredex.FINISH_ACTIVITY" broadcast and finishes when it arrives, so one broadcast closes
 * every live screen built on this class. onDestroy removes both the receiver and the
 * ActivitiesManager entry, and onResume and onPause report to the MobclickAgent analytics agent.
 */
package com.dalredex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.broadcast.FinishActivityReceiver;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.LogUtil;

import net.tsz.afinal.FinalActivity;

public abstract class BaseActivity extends FinalActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private TextView mHeaderTitleTextView;
    private ImageButton mHeaderLeftButton;
    private ImageButton mHeaderRightButton;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;
    private FinishActivityReceiver finishActivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView or Android rejects it. The
        // hooks run after the layout exists, so subclasses can reach their views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewLayout());
        setupView();
        registerListeners();
        ActivitiesManager.getActivityManager().pushActivity(this);

        // The layout must contain tvHeader, imgBtnHeaderLeft, imgBtnHeaderRight, imgRight and
        // imgLeft, since these views are used without null checks. A title id of 0 or less keeps
        // the layout's own header text.
        mHeaderTitleTextView = (TextView) findViewById(R.id.tvHeader);
        mHeaderLeftButton = (ImageButton) findViewById(R.id.imgBtnHeaderLeft);
        mHeaderRightButton = (ImageButton) findViewById(R.id.imgBtnHeaderRight);
        mRightImageView = (ImageView) findViewById(R.id.imgRight);
        mLeftImageView = (ImageView) findViewById(R.id.imgLeft);

        if (getTitleResourceId() > 0) {
            mHeaderTitleTextView.setText(getTitleResourceId());
        }

        // Each header image view follows its button: GONE when the button is GONE and VISIBLE
        // otherwise, so an INVISIBLE button still shows its image.
        if (mHeaderLeftButton.getVisibility() == View.GONE) {
            mLeftImageView.setVisibility(View.GONE);
        } else {
            mLeftImageView.setVisibility(View.VISIBLE);
        }
        if (mHeaderRightButton.getVisibility() == View.GONE) {
            mRightImageView.setVisibility(View.GONE);
        } else {
            mRightImageView.setVisibility(View.VISIBLE);
        }

        finishActivityReceiver = new FinishActivityReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                LogUtil.i("finish all activity");
                finish();
            }
        };
        registerReceiver(finishActivityReceiver, new IntentFilter("com.dalredex.FINISH_ACTIVITY"));

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onError(DalreDexApplication.getContext());
        MobclickAgent.onResume(this);// 统计时长
        MobclickAgent.updateOnlineConfig(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void registerListeners() {
    }

    protected void setupView() {

    }

    protected abstract int getContentViewLayout();

    protected abstract int getTitleResourceId();

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        ActivitiesManager.getActivityManager().popActivity(this);
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(finishActivityReceiver);
        super.onDestroy();
    }

}
