package com.cyrelin.dabai.http;

/**
 * The server's reply envelope: status "1" or "0", a message, and data as raw text (JSON or a plain value).
 */
public class BaseEntity {

	private String status;
	private String message;
	private String data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
