/*
 * Holds one sport summary as seven string fields covering days, calories, steps, time, average
 * steps, speed and length, with plain accessors and no logic.
 */
package com.cyrelin.dabai.model;

public class SportChild {

	/**
	 * Every value, even the numeric-looking ones, is a string, so callers must parse it before
	 * comparing or summing, and an unset field is null.
	 */
	private String days;
	private String calorie;
	private String totalSteps;
	private String totalTime;
	private String averageSteps;
	/**
	 * Speed is stored as given and is not computed here from totalLength and totalTime.
	 */
	private String speed;
	private String totalLength;

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getTotalSteps() {
		return totalSteps;
	}

	public void setTotalSteps(String totalSteps) {
		this.totalSteps = totalSteps;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getAverageSteps() {
		return averageSteps;
	}

	public void setAverageSteps(String averageSteps) {
		this.averageSteps = averageSteps;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(String totalLength) {
		this.totalLength = totalLength;
	}

	public String getCalorie() {
		return calorie;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

}
