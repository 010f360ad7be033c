/*
 * Builds a SendMessage request between a sender and a receiver, with optional text and an
 * attachment.
 */
package com.cyrelin.dabai.http.volly.task;

import android.text.TextUtils;

import com.cyrelin.dabai.http.volly.BaseHttpTask;

public class SendMsgTask extends BaseHttpTask {

	public SendMsgTask(String reciever, String sender,String text,String attachment) {
		mParams.put("APINAME", "SendMessage");
		mParams.put("reciever", reciever);
		mParams.put("sender", sender);
		// 文本为空时使用默认提示
		text = TextUtils.isEmpty(text) ? "请看附件" : text;
		mParams.put("text", text);
		mParams.put("attachment", attachment);
	}

}
