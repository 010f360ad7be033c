package com.cyrelin.dabai.model;

/**
 * A doctor's advice on one check type: the conclusion, the advice and the exam time. toString()
 * joins the shown fields for the search filter.
 */
public class Advice {

	private long id;
	private String conclusion;
	private String advice;
	private String examtime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getConclusion() {
		return conclusion;
	}

	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}

	public String getAdvice() {
		return advice;
	}

	public void setAdvice(String advice) {
		this.advice = advice;
	}

	public String getExamtime() {
		return examtime;
	}

	public void setExamtime(String examtime) {
		this.examtime = examtime;
	}

	@Override
	public String toString() {
		return conclusion + " " + advice + " " + examtime;
	}
}
