/*
 * Shows every store on a map and lets the user pick one. loadData asks the store service for all
 * stores. httpCallBack passes a successful list to showStores, which adds one marker per store,
 * remembers each marker's store and moves the camera to the first store. Tapping a marker opens a
 * custom info window whose enter button carries the store, and onClick makes that store the
 * default and opens the main screen. Each lifecycle call of the activity is passed on to the map
 * view.
 */
package com.melvirio.mall.module.store;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.StoreArea;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.MainAction;
import com.melvirio.xquick.XView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部门店地图，点选门店进入
 */
public class StoreMapActivity extends BaseActivity implements InfoWindowAdapter {
	@XView(R.id.store_map_map)
	private MapView mapView;
	private AMap aMap;
	/**
	 * Filled by showStores and read by getInfoWindow to find the store behind a tapped marker.
	 */
	private Map<Marker, StoreInfo> stores = new HashMap<Marker, StoreInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The MapView must get onCreate with the saved state right after the activity's own
		// onCreate, and mapView must already be set at this point.
		mapView.onCreate(savedInstanceState);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.store_map;
	}

	@Override
	protected void initView() {
		// bindEvent and showStores both use aMap, so this must run before either of them.
		aMap = mapView.getMap();
		isDialogLoadView = true;
		getHeadTitle().setText(R.string.map);
	}

	@Override
	protected void bindEvent() {
		aMap.setInfoWindowAdapter(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
		// 与门店列表相同的默认坐标（北京天安门），返回全部门店
		RemoteClient.getInstance().getStoreService()
				.getAllStore(116.397915, 39.917636, getToken(), getUniqueDeviceId(), httpCallback);
	}

	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		// 0 is the only result handled here; every value still reaches super.httpCallBack below.
		if (what == 0) {
			@SuppressWarnings("unchecked")
			DataResult<List<StoreArea>> result = (DataResult<List<StoreArea>>) obj;
			// Null data adds no markers and leaves the camera where it was.
			if (result.getData() != null) {
				showStores(result.getData());
			}
		}
		super.httpCallBack(what, obj, data);
	}

	private void showStores(List<StoreArea> areas) {
		// Holds the position of the first store met across all areas, so the camera can be centred
		// on it.
		LatLng first = null;
		for (StoreArea area : areas) {
			for (StoreInfo store : area.getStoreList()) {
				LatLng latLng = new LatLng(store.getStoreLatitudes(), store.getStoreLongitudes());
				// The anchor (0.5, 0.5) puts the icon's centre on the store position; the snippet
				// joins city and address with no separator, so "X" and "Y 1" give "XY 1".
				Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
						.title(store.getStoreName())
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
						.snippet(String.format("%s%s", store.getCityName(), store.getStoreAddress())));
				stores.put(marker, store);
				if (first == null) {
					first = latLng;
				}
			}
		}
		// With no stores at all, first stays null and the camera does not move.
		if (first != null) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(first, 11));
		}
	}

	@Override
	public void onClick(View v) {
		// The enter button's tag is the StoreInfo that getInfoWindow set for the tapped marker.
		if (v.getId() == R.id.store_map_popup_enter) {
			LocalStoreManager localStoreManager = LocalStoreManager.from(this);
			localStoreManager.setType(LocalStoreManager.STORE);
			localStoreManager.setDefaultAddress(null);
			localStoreManager.setDefaultStore((StoreInfo) v.getTag());
			enterMain(MainAction.STORE);
			// Calling finish after enterMain removes this map from the back stack.
			finish();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This method and the onPause, onResume and onDestroy overrides below pass each lifecycle
		// call on to the MapView, which keeps its state in step with the activity.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow always returns a whole view, so no separate contents view is supplied.
		return null;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(Marker marker) {
		// Inflated with no parent, which the SuppressLint covers; a new view is built each time a
		// window is shown.
		View view = getLayoutInflater().inflate(R.layout.store_map_popup, null);
		((TextView) view.findViewById(R.id.store_map_popup_title)).setText(marker.getTitle());
		((TextView) view.findViewById(R.id.store_map_popup_address)).setText(marker.getSnippet());
		View enter = view.findViewById(R.id.store_map_popup_enter);
		// Looked up by marker; a marker not added by showStores would give a null tag.
		enter.setTag(stores.get(marker));
		enter.setOnClickListener(this);
		return view;
	}
}
