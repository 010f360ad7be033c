/*
 * Builds a ValidateCode API request that carries the given mobile number as its only other
 * parameter.
 */
package com.cyrelin.dabai.http.volly.task;

import com.cyrelin.dabai.http.volly.BaseHttpTask;

public class GetAuthCodeTask extends BaseHttpTask {

	public GetAuthCodeTask(String mobile) {
		mParams.put("APINAME", "ValidateCode");
		mParams.put("mobile", mobile);
	}
}
