/*
 * Requests route car data for the logged-in user and returns the response as a plain String.
 * doInBackground adds the API number, uid and session key to the first parameter map before
 * delegating to GenericTask. StringParser leaves any further parsing of the text to the caller.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class GetRouteCarListTask  extends GenericTask<String>{

    private Activity activity;

    public GetRouteCarListTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected String getProgressDialogMessage() {
        return DalreDexApplication.getContext().getString(R.string.loading);
    }

    @Override
    protected Parser getResultParser() {
        // StringParser fits the GenericTask<String> result type, so no bean is built from the
        // response.
        return StringParser.getInstance();
    }

    @Override
    public Void doInBackground(Map<String, Object>... param) {
        // Fails with NullPointerException on the next line if no login user is stored.
        User user = UserDao.getInstance().getLoginUser();
        param[0].put(DalreDexConstants.PARAM_API, 6001);
        param[0].put(DalreDexConstants.PARAM_UID, user.getUid());
        param[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
        return super.doInBackground(param);
    }
}
