/*
 * Handles a failed reconnect by logging in again with the saved user's username and password,
 * passed as a map to a login task started on the failing task's activity, through one shared
 * instance.
 */
package com.dalredex.exception;

import com.dalredex.activity.LoginActivity;
import com.dalredex.bean.LoginUser;
import com.dalredex.dao.LoginUserDao;
import com.dalredex.task.LoginTask;
import com.dalredex.utils.ActivitiesManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ReconnectFailedHandler implements ExceptionHandler {

	private final static String TAG = ReconnectFailedHandler.class
			.getSimpleName();
	private static ReconnectFailedHandler instance = new ReconnectFailedHandler();

	private ReconnectFailedHandler() {

	}

	public static ReconnectFailedHandler getInstance() {
		return instance;
	}

	@Override
	public void handleError(ErrorCode errorCode,
			RemoteTaskContext remoteTaskContext) {
		LoginUser loginUser = LoginUserDao.getInstance().getLoginUser();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", loginUser.getUsername());
		params.put("password", loginUser.getPassword());
		// Both credentials must be non-blank, and no login task is started while the front
		// activity is the login screen, compared by simple class name.
		if (StringUtils.isNotBlank(loginUser.getUsername())
				&& StringUtils.isNotBlank(loginUser.getPassword())
				&& !ActivitiesManager.getActivityManager().currentActivity()
						.getClass().getSimpleName()
						.equals(LoginActivity.class.getSimpleName()))
			new LoginTask(remoteTaskContext.getActivity()).execute(new Map[] { params });

	}

}
