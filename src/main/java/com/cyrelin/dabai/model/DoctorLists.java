package com.cyrelin.dabai.model;

import java.io.Serializable;

/**
 * A doctor as the doctor lists and a doctor's page show it (raty: the rating, 0 to 5 stars; price:
 * the service fee a month). Serializable: it travels in an Intent as "doctor". toString() joins the
 * text the list's search box matches.
 */
public class DoctorLists implements Serializable {

	private static final long serialVersionUID = 1L;

	private String doctor_id;
	private String trueName;
	private String title;
	private String avatar;
	private String hospital;
	private String department;
	private String skilled;
	private float raty;
	private String price;

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getSkilled() {
		return skilled;
	}

	public void setSkilled(String skilled) {
		this.skilled = skilled;
	}

	public float getRaty() {
		return raty;
	}

	public void setRaty(float raty) {
		this.raty = raty;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public String toString() {
		return trueName + " " + title + " " + hospital + " " + department + " " + skilled;
	}
}
