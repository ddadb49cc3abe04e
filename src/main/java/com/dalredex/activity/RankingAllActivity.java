/*
 * Shows only the "all" ranking (type "3") in a single ListView. onCreate stores the instance in
 * the static field and lets BaseActivity build the view. It then sends one RankingTask request and
 * appends a non-empty result to the adapter that setupView created.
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

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 排行榜
 *
 */
public class RankingAllActivity extends BaseActivity {
    private static final String TAG = "RankingActivity";
    public static RankingAllActivity activity;

    private RankingListAdapter mRankingListAdapter;

    @ViewInject(id=R.id.lv_ranking)
    ListView mRankingListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already set when setupView passes it to the adapter.
        activity = this;
        super.onCreate(savedInstanceState);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type","3");
        new RankingTask(activity){
            @Override
            protected void onSucceed(TaskResult<ArrayList<Ranking>> userTaskResult) {
                List<Ranking> rankings = userTaskResult.getResult();
                if(rankings != null && !rankings.isEmpty()){
                    // Appends without clearing, since only one request is made per instance.
                    mRankingListAdapter.append(rankings);
                    mRankingListAdapter.notifyDataSetChanged();
                }
            }
        }.execute(params);
    }

    @Override
    protected void setupView() {
        super.setupView();
        // Created with type 3, the same number sent in the request.
        mRankingListAdapter = new RankingListAdapter(activity, new ArrayList<Ranking>(), 3);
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
