/*
 * Fetches the detail of one ride as a RideInfo for the logged-in user. doInBackground logs the
 * stored user, adds the uid, session key and API number to the first parameter map, and delegates
 * to GenericTask. RideInfoParser parses the response directly into a single object.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.RideInfoParser;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class GetRideInfoDetailTask extends GenericTask<RideInfo> {

    private Activity activity;

    public GetRideInfoDetailTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected String getProgressDialogMessage() {
        return DalreDexApplication.getContext().getString(R.string.loading);
    }

    @Override
    protected Parser<RideInfo> getResultParser() {
        return RideInfoParser.getInstance();
    }

    @Override
    public Void doInBackground(Map<String, Object>... param) {
        User user = UserDao.getInstance().getLoginUser();
        // String.format with %s prints "null" for a missing user, so this log line runs even when
        // the next line would throw.
        LogUtil.i("GetRideInfoDetailTask", String.format("------ %s ", user));
        param[0].put(DalreDexConstants.PARAM_UID, user.getUid());
        param[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
        // Map.put replaces any caller-supplied PARAM_API value with this fixed number.
        param[0].put(DalreDexConstants.PARAM_API, 6007);
        return super.doInBackground(param);
    }
}
