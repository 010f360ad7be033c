/*
 * Mirrors a user's profile as thirteen text fields, each with a plain getter and setter and no
 * validation or conversion. Numeric-looking values such as weight, height, step length and step
 * goal stay strings, so a caller that computes with them must parse them and handle empty or
 * non-numeric text. No field is derived from another.
 */
package com.cyrelin.dabai.model;

/**
 * The profile the server keeps for a user (the Profile and UpdateProfile fields).
 */
public class PersonalData {

	private String idNumber;
	private String userName;
	private String userType;
	private String trueName;
	private String mobile;
	/**
	 * Sex and birth are free text here, and this class fixes neither a set of values nor a date
	 * format.
	 */
	private String sex;
	private String birth;
	private String weight;
	private String height;
	/**
	 * stepLength and stepGoal carry no unit in this class, so any unit comes from whoever fills
	 * them.
	 */
	private String stepLength;
	private String stepGoal;
	private String healthGoal;
	private String remarks;

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getStepLength() {
		return stepLength;
	}

	public void setStepLength(String stepLength) {
		this.stepLength = stepLength;
	}

	public String getStepGoal() {
		return stepGoal;
	}

	public void setStepGoal(String stepGoal) {
		this.stepGoal = stepGoal;
	}

	public String getHealthGoal() {
		return healthGoal;
	}

	public void setHealthGoal(String healthGoal) {
		this.healthGoal = healthGoal;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
