package com.cyrelin.dabai.model;

import java.util.List;

/**
 * A message the user sent or received (the Message API): its sender, the receiver's name, the text
 * and its attachments.
 */
public class MyMessage {

	private String senderid;
	private String sendername;
	private String sender_photo_url;
	private String recievername;
	private String text;
	private String createtime;
	private List<attachment> attachment;

	/** An attachment of the message; AttachmentActivcity shows the "img" ones and lists the rest. */
	public static class attachment extends Attach {
	}

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public String getSender_photo_url() {
		return sender_photo_url;
	}

	public void setSender_photo_url(String sender_photo_url) {
		this.sender_photo_url = sender_photo_url;
	}

	public String getRecievername() {
		return recievername;
	}

	public void setRecievername(String recievername) {
		this.recievername = recievername;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public List<attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<attachment> attachment) {
		this.attachment = attachment;
	}
}
