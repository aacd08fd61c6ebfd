// Stand-in for the AMap 2D MapView (a renderer): a plain background holding its AMap; a shown info window is its child view.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class MapView extends FrameLayout {
	private AMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(this);
		}
		return map;
	}

	/** Restores the camera kept by onSaveInstanceState. */
	public void onCreate(Bundle savedInstanceState) {
		double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray("amap.camera");
		if (c != null) {
			getMap().camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition c = getMap().getCameraPosition();
		outState.putDoubleArray("amap.camera", new double[] { c.target.latitude, c.target.longitude, c.zoom });
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		removeAllViews();
	}
}
