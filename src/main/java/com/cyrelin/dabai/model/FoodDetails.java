package com.cyrelin.dabai.model;

/**
 * A food-therapy recipe: its name, how it is made (process) and the URL of its picture.
 */
public class FoodDetails {

	private String name;
	private String process;
	private String pic;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
