/*
 * Requests the logged-in user's friend list with api 2008 and parses it with FriendParser into an
 * ArrayList of User, with no progress dialog. The onException and onSucceed overrides only call up
 * to GenericTask.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.parser.FriendParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.ArrayList;
import java.util.Map;

public class GetFriendListTask extends GenericTask<ArrayList<User>> {
    private Activity activity;

    public GetFriendListTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected String getProgressDialogMessage() {
        return DalreDexApplication.getContext().getString(R.string.loading);
    }

    protected Parser getResultParser() {
        return FriendParser.getInstance();
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    /**
     * GenericTask hands a non-null code, with this task's screen and params, to DelegationHandler;
     * with a null code it opens LoginActivity only from SplashActivity.
     */
    @Override
    protected void onException(ErrorCode errorCode) {
        super.onException(errorCode);

    }

    @Override
    public Void doInBackground(Map<String, Object>... params) {
        User user = UserDao.getInstance().getLoginUser();
        // Keys are written as literals here, not as DalreDexConstants fields.
        params[0].put("uid", user.getUid());
        params[0].put("sessionkey", user.getSessionKey());
        params[0].put(DalreDexConstants.PARAM_API, 2008);
        return super.doInBackground(params);
    }

    /**
     * GenericTask.onSucceed is empty, so the list is used only if an instance overrides this
     * further.
     */
    @Override
    protected void onSucceed(TaskResult<ArrayList<User>> userTaskResult) {
        super.onSucceed(userTaskResult);
    }

}
