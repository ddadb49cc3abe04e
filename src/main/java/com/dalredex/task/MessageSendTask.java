/*
 * Sends a message request through GenericTask and returns the response as a String. doInBackground
 * adds only the API number, so uid, session key and the message content must already be in the
 * caller's first map. No progress dialog is shown, and the exception and success hooks only
 * delegate to the base class.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.exception.ErrorCode;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class MessageSendTask extends GenericTask<String> {

    private Activity activity;

    public MessageSendTask(Activity activity) {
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
        super.onException(errorCode);
    }

    @Override
    public Void doInBackground(Map<String, Object>... param) {
        // Overwrites any PARAM_API value the caller set; nothing else is added.
        param[0].put(DalreDexConstants.PARAM_API, 4001);
        return super.doInBackground(param);
    }

    @Override
    protected void onSucceed(TaskResult<String> stringTaskResult) {
        // No extra work on success; the caller relies on GenericTask's own result handling.
        super.onSucceed(stringTaskResult);
    }


}
