/*
 * Requests a list of users with api 2026 and parses it with an ArrayParser over UserParser, with
 * no dialog. onException and onSucceed only defer to GenericTask.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.parser.ArrayParser;
import com.dalredex.parser.Parser;
import com.dalredex.parser.UserParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.List;
import java.util.Map;

public class GetImpressionListTask extends GenericTask<List<User>> {
    private Activity activity;

    public GetImpressionListTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected String getProgressDialogMessage() {
        return DalreDexApplication.getContext().getString(R.string.loading);
    }

    /**
     * If parsing throws ParseException, GenericTask only prints it, so no result is posted until
     * the 20-second timer reports TIME_OUT.
     */
    protected Parser getResultParser() {
        return ArrayParser.getInstance(UserParser.getInstance());
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected void onException(ErrorCode errorCode) {
        super.onException(errorCode);

    }

    @Override
    public Void doInBackground(Map<String, Object>... params) {
        User user = UserDao.getInstance().getLoginUser();
        // Keys are literals rather than DalreDexConstants fields, and the caller's map is changed
        // in place.
        params[0].put("uid", user.getUid());
        params[0].put("sessionkey", user.getSessionKey());
        params[0].put(DalreDexConstants.PARAM_API, 2026);
        return super.doInBackground(params);
    }

    /**
     * GenericTask.onSucceed is empty, so the list is used only if an instance overrides this
     * further.
     */
    @Override
    protected void onSucceed(TaskResult<List<User>> userTaskResult) {
        super.onSucceed(userTaskResult);
    }
}
