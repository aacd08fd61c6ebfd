// Stand-in for the AMap location client (a device): from startLocation until stopLocation it delivers a fix on the
// main looper at each interval, taken from system property mall.location ("lat,lng", default 39.9087,116.3975 in
// Beijing; "fail" gives error code 12); address fields come from the nearest POI in the stub POI data.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

public class AMapLocationClient {
	private final Handler main = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;
	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(locate());
			}
			if (started) {
				main.postDelayed(this, option.interval);
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		main.removeCallbacks(fix);
		started = true;
		main.post(fix);
	}

	public void stopLocation() {
		started = false;
		main.removeCallbacks(fix);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		String setting = System.getProperty("mall.location", "39.9087,116.3975");
		AMapLocation loc = new AMapLocation("lbs");
		loc.setTime(System.currentTimeMillis());
		if ("fail".equals(setting)) {
			loc.errorCode = 12;
			loc.errorInfo = "定位失败";
			return loc;
		}
		String[] latLng = setting.split(",");
		loc.setLatitude(Double.parseDouble(latLng[0].trim()));
		loc.setLongitude(Double.parseDouble(latLng[1].trim()));
		loc.setAccuracy(30);
		if (option.needAddress) {
			float best = Float.MAX_VALUE;
			float[] d = new float[1];
			try {
				for (PoiItem p : PoiSearch.loadPois()) {
					Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), p.getLatLonPoint().getLatitude(),
							p.getLatLonPoint().getLongitude(), d);
					if (d[0] < best) {
						best = d[0];
						loc.poiName = p.getTitle();
						loc.address = p.getSnippet();
						loc.city = p.getCityName();
						loc.cityCode = p.getCityCode();
					}
				}
			} catch (Exception e) {
				loc.city = "北京市";
				loc.cityCode = "010";
			}
		}
		return loc;
	}
}
