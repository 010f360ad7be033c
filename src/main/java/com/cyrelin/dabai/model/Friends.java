package com.cyrelin.dabai.model;

/**
 * A user as the friends lists show it: id, name, sex, health score (text) and avatar URL. toString()
 * is the text the friends list's search box matches: the name.
 */
public class Friends {

	private int userid;
	private String truename;
	private String sex;
	private String score;
	private String avatar;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public String toString() {
		return truename;
	}
}
