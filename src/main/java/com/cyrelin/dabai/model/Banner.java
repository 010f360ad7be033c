package com.cyrelin.dabai.model;

/**
 * One picture of the home screen's banner carousel (the Banner list).
 */
public class Banner {

	private String image_url;

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
