/*
 * Builds a GetSurvey request keyed by the user id read from Constants.getUserBean() at
 * construction time, so that bean must already exist.
 */
package com.cyrelin.dabai.http.volly.task;

import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.http.volly.BaseHttpTask;

public class GetSurveyTask extends BaseHttpTask {

	public GetSurveyTask() {
		mParams.put("patientId", Constants.getUserBean().getUser_id()+ "");
		mParams.put("APINAME", "GetSurvey");

	}
}
