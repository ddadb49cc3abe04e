/*
 * Outcome of a remote request: a status plus one of a parsed result, an error code or an internal
 * error message, depending on the constructor used. The other two fields stay null.
 */
package com.dalredex.task;

import com.dalredex.exception.ErrorCode;

/**
 * 远程请求的结果：成功时带解析结果，失败时带错误码
 */
public class TaskResult<T> {

	/**
	 * success 与回复中的 status 字符串比较，拼写不能改
	 */
	public enum Status {
		success, error, FAILURE, INTERNAL_ERROR
	}

	private Status status;

	private T result;

	private ErrorCode errorcode;

	// 内部异常的信息
	private String message;

	public TaskResult(Status status, T result) {
		this.status = status;
		this.result = result;
	}

	public TaskResult(Status status, ErrorCode errorcode) {
		this.status = status;
		this.errorcode = errorcode;
	}

	/**
	 * With T as String, the call new TaskResult<String>(status, text) matches both this
	 * constructor and the result constructor equally and does not compile.
	 */
	public TaskResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public T getResult() {
		return result;
	}

	public ErrorCode getErrorcode() {
		return errorcode;
	}

	@Override
	public String toString() {
		// Prints all four fields, so a log shows which of result, errorcode or message was set.
		return String.format("TaskResult[status=%s, errorcode=%s, message=%s, result=%s]", status, errorcode, message,
				result);
	}
}
