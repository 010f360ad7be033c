/*
 * Carries one paid order as six text fields with plain getters and setters. No field is parsed or
 * checked, so months, money and both times stay as they were set.
 */
package com.cyrelin.dabai.model;

/**
 * A paid order: paytype "1" is Alipay, anything else UnionPay. toString() joins the fields for the search filter.
 */
public class HasPayed {

	private String paytype;
	private String months;
	private String doctorName;
	private String money;
	private String beginTime;
	private String endTime;

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getMonths() {
		return months;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		// Joins all six fields in declaration order with single spaces, and a null field shows as
		// "null". paytype goes in as its raw code, not a payment name, so the filter sees "1" and
		// never sees a payment name.
		return paytype + " " + months + " " + doctorName + " " + money + " " + beginTime + " " + endTime;
	}
}
