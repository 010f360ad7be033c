/*
 * Holds a user's profile and activity figures: id, name and photo, prescription progress, step and
 * distance totals, goals and share text. It is Serializable with a fixed serialVersionUID, and the
 * request tasks read user_id from the instance that Constants.getUserBean() returns. Every member
 * is a plain accessor, and toString prints every instance field.
 */
package com.cyrelin.dabai.model;

import java.io.Serializable;

public class UserBean implements Serializable {

	/**
	 * A fixed value keeps the serialized form matching across builds, while changing it makes
	 * instances serialized earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 193802744517132374L;

	/**
	 * user_id is a long, and the request tasks send it as decimal text through string
	 * concatenation, so 1024 becomes "1024".
	 */
	private long user_id;
	private String user_name;
	private String user_photo_url;
	
	// 健康指数
	private String health_index;
	// 当前处方完成次数
	private int curent_prescription_time;
	// 当前处方周期天数
	private int curent_prescription_date;
	// 总的运动视频学习量
	private int total_video_action;
	// 当日总运动数据，即当天的总步数
	private long the_data_on_foot;
	// 累计总步数
	private long the_accumulated_data_on_foot;
	// 行走的总里程
	private double walk_distance;
	// 当天的运动时长
	private String time_count;
	// 处方名称
	private String prescription_name;
	// 关注点内容
	private String attention;

	/**
	 * Both goals are strings, so a step goal must be parsed before it can be compared with the
	 * long step counts above.
	 */
	private String stepGoal;
	private String healthGoal;
	
	/**
	 * The three share fields are independent strings, and share_url is not checked as a URL here.
	 */
	private String share_content;
	
	private String share_title;
	
	private String share_url;

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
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

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_photo_url() {
		return user_photo_url;
	}

	public void setUser_photo_url(String user_photo_url) {
		this.user_photo_url = user_photo_url;
	}

	public String getHealth_index() {
		return health_index;
	}

	public void setHealth_index(String health_index) {
		this.health_index = health_index;
	}

	/**
	 * Returns the completion count held in this int, which is not computed from the step or video
	 * fields.
	 */
	public int getCurent_prescription_time() {
		return curent_prescription_time;
	}

	public void setCurent_prescription_time(int curent_prescription_time) {
		this.curent_prescription_time = curent_prescription_time;
	}

	public int getCurent_prescription_date() {
		return curent_prescription_date;
	}

	public void setCurent_prescription_date(int curent_prescription_date) {
		this.curent_prescription_date = curent_prescription_date;
	}

	public int getTotal_video_action() {
		return total_video_action;
	}

	public void setTotal_video_action(int total_video_action) {
		this.total_video_action = total_video_action;
	}

	public long getThe_data_on_foot() {
		return the_data_on_foot;
	}

	public void setThe_data_on_foot(long the_data_on_foot) {
		this.the_data_on_foot = the_data_on_foot;
	}

	/**
	 * The accumulated total is set on its own, and nothing here adds the day's steps into it.
	 */
	public long getThe_accumulated_data_on_foot() {
		return the_accumulated_data_on_foot;
	}

	public void setThe_accumulated_data_on_foot(
			long the_accumulated_data_on_foot) {
		this.the_accumulated_data_on_foot = the_accumulated_data_on_foot;
	}

	public double getWalk_distance() {
		return walk_distance;
	}

	public void setWalk_distance(double walk_distance) {
		this.walk_distance = walk_distance;
	}

	/**
	 * time_count is kept as a string, so its format is whatever the setter was given.
	 */
	public String getTime_count() {
		return time_count;
	}

	public void setTime_count(String time_count) {
		this.time_count = time_count;
	}

	public String getPrescription_name() {
		return prescription_name;
	}

	public void setPrescription_name(String prescription_name) {
		this.prescription_name = prescription_name;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	/**
	 * Lists every instance field in declaration order and leaves out serialVersionUID because it
	 * is static, so any new field must be added here by hand.
	 */
	@Override
	public String toString() {
		return "UserBean [user_id=" + user_id + ", user_name=" + user_name
				+ ", user_photo_url=" + user_photo_url + ", health_index="
				+ health_index + ", curent_prescription_time="
				+ curent_prescription_time + ", curent_prescription_date="
				+ curent_prescription_date + ", total_video_action="
				+ total_video_action + ", the_data_on_foot="
				+ the_data_on_foot + ", the_accumulated_data_on_foot="
				+ the_accumulated_data_on_foot + ", walk_distance="
				+ walk_distance + ", time_count=" + time_count
				+ ", prescription_name=" + prescription_name + ", attention="
				+ attention + ", stepGoal=" + stepGoal + ", healthGoal="
				+ healthGoal + ", share_content=" + share_content
				+ ", share_title=" + share_title + ", share_url=" + share_url
				+ "]";
	}
	
}
