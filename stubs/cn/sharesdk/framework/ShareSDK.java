// Stand-in for ShareSDK's ShareSDK class, written for this project: the sharing platforms need no
// setting up here, because OnekeyShare hands the share to Android's own share chooser.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}
}
