package com.cyrelin.dabai.model;

/**
 * The server's answer to an upload: the id it gave the attachment and the file's name.
 */
public class UploadFileFrom {

	private String fileName;
	private String attachId;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

}
