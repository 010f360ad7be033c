package com.cyrelin.dabai.model;

/**
 * The answer to an avatar upload (Avatar): the new picture's URL and the server's text.
 */
public class UserPhoto {

	private String image_url;
	private String message;

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
