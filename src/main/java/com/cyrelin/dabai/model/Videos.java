package com.cyrelin.dabai.model;

import java.io.Serializable;
import java.util.List;

/**
 * A prescription's videos; it travels in an Intent as "videos", so it is Serializable.
 */
public class Videos implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Video> videolist;

	public List<Video> getVideolist() {
		return videolist;
	}

	public void setVideolist(List<Video> videolist) {
		this.videolist = videolist;
	}
}
