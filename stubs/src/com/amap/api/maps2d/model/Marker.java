// Stand-in for an AMap 2D marker: it keeps its options; showInfoWindow asks the map's adapter for the window.
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public class Marker {
	private final AMap map;
	private final MarkerOptions options;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}
