/*
 * Fetches a list of Route records for the logged-in user. doInBackground adds the API number and
 * the stored user's uid and session key to the first parameter map and delegates to GenericTask.
 * getResultParser wraps RouteParser in ArrayParser, so the response becomes the List<Route>
 * result.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Route;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.ArrayParser;
import com.dalredex.parser.Parser;
import com.dalredex.parser.RouteParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.List;
import java.util.Map;

public class GetRouteListTask extends GenericTask<List<Route>> {

    private Activity activity;

    public GetRouteListTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected String getProgressDialogMessage() {
        return DalreDexApplication.getContext().getString(R.string.loading);
    }

    @Override
    protected Parser getResultParser() {
        // RouteParser parses one element, and ArrayParser applies it across the response.
        return ArrayParser.getInstance(RouteParser.getInstance());
    }

    @Override
    public Void doInBackground(Map<String, Object>... param) {
        // A stored login user is needed; these puts overwrite any caller entries that use the same
        // keys.
        User user = UserDao.getInstance().getLoginUser();
        param[0].put(DalreDexConstants.PARAM_API, 6012);
        param[0].put(DalreDexConstants.PARAM_UID, user.getUid());
        param[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
        return super.doInBackground(param);
    }
}
