package com.cyrelin.dabai.model;

import java.util.List;

/**
 * A message of a conversation (MessageInfo: userid is its sender), or a conversation's latest
 * message (MessageList: userid, truename and avatar are the other person's; isread "0" while that
 * person's messages are unread, else "1").
 */
public class Message {

	private String userid;
	private String truename;
	private String avatar;
	private String createtime;
	private String text;
	private String isread;
	private List<attachment> attachments;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public List<attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<attachment> attachments) {
		this.attachments = attachments;
	}

	/** What the conversation list's search matches: the name, time and text. */
	@Override
	public String toString() {
		return truename + " " + createtime + " " + text;
	}
}
