/*
 * Logs each remote error with its code, message and the simple names of the activity and task it
 * came from, then shows the message as a long toast through one shared instance.
 */
package com.dalredex.exception;

import android.widget.Toast;

import com.dalredex.app.DalreDexApplication;
import com.dalredex.utils.LogUtil;

public class ToastHandler implements ExceptionHandler {

	private static ToastHandler instance = new ToastHandler();

	private ToastHandler() {

	}

	public static ToastHandler getInstance() {
		return instance;
	}

	@Override
	public void handleError(ErrorCode errorCode,
			RemoteTaskContext remoteTaskContext) {
		String taskName = remoteTaskContext.getGenericTask().getClass()
				.getSimpleName();
		String activityName = remoteTaskContext.getActivity().getClass()
				.getSimpleName();
		String errorMessage = errorCode.getMessage();
		String errorCodeAndMessage = errorCode.getCode()
				+ errorMessage;
		String position = activityName + taskName;
		LogUtil.i("remot error ",errorCodeAndMessage +position);
		// Errors with code "10000", or with no message, are only logged and never toasted.
		if (errorCode !=null && errorCode.getMessage() != null &&!errorCode.getCode().equals("10000")) {
			Toast.makeText(DalreDexApplication.getContext(),
					errorCode.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

}
