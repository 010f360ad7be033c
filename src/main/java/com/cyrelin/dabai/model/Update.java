package com.cyrelin.dabai.model;

/**
 * The latest version the server announces and where its package is downloaded.
 */
public class Update {

	private String version;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
