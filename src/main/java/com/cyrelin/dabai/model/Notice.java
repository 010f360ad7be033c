/*
 * Carries one notice as five text fields with plain getters and setters. The only logic is
 * toString, which builds the search text.
 */
package com.cyrelin.dabai.model;

/**
 * A doctor's notice (赠言) to the user. toString() joins the text the list's search box matches.
 */
public class Notice {

	private String doctorName;
	private String doctorAvatar;
	private String createDate;
	private String createTime;
	private String text;

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorAvatar() {
		return doctorAvatar;
	}

	public void setDoctorAvatar(String doctorAvatar) {
		this.doctorAvatar = doctorAvatar;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Joins name, date, time and text in that order with single spaces and leaves out the
		// avatar URL, so the filter never matches on it. A null field shows as "null".
		return doctorName + " " + createDate + " " + createTime + " " + text;
	}
}
