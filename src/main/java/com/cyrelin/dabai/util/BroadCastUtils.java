/*
 * Sends in-app broadcasts whose action strings are the public constants here, so senders and
 * receivers share the same names. Each send method wraps one constant in an otherwise empty Intent
 * and posts it through LocalBroadcastManager. That manager delivers only to receivers registered
 * with it inside this process.
 */
package com.cyrelin.dabai.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadCastUtils {
	/**
	 * Some actions carry this prefix and some are bare words, so a receiver must register for the
	 * exact full string.
	 */
	private static final String APP_PREFIX_ACTION = "com.cyrelin.dabai.action.";

	// 更新上传了康复视频
	public static final String APP_UPVIDEO_ACTION = APP_PREFIX_ACTION + "uploadvideo";
	
	public static final String ADD_DIARY_SUCCESS = "add_diary_success";
	public static final String SEND_MESSAGE_SUCCESS = "send_msg_success";
	public static final String USER_LOGIN_SUCCESS = APP_PREFIX_ACTION + "user_login_success";
	public static final String USER_LOGOUT_SUCCESS = APP_PREFIX_ACTION + "user_logout_success";
	public static final String UPDATE_BASE_DATA = "update_base_data";
	public static final String USER_PHOTO_UPDATE_SUCCESS = APP_PREFIX_ACTION + "user_photo_update_success";
	public static final String UPDATE_PHOTO = "update_photo";

	public static void sendAddDiarySuccessBroadCast(Context context) {
		sendLocalBroadcast(context, ADD_DIARY_SUCCESS);
	}

	public static void sendMsgSuccessBroadCast(Context context) {
		sendLocalBroadcast(context, SEND_MESSAGE_SUCCESS);
	}

	public static void sendUserLoginSuccessBroadCast(Context context) {
		sendLocalBroadcast(context, USER_LOGIN_SUCCESS);
	}

	public static void sendUpdateBaseDataBroadCast(Context context) {
		sendLocalBroadcast(context, UPDATE_BASE_DATA);
	}

	public static void sendUserPhotoUpdateSuccess(Context context) {
		sendLocalBroadcast(context, USER_PHOTO_UPDATE_SUCCESS);
	}

	/**
	 * The intent carries only its action and no extras, so receivers learn only that the event
	 * happened.
	 */
	private static void sendLocalBroadcast(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Lets a caller send an already prepared Intent, extras included, through the same manager.
	 */
	private static void sendLocalBroadcast(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

}
