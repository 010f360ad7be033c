// Stand-in for Tencent's location SDK result, written for this project: one location fix.
package com.tencent.tencentmap.lbssdk;

public class TencentMapLBSApiResult {

	public double Latitude;
	public double Longitude;
	/** The place's address, when the device can name it; else null. */
	public String Name;
}
