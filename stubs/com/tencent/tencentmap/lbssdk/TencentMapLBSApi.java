// Stand-in for Tencent's location SDK, written for this project: a plain device stand-in that
// reports Android's own location (LocationManager: the last known fix at once, then the updates
// of the best enabled provider) to one listener until removeLocationUpdate.
package com.tencent.tencentmap.lbssdk;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class TencentMapLBSApi {

	private static TencentMapLBSApi instance;

	private Context mContext;
	private LocationManager mManager;
	private String mProvider;
	private LocationListener mUpdates;
	private long mIntervalMs = 1000;

	public static synchronized TencentMapLBSApi getInstance() {
		if (instance == null) {
			instance = new TencentMapLBSApi();
		}
		return instance;
	}

	/** Returns 0 when the updates have started, -1 when no provider or no permission allows them. */
	public int requestLocationUpdate(Context context, final TencentMapLBSApiListener listener) {
		removeLocationUpdate();
		mContext = context.getApplicationContext();
		mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		mProvider = mManager == null ? null : mManager.getBestProvider(new Criteria(), true);
		if (mProvider == null) {
			return -1;
		}
		mUpdates = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationUpdate(result(location));
			}
		};
		try {
			mManager.requestLocationUpdates(mProvider, mIntervalMs, 0, mUpdates, Looper.getMainLooper());
			final Location last = mManager.getLastKnownLocation(mProvider);
			if (last != null) {
				final LocationListener updates = mUpdates;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (mUpdates == updates) {
							updates.onLocationChanged(last);
						}
					}
				});
			}
		} catch (SecurityException e) {
			mUpdates = null;
			return -1;
		}
		return 0;
	}

	public void setGPSUpdateInterval(long intervalMs) {
		mIntervalMs = intervalMs;
		if (mUpdates != null) {
			mManager.requestLocationUpdates(mProvider, mIntervalMs, 0, mUpdates, Looper.getMainLooper());
		}
	}

	public void removeLocationUpdate() {
		if (mUpdates != null) {
			mManager.removeUpdates(mUpdates);
			mUpdates = null;
		}
	}

	private TencentMapLBSApiResult result(Location location) {
		TencentMapLBSApiResult result = new TencentMapLBSApiResult();
		result.Latitude = location.getLatitude();
		result.Longitude = location.getLongitude();
		if (Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(mContext).getFromLocation(result.Latitude, result.Longitude, 1);
				if (found != null && !found.isEmpty()) {
					result.Name = found.get(0).getAddressLine(0);
				}
			} catch (IOException e) {
				// no name: the fix is still reported
			}
		}
		return result;
	}
}
