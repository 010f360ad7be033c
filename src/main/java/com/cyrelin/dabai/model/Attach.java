package com.cyrelin.dabai.model;

import java.io.Serializable;

/**
 * One attachment of a note: its id on the server, its type ("img", "file", "video" or "text"),
 * the URL the server serves it at and its file name.
 */
public class Attach implements Serializable {

	private String attachId;
	private String attachType;
	private String attachUrl;
	private String attachName;

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public String getAttachType() {
		return attachType;
	}

	public void setAttachType(String attachType) {
		this.attachType = attachType;
	}

	public String getAttachUrl() {
		return attachUrl;
	}

	public void setAttachUrl(String attachUrl) {
		this.attachUrl = attachUrl;
	}

	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}
}
