/*
 * Creates and starts a single shared AMap-backed location service on first initialize; getInstance
 * returns null until then.
 */
package com.jalrevel.app.android.html5container.location;

import com.jalrevel.app.android.html5container.location.amap.LocationServiceImpl;

public class LocationServiceFactory {
	
	private static LocationService sInstance;
	
	public static final void initialize() {
		if (sInstance != null) {
			return;
		}
		sInstance = new LocationServiceImpl();
		sInstance.initialize();
	}

	public static LocationService getInstance() {
		return sInstance;
	}
	
}
