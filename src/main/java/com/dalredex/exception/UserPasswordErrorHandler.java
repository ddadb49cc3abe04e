/*
 * Reacts to a wrong username or password by showing a short toast and opening the login screen. It
 * then closes the socket connection, cancels both heartbeat broadcasts and finishes the activity
 * that ran the failed task. One shared instance is reached through getInstance.
 */
package com.dalredex.exception;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalredex.activity.LoginActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.broadcast.CheckHeartBeatReceiver;
import com.dalredex.broadcast.SendHeartBeatReceiver;
import com.dalredex.socket.ClientConnection;
import com.dalredex.utils.LogUtil;

public class UserPasswordErrorHandler implements ExceptionHandler {

	private final static String TAG = "UserPasswordErrorHandler";
	private static UserPasswordErrorHandler instance = new UserPasswordErrorHandler();

	private UserPasswordErrorHandler() {

	}

	public static UserPasswordErrorHandler getInstance() {
		return instance;
	}

	@Override
	public void handleError(ErrorCode errorCode,
			RemoteTaskContext remoteTaskContext) {

		Toast.makeText(DalreDexApplication.getContext(), "用户名或密码错误",
				Toast.LENGTH_SHORT).show();
		remoteTaskContext.getActivity().startActivity(
				new Intent(remoteTaskContext.getActivity(), LoginActivity.class));
		// 关闭心跳包，跳转到登录界面
		LogUtil.i(TAG, this + " 48 ClientConnection.close()");
		ClientConnection.close();
		Context context = DalreDexApplication.getContext();
		// Cancelling uses the application context, so it does not depend on the activity that is
		// about to finish.
		CheckHeartBeatReceiver.cancelCheckHeartBroadcast(context);
		SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);
		// Finishing last leaves the newly started login screen in front instead of the screen
		// whose task failed.
		remoteTaskContext.getActivity().finish();
	}

}
