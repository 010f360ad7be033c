/*
 * Declares callbacks for one HTTP exchange (start, finish, success with status code, headers and
 * body, error with a message, and data errors) plus three result codes.
 */
package com.cyrelin.dabai.http.volly;

import org.apache.http.Header;

public interface IHttpResponseHandler {
	/**
	 * 状态码为 200
	 */
	public static final int SUCCEED = 200;
	public static final int DATAERROR = 0;
	/**
	 * 状态码为404，500...
	 */
	public static final int FAILED = 404;

	/**
	 * 返回http的status code
	 * 
	 * @param statuCode
	 * @param headers
	 * @param response
	 */
	public void onSuccess(int statuCode, Header[] headers,
                          Object response);

	public void onError(int statuCode, String message);

	public void onDataError(int code, Object status);

	public void onStart();

	public void onFinish();
}
