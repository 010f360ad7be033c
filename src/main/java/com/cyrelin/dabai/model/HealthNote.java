package com.cyrelin.dabai.model;

import java.io.Serializable;

/**
 * A note of the user's health document or diary: its text, its day ("yyyy-MM-dd"), its creation
 * time and its attachments as the JSON array text of Attach ("" when it has none).
 */
public class HealthNote implements Serializable {

	private String id;
	private String content;
	private String createTime;
	private String attachment;

	private String noteBody;
	private String noteDay;
	

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getAttachment() {
		return attachment;
	}
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getNoteBody() {
		return noteBody;
	}
	public void setNoteBody(String noteBody) {
		this.noteBody = noteBody;
	}
	public String getNoteDay() {
		return noteDay;
	}
	public void setNoteDay(String noteDay) {
		this.noteDay = noteDay;
	}


}
