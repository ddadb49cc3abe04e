package com.dalredex.exception;

/**
 * 异常处理器。用于处理请求时发生的各种异常
 */
public interface ExceptionHandler {
	/**
	 * Called with the error and the context of the failing task. Implementations here take the
	 * activity from that context.
	 */
	public void handleError(ErrorCode errorCode, RemoteTaskContext remoteTaskContext);
}
