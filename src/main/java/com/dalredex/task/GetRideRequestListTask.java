/*
 * Fetches a list of RideInfo records for the logged-in user through GenericTask. doInBackground
 * adds the API number and the stored user's uid and session key to the caller's first map.
 * getResultParser wraps RideInfoParser in ArrayParser so that the response becomes the
 * List<RideInfo> result.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.ArrayParser;
import com.dalredex.parser.Parser;
import com.dalredex.parser.RideInfoParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.List;
import java.util.Map;

public class GetRideRequestListTask extends GenericTask<List<RideInfo>> {

    private Activity activity;

    public GetRideRequestListTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected String getProgressDialogMessage() {
        return DalreDexApplication.getContext().getString(R.string.loading);
    }

    @Override
    protected Parser getResultParser() {
        // This uses the same element parser as the other RideInfo list task; only the API number
        // sent differs.
        return ArrayParser.getInstance(RideInfoParser.getInstance());
    }

    @Override
    public Void doInBackground(Map<String, Object>... params) {
        // A stored login user is required; params must contain at least one map, and only
        // params[0] is changed.
        User user = UserDao.getInstance().getLoginUser();
        params[0].put(DalreDexConstants.PARAM_API, 6017);
        params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
        params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
        return super.doInBackground(params);
    }
}
