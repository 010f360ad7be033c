// Stand-in for Tencent's location SDK listener, written for this project: TencentMapLBSApi hands
// it each location fix on the main thread.
package com.tencent.tencentmap.lbssdk;

public abstract class TencentMapLBSApiListener {

	/** The request's coordinate type, detail level and delay; this stand-in reports plain fixes. */
	public TencentMapLBSApiListener(int reqGeoType, int reqLevel, int reqDelay) {
	}

	public abstract void onLocationUpdate(TencentMapLBSApiResult result);
}
