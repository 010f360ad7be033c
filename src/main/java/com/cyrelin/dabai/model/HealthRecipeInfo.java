/*
 * Describes one recipe together with its doctor fields, a name and text, schedule counts, creation
 * and update records, a time range, completion counts and a list of videos. It is a plain holder
 * with getters and setters only, so nothing validates or derives any value. Its toString prints
 * every field and prints the videos list through each Video's toString.
 */
package com.cyrelin.dabai.model;

import java.util.List;

public class HealthRecipeInfo {
	
	private String recipeId;
	/**
	 * doctorid is an int while createDoctor and updateDoctor are strings, and nothing here links
	 * them.
	 */
	private int doctorid;
	private String doctorName;
	private String doctorAvatar;
	/**
	 * compeleteCount and completeCount are two independent int fields, each with its own
	 * accessors, so setting one leaves the other unchanged, and toString prints both.
	 */
	private int compeleteCount;
	private String hospital;
	private String skilled;
	private String title;
	private String department;
	
	public int getDoctorid() {
		return doctorid;
	}

	public void setDoctorid(int doctorid) {
		this.doctorid = doctorid;
	}

	public String getRecipeId() {
		return recipeId;
	}

	public void setRecipeId(String recipeId) {
		this.recipeId = recipeId;
	}
	

	public int getCompeleteCount() {
		return compeleteCount;
	}

	public void setCompeleteCount(int compeleteCount) {
		this.compeleteCount = compeleteCount;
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

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getSkilled() {
		return skilled;
	}

	public void setSkilled(String skilled) {
		this.skilled = skilled;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getRecipeName() {
		return recipeName;
	}

	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}

	

	

	
	/**
	 * This field is declared after the accessors that use it, which has no effect because field
	 * order in a class does not matter.
	 */
	private String recipeName;
	/**
	 * The three schedule ints are stored as given with no range check, so zero or negative values
	 * pass through, and none of them is multiplied into a total here.
	 */
	private int perWeekDays;
	private int perDayFrequens;
	private int perFrequenGroups;//次数
	private String memo;//描述
	private String warning;
	/**
	 * All time fields are strings, so no order is enforced between startTime and endTime or
	 * between createTime and updateTime.
	 */
	private String createTime;
	private String updateTime;
	private String createDoctor;
	private String updateDoctor;
	private String startTime;
	private String endTime;
	private int completeCount;
	/**
	 * The list is null until set; getVideos returns this same list and setVideos keeps the
	 * reference it is given, so changes through either alter the recipe, and toString prints null
	 * while it is unset.
	 */
	private List<Video> videos;

	public int getPerWeekDays() {
		return perWeekDays;
	}

	public void setPerWeekDays(int perWeekDays) {
		this.perWeekDays = perWeekDays;
	}

	public int getPerDayFrequens() {
		return perDayFrequens;
	}

	public void setPerDayFrequens(int perDayFrequens) {
		this.perDayFrequens = perDayFrequens;
	}

	public int getPerFrequenGroups() {
		return perFrequenGroups;
	}

	public void setPerFrequenGroups(int perFrequenGroups) {
		this.perFrequenGroups = perFrequenGroups;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreateDoctor() {
		return createDoctor;
	}

	public void setCreateDoctor(String createDoctor) {
		this.createDoctor = createDoctor;
	}

	public String getUpdateDoctor() {
		return updateDoctor;
	}

	public void setUpdateDoctor(String updateDoctor) {
		this.updateDoctor = updateDoctor;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getCompleteCount() {
		return completeCount;
	}

	public void setCompleteCount(int completeCount) {
		this.completeCount = completeCount;
	}

	public List<Video> getVideos() {
		return videos;
	}

	public void setVideos(List<Video> videos) {
		this.videos = videos;
	}

	/**
	 * Prints the fields in a different grouping from their declaration, with title and department
	 * after completeCount, so a new field must be added here by hand.
	 */
	@Override
	public String toString() {
		return "HealthRecipeInfo [recipeId=" + recipeId + ", doctorid="
				+ doctorid + ", doctorName=" + doctorName + ", doctorAvatar="
				+ doctorAvatar + ", compeleteCount=" + compeleteCount
				+ ", recipeName=" + recipeName + ", perWeekDays=" + perWeekDays
				+ ", perDayFrequens=" + perDayFrequens
				+ ", perFrequenGroups=" + perFrequenGroups + ", memo=" + memo
				+ ", warning=" + warning + ", createTime=" + createTime
				+ ", updateTime=" + updateTime + ", createDoctor="
				+ createDoctor + ", updateDoctor=" + updateDoctor
				+ ", startTime=" + startTime + ", endTime=" + endTime
				+ ", completeCount=" + completeCount + ", title=" + title
				+ ", department=" + department + ", hospital=" + hospital
				+ ", skilled=" + skilled + ", videos=" + videos + "]";
	}

	
}
