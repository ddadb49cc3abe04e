/*
 * Fetches one SameWayRoute in detail for the logged-in user. doInBackground adds the stored user's
 * uid and session key and the API number to the caller's first map, then hands off to GenericTask.
 * SameWayRouteParser parses the response into a single object, matching the task's result type.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.SameWayRoute;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.SameWayRouteParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class GetRouteDetailTask extends GenericTask<SameWayRoute> {

    private Activity activity;

    public GetRouteDetailTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected String getProgressDialogMessage() {
        return DalreDexApplication.getContext().getString(R.string.loading);
    }

    @Override
    protected Parser<SameWayRoute> getResultParser() {
        // A single-object parser, because the result is one route rather than a list.
        return SameWayRouteParser.getInstance();
    }

    @Override
    public Void doInBackground(Map<String, Object>... param) {
        // Requires a stored login user; only param[0] receives the added keys.
        User user = UserDao.getInstance().getLoginUser();
        param[0].put(DalreDexConstants.PARAM_UID, user.getUid());
        param[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
        param[0].put(DalreDexConstants.PARAM_API, 6004);
        return super.doInBackground(param);
    }
}
