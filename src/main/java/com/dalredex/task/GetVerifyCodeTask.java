/*
 * Requests a verification code, with no login user involved. doInBackground adds only the API
 * number and a client value to the caller's map before GenericTask runs it. On success the user
 * sees a toast; failures go to the base onException unchanged. No progress dialog is shown.
 */
package com.dalredex.task;

import android.app.Activity;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.exception.ErrorCode;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class GetVerifyCodeTask extends GenericTask<String> {

    private Activity activity;

    public GetVerifyCodeTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected Parser getResultParser() {
        return StringParser.getInstance();
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected void onException(ErrorCode errorCode) {
        // Only delegates, so errors are reported by GenericTask's own handling.
        super.onException(errorCode);
    }

    @Override
    public Void doInBackground(Map<String, Object>... param) {
        param[0].put(DalreDexConstants.PARAM_API, 1003);
        // Together with the API number, this is the only field the task adds; phone number and
        // similar data must come from the caller's map.
        param[0].put(DalreDexConstants.PARAM_CLIENT, 2);
        return super.doInBackground(param);
    }

    @Override
    protected void onSucceed(TaskResult<String> stringTaskResult) {
        super.onSucceed(stringTaskResult);
        // Runs after super.onSucceed and uses the activity given to the constructor for both the
        // context and the string lookup.
        Toast.makeText(activity, activity.getString(R.string.verify_code_suc), Toast.LENGTH_LONG).show();
    }
}
