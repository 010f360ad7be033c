/*
 * Receives a Tencent location result, copies its latitude, longitude and place name into
 * MainActivity's static fields, and prints them. It then removes the location update, so each
 * registration yields a single fix.
 */
package com.cyrelin.dabai.util;

import com.cyrelin.dabai.ui.MainActivity;
import com.tencent.tencentmap.lbssdk.TencentMapLBSApi;
import com.tencent.tencentmap.lbssdk.TencentMapLBSApiListener;
import com.tencent.tencentmap.lbssdk.TencentMapLBSApiResult;

public class LocListener extends TencentMapLBSApiListener{

	public LocListener(int reqGeoType, int reqLevel, int reqDelay) {
		super(reqGeoType, reqLevel, reqDelay);
	}

	@Override
	public void onLocationUpdate(TencentMapLBSApiResult locRes) {
		MainActivity.Latitude = locRes.Latitude;
		MainActivity.Longitude = locRes.Longitude;
		MainActivity.Adress = locRes.Name;
		
		System.out.println("Latitude:------------------------"+locRes.Latitude);
		System.out.println("Longitude:------------------------"+locRes.Longitude);
		System.out.println("地址:------------------------"+locRes.Name);
		// Without this call the listener would keep overwriting the MainActivity fields on every
		// new fix.
		TencentMapLBSApi.getInstance().removeLocationUpdate();
	}
}
