/*
 * Shows one store on an AMap 2D map with a custom popup from which the user can choose that store.
 * initView reads the store id and title from the intent extras, loadData requests the store
 * detail, and httpCallBack hands the returned StoreInfo to showStoreMap. showStoreMap adds a red
 * marker, zooms to it and opens its info window. render builds that popup and wires its enter
 * button back to onClick, which saves currentStore as the default store and jumps to the main
 * screen. The activity forwards its own lifecycle calls to the MapView.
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
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.proxy.ResultType;
import com.melvirio.mall.util.MainAction;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

/**
 * 门店信息页面
 * 
 */
public class StoreDetailMapActivity extends BaseActivity implements InfoWindowAdapter {
	/**
	 * Stays 0 when the intent has no extras or no store_id, and loadData still requests that id.
	 */
	private int storeId;
	@XView(R.id.store_map_detail_map)
	private MapView mapView;
	private AMap aMap;
	/**
	 * Set only by showStoreMap when the reply holds data; until then it is null.
	 */
	private StoreInfo currentStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MapView needs its own onCreate with the saved state before its map is used; the
		// overrides further down forward the matching calls.
		mapView.onCreate(savedInstanceState);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.store_map_detail;
	}

	@Override
	protected void bindEvent() {
		// Reads aMap, which initView assigns, so aMap is null here unless initView has already
		// run.
		aMap.setInfoWindowAdapter(this);
	}

	@Override
	protected void initView() {
		// The guard keeps an existing map object instead of fetching it again.
		if (this.aMap == null) {
			aMap = mapView.getMap();
		}
		this.isDialogLoadView = true;
		String storeName = "";
		if (getIntent().getExtras() != null) {
			storeId = getIntent().getExtras().getInt("store_id", 0);
			storeName = getIntent().getExtras().getString("store_name", "");
		}
		// Falls back to the generic map title when the extra is missing or empty.
		if (StringUtil.isEmpty(storeName)) {
			getHeadTitle().setText(R.string.map);
		} else {
			getHeadTitle().setText(storeName);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void loadData() {
		super.loadData();
		// The reply comes back through httpCallback into httpCallBack.
		RemoteClient.getInstance().getStoreService().getStoreDetail(storeId, httpCallback);
	}

	@SuppressLint("InflateParams")
	private void showStoreMap(StoreInfo data) {
		if (data == null) {
			MyToast.show(getApplicationContext(), R.string.request_data_failure);
		} else {
			currentStore = data;
			// City and street address are joined with no separator, so city "A" and address "B 1"
			// give "AB 1".
			String address = String.format("%s%s", currentStore.getCityName(), currentStore.getStoreAddress());
			LatLng latLng = new LatLng(currentStore.getStoreLatitudes(), currentStore.getStoreLongitudes());
			// Anchor 0.5,0.5 centres the icon on the point; the title and snippet set here are
			// what render later copies into the popup.
			Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(new LatLng(currentStore.getStoreLatitudes(), currentStore.getStoreLongitudes()))
					.title(currentStore.getStoreName())
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).snippet(address)
					.draggable(true));
			// Animates to the store's point at zoom level 12.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
			// Opens the popup with its enter button at once, without waiting for a tap.
			marker.showInfoWindow();
		}
	}

	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		// A what of 0 means success; JSON_EXCEPTION and every other code only show a toast.
		switch (what) {
		case ResultType.JSON_EXCEPTION:
			MyToast.show(getApplicationContext(), R.string.request_data_failure);
			break;
		case 0:
			@SuppressWarnings("unchecked")
			final DataResult<StoreInfo> result = (DataResult<StoreInfo>) obj;
			// A null result shows nothing, but loadComplete still runs as in the other branches.
			if (result == null) {
				break;
			} else {
				// getData may still be null, and showStoreMap reports that case with a failure
				// toast.
				this.showStoreMap(result.getData());
			}
			break;
		default:
			MyToast.show(getApplicationContext(), R.string.request_failure);
			break;
		}
		loadComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_map_popup_enter:
			LocalStoreManager localStoreManager = LocalStoreManager.from(this);
			localStoreManager.setType(LocalStoreManager.STORE);
			localStoreManager.setDefaultAddress(null);
			// The enter button exists only in the popup that showStoreMap opens after it sets
			// currentStore.
			localStoreManager.setDefaultStore(currentStore);
			this.enterMain(MainAction.STORE);
			// Finishing after enterMain keeps this map screen off the back stack.
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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

	@SuppressLint("InflateParams")
	@Override
	public View getInfoContents(Marker marker) {
		// Both adapter hooks inflate and fill the same popup layout.
		View infoContent = getLayoutInflater().inflate(R.layout.store_map_popup, null);
		render(marker, infoContent);
		return infoContent;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.store_map_popup, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * Copies the marker's title and snippet into the popup, blanking either one when it is null.
	 * It also sends the enter button's clicks to this activity's onClick.
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.store_map_popup_title));
		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.store_map_popup_address));
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}
		TextView storeEnter = ((TextView) view.findViewById(R.id.store_map_popup_enter));
		storeEnter.setOnClickListener(this);
	}
}
