package com.cyrelin.dabai.model;

/**
 * A review of a doctor: the doctor's name and avatar, three ratings (服务态度, 专业水平, 处方效果) of
 * 0 to 5 stars as text, the review's text and when it was written.
 */
public class Comment {

	private String trueName;
	private String raty1;
	private String raty2;
	private String raty3;
	private String createtime;
	private String text;
	private String doctorAvatar;

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getRaty1() {
		return raty1;
	}

	public void setRaty1(String raty1) {
		this.raty1 = raty1;
	}

	public String getRaty2() {
		return raty2;
	}

	public void setRaty2(String raty2) {
		this.raty2 = raty2;
	}

	public String getRaty3() {
		return raty3;
	}

	public void setRaty3(String raty3) {
		this.raty3 = raty3;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDoctorAvatar() {
		return doctorAvatar;
	}

	public void setDoctorAvatar(String doctorAvatar) {
		this.doctorAvatar = doctorAvatar;
	}
}
