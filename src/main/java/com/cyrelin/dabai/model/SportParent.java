/*
 * Holds two strings, report and stat, with plain accessors; both stay null until set, and nothing
 * here parses them.
 */
package com.cyrelin.dabai.model;

public class SportParent {

	private String report;
	private String stat;

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

}
