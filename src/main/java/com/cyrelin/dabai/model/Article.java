package com.cyrelin.dabai.model;

import java.io.Serializable;

/**
 * A health article: its title, summary, day and the URL of its page. toString() joins the text the
 * list's search box matches.
 */
public class Article implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String summary;
	private String createTime;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return title + " " + summary;
	}
}
