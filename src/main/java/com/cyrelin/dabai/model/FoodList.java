/*
 * Holds one food-therapy entry as six text fields with plain getters and setters, and nothing is
 * checked or converted when a value is set.
 */
package com.cyrelin.dabai.model;

/**
 * A food-therapy recipe a doctor gave the user, as the food-therapy list shows it. toString() joins the text the list's search box matches.
 */
public class FoodList {

	/**
	 * The id is kept as text here, while MeridianList keeps its id as an int.
	 */
	private String id;
	private String foodName;
	private String createTime;
	private String expireTime;
	private String doctorName;
	private String doctorAvatar;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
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
		// Joins four fields with single spaces in a fixed order and leaves out id and avatar. A
		// null field becomes the word "null": foodName "congee" with no doctor gives "congee null
		// " followed by both times.
		return foodName + " " + doctorName + " " + createTime + " " + expireTime;
	}
}
