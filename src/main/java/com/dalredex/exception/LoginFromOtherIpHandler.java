package com.dalredex.exception;

import android.content.Context;
import android.content.Intent;

import com.dalredex.activity.LoginActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.broadcast.SendHeartBeatReceiver;
import com.dalredex.socket.ClientConnection;
import com.dalredex.utils.LogUtil;

public class LoginFromOtherIpHandler implements ExceptionHandler{

    private static final String TAG = "LoginFromOtherIpHandler";

    private LoginFromOtherIpHandler() {
	}

	private static LoginFromOtherIpHandler instance = new LoginFromOtherIpHandler();

	public static LoginFromOtherIpHandler getInstance() {
		return instance;
    }

	/**
	 * Marks the app as logged out, opens the login screen, closes the socket and stops the
	 * heartbeat. The task's activity must be non-null.
	 */
	@Override
	public void handleError(ErrorCode errorCode, RemoteTaskContext remoteTaskContext) {
		DalreDexApplication.setLogin(false);
		Context activity = remoteTaskContext.getActivity();

		activity.startActivity(new Intent(remoteTaskContext.getActivity(), LoginActivity.class));


		LogUtil.i(TAG, this + " 48 ClientConnection.close()");
        ClientConnection.close();

        Context context = DalreDexApplication.getContext();
        SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);

        // Finished only after the login screen has been started from it.
        remoteTaskContext.getActivity().finish();
    }
}
