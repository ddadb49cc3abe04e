package com.dalredex.exception;

import android.app.Activity;
import android.content.Intent;

import com.dalredex.activity.ShowChargeActivity;

public class AccountNoMoneyHandler implements ExceptionHandler {

    private static final String TAG = "AccountNoMoneyHandler";
    private static AccountNoMoneyHandler instance = new AccountNoMoneyHandler();

    private AccountNoMoneyHandler() {
    }

    public static AccountNoMoneyHandler getInstance() {
        return AccountNoMoneyHandler.instance;
    }

    /**
     * errorCode is ignored. The charge screen is started from the activity of the failed task.
     */
    @Override
    public void handleError(ErrorCode errorCode, RemoteTaskContext remoteTaskContext) {
        Activity activity = remoteTaskContext.getActivity();
        activity.startActivity(new Intent(activity, ShowChargeActivity.class));
    }
}
