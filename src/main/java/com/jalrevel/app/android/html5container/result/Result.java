/*
 * Carries the outcome of a bridge call: an error code, a message, the data and an optional
 * attachment. All four are set only through a constructor and read back by getters.
 */
package com.jalrevel.app.android.html5container.result;

public class Result {

	private String errorCode;
	private String msg;
	private Object data;
	private Object attachment;

	public Result(String errorCode, String msg, Object data) {
		// Leaves attachment null.
		this(errorCode, msg, data, null);
	}

	public Result(String errorCode, String msg, Object data, Object attachment) {
		this.errorCode = errorCode;
		this.msg = msg;
		this.data = data;
		this.attachment = attachment;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}

	public Object getAttachment() {
		return attachment;
	}

}
