/*
 * Formats the error code, coordinates, city and POI name of an AMap location as a single log line.
 */
package com.melvirio.mall.util;

import com.amap.api.location.AMapLocation;

/**
 * 定位结果日志
 */
public class LocationUtils {

	public static String getLocationStr(AMapLocation location) {
		// A null city or POI name prints as "null", and a null location throws.
		return "errorCode=" + location.getErrorCode() + ", latitude=" + location.getLatitude()
				+ ", longitude=" + location.getLongitude() + ", city=" + location.getCity()
				+ ", poiName=" + location.getPoiName();
	}
}
