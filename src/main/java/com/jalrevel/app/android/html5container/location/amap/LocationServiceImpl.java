/*
 * Wraps an AMap location client that keeps reporting fixes, turns each successful fix into the
 * app's own Location value and keeps only the latest one for readers. initialize must run after
 * ContextHolder holds a context, because the client is built from it. getCurrentLocation returns
 * null until the first successful callback.
 */
package com.jalrevel.app.android.html5container.location.amap;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalrevel.app.android.html5container.location.LocationService;
import com.jalrevel.app.android.html5container.utils.ContextHolder;

public class LocationServiceImpl implements LocationService {

	private static final String LOG_TAG = LocationServiceImpl.class.getSimpleName();
	
	/**
	 * Written by the AMap listener callback and read by any caller of getCurrentLocation, so it is
	 * volatile to make each new fix visible across threads.
	 */
	private volatile Location currentLocation;
	
	private AMapLocationClient amapLocationClient = null;

	@Override
	public void initialize() {
		// ContextHolder.get() must already be set; HTML5AppContainer stores the application
		// context just before calling the factory.
		amapLocationClient = new AMapLocationClient(ContextHolder.get());
		amapLocationClient.setLocationOption(getDefaultOption());
		amapLocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation loc) {
                if (loc != null) {
                	if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                		// Only successful fixes replace the stored value; an error or a null
                		// callback is logged and the previous location stays.
                		currentLocation = toLocation(loc);
                		Log.i(LOG_TAG, "高德定位成功: " + loc.toStr());
                	} else {
                		Log.e(LOG_TAG, "高德定位失败: " + loc.getErrorInfo());
                	}
                } else {
                	Log.e(LOG_TAG, "高德定位失败");
                }
			}
		});
		amapLocationClient.startLocation();
	}

	@Override
	public Location getCurrentLocation() {
		return currentLocation;
	}
	
	/**
	 * Continuous updates (not single-shot) every 2000 ms, a 30000 ms network timeout and
	 * reverse-geocoded address fields.
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        mOption.setInterval(2000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        // This setter is static, so it applies to the whole class rather than to this option
        // object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        
        return mOption;
	}

	private Location toLocation(AMapLocation location) {
		Location l = new Location();
		l.setLongitude(location.getLongitude());
		l.setLatitude(location.getLatitude());
		l.setAccuracy(location.getAccuracy());
		l.setSpeed(location.getSpeed());
		l.setAltitude(location.getAltitude());
		l.setBearing(location.getBearing());
		l.setCountry(location.getCountry());
		l.setProvince(location.getProvince());
		l.setCity(location.getCity());
		l.setCityCode(location.getCityCode());
		l.setDistrict(location.getDistrict());
		l.setStreet(location.getStreet());
		l.setStreetNum(location.getStreetNum());
		l.setPoiName(location.getPoiName());
		l.setAddress(location.getAddress());
		l.setAdCode(location.getAdCode());
		
		// Any type not listed below leaves the Location's type unset.
		int type = location.getLocationType();
		if (AMapLocation.LOCATION_TYPE_GPS == type) {
			l.setType("GPS");
		} else if (AMapLocation.LOCATION_TYPE_SAME_REQ == type) {
			l.setType("PREV");
		} else if (AMapLocation.LOCATION_TYPE_FIX_CACHE == type) {
			l.setType("CACHE");
		} else if (AMapLocation.LOCATION_TYPE_WIFI == type) {
			l.setType("WIFI");
		} else if (AMapLocation.LOCATION_TYPE_CELL == type) {
			l.setType("CELL");
		} else if (AMapLocation.LOCATION_TYPE_OFFLINE == type) {
			l.setType("OFFLINE");
		}
		
		
		return l;
	}

}
