// Stand-in for the app's backend server: a request refused with one of the app's error codes.
package com.dalredex.server;

import com.dalredex.exception.ErrorCode;

/** Thrown by a handler: the reply becomes {"status":"error","code":errorCode.getCode()}. */
public class ApiException extends Exception {

	final ErrorCode errorCode;

	public ApiException(ErrorCode errorCode) {
		super(errorCode.getCode());
		this.errorCode = errorCode;
	}
}
