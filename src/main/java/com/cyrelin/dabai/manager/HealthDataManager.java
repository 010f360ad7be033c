package com.cyrelin.dabai.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the days ("yyyy-MM-dd") that have diary notes, set by the diary screen and read by its
 * calendar to mark them.
 */
public class HealthDataManager {

	private static HealthDataManager instance;

	private List<String> mHealthDatas = new ArrayList<String>();

	private HealthDataManager() {
	}

	public static HealthDataManager getInstance() {
		if (instance == null) {
			instance = new HealthDataManager();
		}
		return instance;
	}

	public List<String> getmHealthDatas() {
		return mHealthDatas;
	}

	public void setmHealthDatas(List<String> mHealthDatas) {
		this.mHealthDatas = mHealthDatas;
	}
}
