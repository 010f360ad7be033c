/*
 * Lazily creates one shared instance that holds a new-patient id, plus a static phone string that
 * is visible process-wide.
 */
package com.cyrelin.dabai.ui;

public class UserInfoManager {
	
	private static UserInfoManager mInstance = null;
	
	public static String phone = "";
	
	private String newPatientId;
	
	private UserInfoManager() {
		
	}
	
	public String getNewPatientId() {
		return newPatientId;
	}
	
	public void setNewPatientId(String newPatientId) {
		this.newPatientId = newPatientId;
	}
	
	public static UserInfoManager getInstance() {
		if(mInstance == null)
			mInstance = new UserInfoManager();
		return mInstance;
	}

}
