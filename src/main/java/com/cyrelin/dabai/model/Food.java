/*
 * Holds one food entry as plain string fields with getters and setters and no logic, so every
 * value, numeric or not, is stored and returned exactly as it was set.
 */
package com.cyrelin.dabai.model;

public class Food {
	/**
	 * No field is required, so a Food built without calling any setter returns null from every
	 * getter.
	 */
	private String guid;
	private String cover;
	private String name;
	private String categoryName;
	/**
	 * Calorie is kept as a string, so any arithmetic needs parsing by the caller, and an unset
	 * value is null rather than zero.
	 */
	private String calorie;
	private String reliang;
	private String nickName;
	private String pingji;
	private String pingjia;

	/**
	 * Like the rest, these three fields stay null until set and are never checked or trimmed here.
	 */
	private String syrq;
	private String yyjz;
	private String syxg;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCalorie() {
		return calorie;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

	public String getReliang() {
		return reliang;
	}

	public void setReliang(String reliang) {
		this.reliang = reliang;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPingji() {
		return pingji;
	}

	public void setPingji(String pingji) {
		this.pingji = pingji;
	}

	public String getPingjia() {
		return pingjia;
	}

	public void setPingjia(String pingjia) {
		this.pingjia = pingjia;
	}

	public String getSyrq() {
		return syrq;
	}

	public void setSyrq(String syrq) {
		this.syrq = syrq;
	}

	public String getYyjz() {
		return yyjz;
	}

	public void setYyjz(String yyjz) {
		this.yyjz = yyjz;
	}

	public String getSyxg() {
		return syxg;
	}

	public void setSyxg(String syxg) {
		this.syxg = syxg;
	}

}
