package com.cyrelin.dabai.model;

/**
 * A meridian (经络) plan a doctor gave the user, as the plan list shows it. toString() joins the text the list's search box matches.
 */
public class MeridianList {

	private int id;
	private String name;
	private String createTime;
	private String endDate;
	private String doctorName;
	private String doctorAvatar;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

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

	@Override
	public String toString() {
		return name + " " + doctorName + " " + createTime + " " + endDate;
	}
}
