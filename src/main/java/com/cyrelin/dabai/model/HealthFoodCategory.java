/*
 * Holds one category's guid and display name as plain strings, set and read through getters and
 * setters.
 */
package com.cyrelin.dabai.model;

/**
 * A category of the food catalogue.
 */
public class HealthFoodCategory {

	private String guid;
	private String name;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
