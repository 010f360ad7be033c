/*
 * Builds a request whose only parameter selects the Banner API.
 */
package com.cyrelin.dabai.http.volly.task;

import com.cyrelin.dabai.http.volly.BaseHttpTask;

public class BannerTask extends BaseHttpTask{

	public BannerTask() {
		mParams.put("APINAME", "Banner");
	}
}
