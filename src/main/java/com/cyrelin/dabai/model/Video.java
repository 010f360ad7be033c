/*
 * Carries one exercise video's id, name, URL, image URL, time and last play time as plain strings.
 * Each field has a getter and setter that store values as given, so any field stays null until it
 * is set. VideoActivity fills only the id, name and URL for a single video, taken from its Intent.
 */
package com.cyrelin.dabai.model;

import java.io.Serializable;

/**
 * An exercise video; it travels inside Intents, so it is Serializable.
 */
public class Video implements Serializable {

	/**
	 * Kept fixed so the serialized form stays readable for as long as the fields keep matching.
	 */
	private static final long serialVersionUID = 1L;

	private String video_id;
	private String video_name;
	private String video_url;
	private String video_image_url;
	private String video_time;
	private String lastPlayTime;

	public String getVideo_id() {
		return video_id;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public String getVideo_name() {
		return video_name;
	}

	public void setVideo_name(String video_name) {
		this.video_name = video_name;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideo_image_url() {
		return video_image_url;
	}

	public void setVideo_image_url(String video_image_url) {
		this.video_image_url = video_image_url;
	}

	public String getVideo_time() {
		return video_time;
	}

	public void setVideo_time(String video_time) {
		this.video_time = video_time;
	}

	public String getLastPlayTime() {
		return lastPlayTime;
	}

	public void setLastPlayTime(String lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}
}
