/*
 * Carries one set of health readings for a user and mixes float, double, long, int and String
 * fields, each reached only through its getter and setter. Numeric fields start at zero and text
 * fields start at null, so an unset reading cannot be told apart from a real zero. Because the
 * class is Serializable, instances can be written with standard Java serialization, and toString
 * prints every field for logging.
 */
package com.cyrelin.dabai.model;

import java.io.Serializable;

public class HealthBlood implements Serializable{

	private float Waistline;
	
	public float getWaistline() {
		return Waistline;
	}

	public void setWaistline(float waistline) {
		// The parameter differs from the field Waistline only in case, so this bare assignment
		// reaches the field; renaming the parameter to match the field would make it assign to
		// itself, and the same holds for the other setters with upper-case fields.
		Waistline = waistline;
	}

	/*
	 * 血氧
	 */
	private float SAO2;

	public float getSAO2() {
		return SAO2;
	}

	public void setSAO2(float sAO2) {
		SAO2 = sAO2;
	}

	/*
	 * 脉搏
	 */
	private float pulse;

	public float getPulse() {
		return pulse;
	}

	public void setPulse(float pulse) {
		this.pulse = pulse;
	}

	/*
	 * 总胆固醇
	 */
	private float CHOL;

	public float getCHOL() {
		return CHOL;
	}

	public void setCHOL(float cHOL) {
		CHOL = cHOL;
	}

	/*
	 * 高密度
	 */
	private float HDL;

	public float getHDL() {
		return HDL;
	}

	public void setHDL(float hDL) {
		HDL = hDL;
	}

	/*
	 * 低密度
	 */
	private float LDL;

	public float getLDL() {
		return LDL;
	}

	public void setLDL(float lDL) {
		LDL = lDL;
	}

	/*
	 * 甘油三酯
	 */
	private float TRIG;

	public float getTRIG() {
		return TRIG;
	}

	public void setTRIG(float tRIG) {
		TRIG = tRIG;
	}

	/*
	 * 血糖
	 */
	private double GLU;

	/**
	 * GLU, BUA and BMI are doubles, unlike the float readings above.
	 */
	public double getGLU() {
		return GLU;
	}

	public void setGLU(double gLU) {
		GLU = gLU;
	}

	/**
	 * 运动状态
	 */

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * 尿酸
	 */
	private double BUA;

	public double getBUA() {
		return BUA;
	}

	public void setBUA(double bUA) {
		BUA = bUA;
	}

	/**
	 * bmi
	 */
	private double BMI;

	public double getBMI() {
		return BMI;
	}

	public void setBMI(double bMI) {
		BMI = bMI;
	}

	/**
	 * 身高
	 */
	private String height;

	/**
	 * Height and weight are strings while BMI is a stored double, and nothing here computes BMI
	 * from them, so the three values can disagree.
	 */
	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * 体重
	 */
	private String weight;

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	private float temperature;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getExamtime() {
		return examtime;
	}

	public void setExamtime(String examtime) {
		this.examtime = examtime;
	}

	/**
	 * Both times are free strings, with no format or order check here.
	 */
	private String addtime;
	private String examtime;
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	private long userid;
	private int operator;

	public float getDiastolic() {
		return diastolic;
	}

	public void setDiastolic(float diastolic) {
		this.diastolic = diastolic;
	}

	public float getSystolic() {
		return systolic;
	}

	public void setSystolic(float systolic) {
		this.systolic = systolic;
	}

	/**
	 * 低压
	 */
	private float diastolic;
	/**
	 * 高压
	 */
	private float systolic;

	/**
	 * Prints every field, starting with the times and ids, in an order unrelated to the
	 * declaration order, so any new field must be added here by hand.
	 */
	@Override
	public String toString() {
		return "HealthBlood [addtime=" + addtime + ", examtime=" + examtime
				+ ", id=" + id + ", userid=" + userid + ", operator="
				+ operator + ", diastolic=" + diastolic + ", systolic="
				+ systolic + ", SAO2=" + SAO2 + ", pulse=" + pulse + ", CHOL="
				+ CHOL + ", HDL=" + HDL + ", LDL=" + LDL + ", TRIG=" + TRIG
				+ ", GLU=" + GLU + ", status=" + status + ", BUA=" + BUA
				+ ", BMI=" + BMI + ", height="
					+ height + ", weight=" + weight + ", Waistline=" + Waistline + ", temperature=" + temperature 
				+ "]";
	}

}
