// Stand-in for the AMap location fix: an android.location.Location with an error code and address fields.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	int errorCode;
	String errorInfo = "success", city, cityCode, poiName, address;

	public AMapLocation(String provider) {
		super(provider);
	}

	/** 0 for a fix, anything else for a failure. */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getAddress() {
		return address;
	}
}
