// Stand-in for the AMap 2D map's UI settings: it keeps them.
package com.amap.api.maps2d;

public class UiSettings {
	boolean myLocationButtonEnabled, zoomControlsEnabled = true, zoomGesturesEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}
}
