/*
 * Holds a friend's shared health summary as six text fields with getters and setters and no logic,
 * so every value stays a string as received.
 */
package com.cyrelin.dabai.model;

/**
 * What a friend shares: health score, goal, current prescription and its progress.
 */
public class FriendDetail {

	private String score;
	private String healthGoal;
	private String recipeName;
	/**
	 * completeCount and videoCount are strings, so a caller that needs arithmetic must parse them
	 * and handle text that is not a number.
	 */
	private String completeCount;
	private String videoCount;
	private String foodName;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getHealthGoal() {
		return healthGoal;
	}

	public void setHealthGoal(String healthGoal) {
		this.healthGoal = healthGoal;
	}

	public String getRecipeName() {
		return recipeName;
	}

	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}

	public String getCompleteCount() {
		return completeCount;
	}

	public void setCompleteCount(String completeCount) {
		this.completeCount = completeCount;
	}

	public String getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(String videoCount) {
		this.videoCount = videoCount;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}
}
