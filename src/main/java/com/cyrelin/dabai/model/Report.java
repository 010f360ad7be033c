package com.cyrelin.dabai.model;

/**
 * One sport record of the report: trainTime as "yyyy-MM-dd HH:mm:ss", the steps and the calorie.
 */
public class Report {

	private String trainTime;
	private double steps;
	private double calorie;

	public String getTrainTime() {
		return trainTime;
	}

	public void setTrainTime(String trainTime) {
		this.trainTime = trainTime;
	}

	public double getSteps() {
		return steps;
	}

	public void setSteps(double steps) {
		this.steps = steps;
	}

	public double getCalorie() {
		return calorie;
	}

	public void setCalorie(double calorie) {
		this.calorie = calorie;
	}

}
