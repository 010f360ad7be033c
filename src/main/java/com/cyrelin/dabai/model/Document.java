package com.cyrelin.dabai.model;

/**
 * Plain holder for a note's body text and its day, both kept as strings.
 */
public class Document {


	private String noteBody;
	private String noteDay;
	


	public String getNoteBody() {
		return noteBody;
	}
	public void setNoteBody(String noteBody) {
		this.noteBody = noteBody;
	}
	public String getNoteDay() {
		return noteDay;
	}
	public void setNoteDay(String noteDay) {
		this.noteDay = noteDay;
	}


}
