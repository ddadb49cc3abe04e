/*
 * Shows three rankings (newer, public and all) in three stacked ListViews, with exactly one
 * visible at a time. Three text tabs switch between them, and each list has its own
 * RankingListAdapter. doTask fetches one ranking type through RankingTask and fills the matching
 * adapter. The isShow flags let each type load at most once per instance: type 1 loads in
 * onCreate, the others on their first tab click. The header button and Back both return to the
 * screen named by the launching intent's action before finishing.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.adapter.RankingListAdapter;
import com.dalredex.bean.Ranking;
import com.dalredex.task.RankingTask;
import com.dalredex.task.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

/**
 * 排行榜
 *
 */
public class RankingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RankingActivity";
    /**
     * Static and public, so it points to the latest instance; the adapters and intents here use it
     * as their Context.
     */
    public static Activity activity;

    private RankingListAdapter mAllRankingListAdapter;
    private RankingListAdapter mPublicRankingListAdapter;
    private RankingListAdapter mNewerRankingListAdapter;

    @ViewInject(id = R.id.imgBtnHeaderLeft)
    ImageButton mHeaderLeftImageButton;
    @ViewInject(id=R.id.lv_ranking1)
    ListView mRanking1ListView;
    @ViewInject(id=R.id.lv_ranking2)
    ListView mRanking2ListView;
    @ViewInject(id=R.id.lv_ranking3)
    ListView mRanking3ListView;

    @ViewInject(id=R.id.tv_newman)
    TextView mNewmanTextView;
    @ViewInject(id=R.id.tv_welfare)
    TextView mWelfareTextView;
    @ViewInject(id=R.id.tv_all)
    TextView mAllTextView;

    @ViewInject(id=R.id.im_newman)
    ImageView mNewmanImageView;
    @ViewInject(id=R.id.im_welfare)
    ImageView mWelfareImageView;
    @ViewInject(id=R.id.im_all)
    ImageView mAllImageView;

    /**
     * Starts true because onCreate already loads type 1, so clicking the newer tab never requests
     * it again.
     */
    private boolean isShowOne = true;
    private boolean isShowTwo = false;
    private boolean isShowThree = false;
    /**
     * The selected tab: 1 is newer, 2 is public and 3 is all. doTask gets it as a parameter rather
     * than reading the field.
     */
    private int type = 1;

    @Override
    protected void registerListeners() {
        super.registerListeners();
        mNewmanTextView.setOnClickListener(this);
        mWelfareTextView.setOnClickListener(this);
        mAllTextView.setOnClickListener(this);

        // A blank action just finishes. A known action first reopens that screen. An unknown
        // non-blank action plays the zoom animation without starting anything, then finishes.
        mHeaderLeftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String action = getIntent().getAction();
                if (StringUtils.isNotBlank(action)) {
                    // The chooser screen is matched by a string literal, while the two main
                    // screens are matched by their TAG constants.
                    if (action.equals("ChooseUserTypeActivity")) {
                        startActivity(new Intent(activity, ChooseUserTypeActivity.class));
                    } else if (action.equals(DriverMainActivity.TAG)) {
                        startActivity(new Intent(activity, DriverMainActivity.class));
                    } else if (action.equals(PassengerMainActivity.TAG)) {
                        startActivity(new Intent(activity, PassengerMainActivity.class));
                    }
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
                finish();
            }
        });

        mRanking1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the profile of the tapped row's user under the extra "uid2"; the other two
                // lists use the same handler.
                Ranking ranking  =(Ranking)parent.getAdapter().getItem(position);
                Intent intent = new Intent(activity,UserInfoActivity.class);
                intent.putExtra("uid2",ranking.getUid());
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });

        mRanking2ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Ranking ranking  =(Ranking)parent.getAdapter().getItem(position);
                Intent intent = new Intent(activity,UserInfoActivity.class);
                intent.putExtra("uid2",ranking.getUid());
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });

        mRanking3ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Ranking ranking  =(Ranking)parent.getAdapter().getItem(position);
                Intent intent = new Intent(activity,UserInfoActivity.class);
                intent.putExtra("uid2",ranking.getUid());
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set for anything that runs there;
        // setupView passes it to the adapters.
        activity = this;
        super.onCreate(savedInstanceState);
        // The starting visibility matches the starting type 1: only the newer list shows.
        mRanking1ListView.setVisibility(View.VISIBLE);
        mRanking2ListView.setVisibility(View.GONE);
        mRanking3ListView.setVisibility(View.GONE);
        doTask(type);
    }

    @Override
    protected void setupView() {
        super.setupView();
        // The int passed to each adapter is the same type number doTask uses. List 1 gets newer
        // (1), list 2 gets public (2) and list 3 gets all (3).
        mAllRankingListAdapter = new RankingListAdapter(activity, new ArrayList<Ranking>(), 3);
        mPublicRankingListAdapter = new RankingListAdapter(activity, new ArrayList<Ranking>(), 2);
        mNewerRankingListAdapter = new RankingListAdapter(activity, new ArrayList<Ranking>(), 1);
        mRanking1ListView.setAdapter(mNewerRankingListAdapter);
        mRanking2ListView.setAdapter(mPublicRankingListAdapter);
        mRanking3ListView.setAdapter(mAllRankingListAdapter);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_ranking;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ranking_list;
    }

    @Override
    public void onClick(View view) {
        // Each case records the type, marks its own indicator with header_bg and its text black,
        // and resets the other two to cyan and light_black. It then shows only its list. Data is
        // fetched only on the first visit; later visits show whatever was loaded before.
        switch (view.getId()){
            case R.id.tv_newman:
                type = 1;
                mNewmanImageView.setBackgroundColor(getResources().getColor(R.color.header_bg));
                mWelfareImageView.setBackgroundColor(getResources().getColor(R.color.cyan));
                mAllImageView.setBackgroundColor(getResources().getColor(R.color.cyan));
                mNewmanTextView.setTextColor(getResources().getColor(R.color.black));
                mWelfareTextView.setTextColor(getResources().getColor(R.color.light_black));
                mAllTextView.setTextColor(getResources().getColor(R.color.light_black));
                mRanking1ListView.setVisibility(View.VISIBLE);
                mRanking2ListView.setVisibility(View.GONE);
                mRanking3ListView.setVisibility(View.GONE);
                if(!isShowOne){
                    isShowOne = true;
                    doTask(type);
                }
                break;
            case R.id.tv_welfare:
                type = 2;
                mRanking1ListView.setVisibility(View.GONE);
                mRanking2ListView.setVisibility(View.VISIBLE);
                mRanking3ListView.setVisibility(View.GONE);
                mNewmanImageView.setBackgroundColor(getResources().getColor(R.color.cyan));
                mWelfareImageView.setBackgroundColor(getResources().getColor(R.color.header_bg));
                mAllImageView.setBackgroundColor(getResources().getColor(R.color.cyan));
                mNewmanTextView.setTextColor(getResources().getColor(R.color.light_black));
                mWelfareTextView.setTextColor(getResources().getColor(R.color.black));
                mAllTextView.setTextColor(getResources().getColor(R.color.light_black));
                if(!isShowTwo){
                    isShowTwo = true;
                    doTask(type);
                }
                break;
            case R.id.tv_all:
                type = 3;
                mRanking1ListView.setVisibility(View.GONE);
                mRanking2ListView.setVisibility(View.GONE);
                mRanking3ListView.setVisibility(View.VISIBLE);
                mNewmanImageView.setBackgroundColor(getResources().getColor(R.color.cyan));
                mWelfareImageView.setBackgroundColor(getResources().getColor(R.color.cyan));
                mAllImageView.setBackgroundColor(getResources().getColor(R.color.header_bg));
                mNewmanTextView.setTextColor(getResources().getColor(R.color.light_black));
                mWelfareTextView.setTextColor(getResources().getColor(R.color.light_black));
                mAllTextView.setTextColor(getResources().getColor(R.color.black));
                if(!isShowThree){
                    isShowThree = true;
                    doTask(type);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same action routing as the header button, but super.onBackPressed does the
        // finishing.
        String action = getIntent().getAction();
        if (StringUtils.isNotBlank(action)) {
            if (action.equals("ChooseUserTypeActivity")) {
                startActivity(new Intent(activity, ChooseUserTypeActivity.class));
            } else if (action.equals(DriverMainActivity.TAG)) {
                startActivity(new Intent(activity, DriverMainActivity.class));
            } else if (action.equals(PassengerMainActivity.TAG)) {
                startActivity(new Intent(activity, PassengerMainActivity.class));
            }
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
        super.onBackPressed();
    }

    /**
     * The type is sent as a string ("1", "2" or "3"), and a progress dialog with the loading text
     * shows while the request runs.
     */
    private void doTask(final int type){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type",type+"");
        new RankingTask(activity){
            @Override
            protected boolean isShowProgressDialog(){
                return true;
            }

            @Override
            protected String getProgressDialogMessage(){
                return getString(R.string.loading);
            }

            @Override
            protected void onSucceed(TaskResult<ArrayList<Ranking>> userTaskResult) {
                List<Ranking> rankings = userTaskResult.getResult();
                // A null or empty result leaves the list unchanged. Because the tab's isShow flag
                // is already true, that tab is not asked for again in this instance.
                if(rankings != null && !rankings.isEmpty()){
                    // Branches on the captured parameter, not the field, so a reply that arrives
                    // after the user switches tabs still fills the list it was requested for.
                    if(type == 1){
                        // Clear then append replaces the rows rather than adding to them.
                        mNewerRankingListAdapter.clear();
                        mNewerRankingListAdapter.append(rankings);
                        mNewerRankingListAdapter.notifyDataSetChanged();
                    }else if(type ==2){
                        mPublicRankingListAdapter.clear();
                        mPublicRankingListAdapter.append(rankings);
                        mPublicRankingListAdapter.notifyDataSetChanged();
                    }else if(type ==3){
                        mAllRankingListAdapter.clear();
                        mAllRankingListAdapter.append(rankings);
                        mAllRankingListAdapter.notifyDataSetChanged();
                    }

                }
            }
        }.execute(params);
    }
}
