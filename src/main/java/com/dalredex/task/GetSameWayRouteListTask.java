/*
 * Fetches a list of SameWayRoute records for the logged-in user. doInBackground puts the API
 * number, uid and session key into the first parameter map, then calls GenericTask. An ArrayParser
 * that wraps SameWayRouteParser yields the List<SameWayRoute> result, the list counterpart of the
 * single-route detail task.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.SameWayRoute;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.ArrayParser;
import com.dalredex.parser.Parser;
import com.dalredex.parser.SameWayRouteParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.List;
import java.util.Map;

public class GetSameWayRouteListTask extends GenericTask<List<SameWayRoute>> {

    private Activity activity;

    public GetSameWayRouteListTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected String getProgressDialogMessage() {
        return DalreDexApplication.getContext().getString(R.string.loading);
    }

    @Override
    protected Parser getResultParser() {
        // This is the same element parser as the single-route detail task, wrapped here so the
        // response is parsed as a list.
        return ArrayParser.getInstance(SameWayRouteParser.getInstance());
    }

    @Override
    public Void doInBackground(Map<String, Object>... param) {
        // user must be non-null; param[0] is changed in place, so the caller's map keeps these
        // keys afterwards.
        User user = UserDao.getInstance().getLoginUser();
        param[0].put(DalreDexConstants.PARAM_API, 6003);
        param[0].put(DalreDexConstants.PARAM_UID, user.getUid());
        param[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
        return super.doInBackground(param);
    }
}
