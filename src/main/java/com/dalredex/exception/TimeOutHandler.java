/*
 * Singleton handler for timeouts whose handleError does nothing, so a timeout routed here shows no
 * message and starts no retry.
 */
package com.dalredex.exception;

public class TimeOutHandler implements ExceptionHandler {

	private static TimeOutHandler instance = new TimeOutHandler();
	private static final String TAG = TimeOutHandler.class.getSimpleName();

	private TimeOutHandler() {

	}

	public static TimeOutHandler getInstance() {
		return instance;
	}

	@Override
	public void handleError(ErrorCode errorCode,
			RemoteTaskContext remoteTaskContext) {

	}

}
