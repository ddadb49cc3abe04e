/*
 * Looks up nearby cars with api 6001 for the logged-in user and parses the result into
 * List<NearlyCar> with an ArrayParser over NearlyCarParser. Other request fields come from the
 * caller's map, since only uid, session key and api are added.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.NearlyCar;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.ArrayParser;
import com.dalredex.parser.NearlyCarParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.List;
import java.util.Map;

/**
 * <p>
 *     获取周边的车辆
 * </p>
 */
public class GetNearlyCarListTask extends GenericTask<List<NearlyCar>> {
    private Activity activity;

    public GetNearlyCarListTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected String getProgressDialogMessage() {
        return DalreDexApplication.getContext().getString(R.string.loading);
    }

    @Override
    protected Parser getResultParser() {
        return ArrayParser.getInstance(NearlyCarParser.getInstance());
    }

    @Override
    public Void doInBackground(Map<String, Object>... params) {
        // A null login user fails here with NullPointerException, outside GenericTask's catch, so
        // no result is posted for it.
        User loginUser = UserDao.getInstance().getLoginUser();
        params[0].put(DalreDexConstants.PARAM_API, 6001);
        params[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
        params[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
        return super.doInBackground(params);
    }
}
