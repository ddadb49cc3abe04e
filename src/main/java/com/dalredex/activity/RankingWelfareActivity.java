/*
 * Shows the welfare ranking list. setupView attaches a list adapter in mode 2 that starts with an
 * empty list. onCreate then starts a RankingTask with type "2", and its result is appended to that
 * adapter. A static field holds the latest instance, and the adapter is built from it.
 */
package com.dalredex.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.dalredex.R;
import com.dalredex.adapter.RankingListAdapter;
import com.dalredex.bean.Ranking;
import com.dalredex.task.RankingTask;
import com.dalredex.task.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class RankingWelfareActivity extends BaseActivity {

    private static final String TAG = "RankingActivity";

    private RankingListAdapter mRankingListAdapter;

    @ViewInject(id = R.id.lv_ranking)
    ListView mRankingListView;

    public static RankingWelfareActivity activity;

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the static reference already exists for any setup that runs
    	// during that call; setupView passes it to the adapter.
    	activity = this;
        super.onCreate(savedInstanceState);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type","2");
        new RankingTask(RankingWelfareActivity.this) {
            @Override
            protected void onSucceed(TaskResult<ArrayList<Ranking>> result) {
                List<Ranking> rankingList = result.getResult();
                // A null or empty result leaves the list unchanged; otherwise rows are appended
                // rather than replaced, and the view is refreshed.
                if (rankingList != null && !rankingList.isEmpty()) {
                    mRankingListAdapter.append(rankingList);
                    mRankingListAdapter.notifyDataSetChanged();
                }
            }
        }.execute(params);
    }

    @Override
    protected void setupView() {
        super.setupView();
        mRankingListAdapter = new RankingListAdapter(activity,new ArrayList<Ranking>(),2);
        mRankingListView.setAdapter(mRankingListAdapter);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_ranking;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ranking_list;
    }



}
