/*
 * Static builders for Result objects. Success results carry the SUCCEED code, a null message, the
 * data and an optional attachment. Failures carry a code and a message with null data. Overloads
 * chain down to newResult or the four-argument constructor.
 */
package com.jalrevel.app.android.html5container.result;

public abstract class ResultFactory {
	
	public static Result succeed() {
		return succeed(null);
	}
	
	public static Result succeed(Object data) {
		return succeed(data, null);
	}
	
	public static Result succeed(Object data, Object attachment) {
		return new Result(ErrorCode.SUCCEED.getErrorCode(), null, data, attachment);
	}
	
	public static Result failed(String msg) {
		return failed(ErrorCode.ERROR_UNKNOWN.getErrorCode(), msg);
	}
	
	public static Result failed(String errorCode, String msg) {
		return newResult(errorCode, msg, null);
	}
	
	public static Result failed(ErrorCode errorCode) {
		return newResult(errorCode.getErrorCode(), errorCode.getMsg(), null);
	}
	
	public static Result failed(ErrorCode errorCode, Object[] args) {
		// String.format throws if args holds fewer values than the template has %s placeholders.
		return newResult(errorCode.getErrorCode(), String.format(errorCode.getMsg(), args), null);
	}

	public static Result newResult(String errorCode, String msg, Object data) {
		return new Result(errorCode, msg, data);
	}
	
}
