// Stand-in for an AMap 2D marker icon: a drawable resource id or a default marker hue.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
	final int resId;
	final float hue;

	BitmapDescriptor(int resId, float hue) {
		this.resId = resId;
		this.hue = hue;
	}
}
