// Stand-in for the AMap 2D map (a renderer): keeps camera, markers, listeners and the shown info window; draws nothing.
package com.amap.api.maps2d;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10);
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	private LocationSource locationSource;
	private MyLocationStyle myLocationStyle;
	private View infoWindow;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMapScreenMarkers() {
		return markers;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Applies the update at once and reports the change (a test may call it to pan the map). */
	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target != null ? update.target : camera.target,
				Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Enabling activates the location source; each fix it reports moves the camera there. */
	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(location -> moveCamera(
					new CameraUpdate(new LatLng(location.getLatitude(), location.getLongitude()), Float.NaN)));
		} else {
			locationSource.deactivate();
		}
	}

	/** The info window view now shown (a child of the MapView), or null. */
	public View getShownInfoWindow() {
		return infoWindow;
	}

	/** Called by Marker.showInfoWindow: the adapter's window (or its contents) replaces any shown one. */
	public void showInfoWindow(Marker marker) {
		View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (view == null && infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoContents(marker);
		}
		if (view == null) {
			TextView text = new TextView(mapView.getContext());
			text.setText(marker.getTitle());
			view = text;
		}
		if (infoWindow != null) {
			mapView.removeView(infoWindow);
		}
		infoWindow = view;
		mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
