/*
 * Lets the user pick an address from AMap points of interest, found either around the map centre
 * or by a typed keyword, and returns the chosen point to the caller. Locating starts when the map
 * calls activate. onLocationResult then records the city and runs a 500 m nearby search, and every
 * finished camera move after that searches around the new centre. Nearby results are kept in
 * mLocPoiItems so that emptying the keyword box can show them again. Typing hides the map and
 * lists keyword matches in the current city instead, and the isEditKey and isLoacationEnd flags
 * decide which search may update the list.
 */
package com.melvirio.mall.module.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.melvirio.mall.R;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.ConfrimDialog;
import com.melvirio.xquick.XView;

import java.util.List;

public class SelectAddressActivity extends BaseActivity implements LocationSource, 
    TextWatcher, AdapterView.OnItemClickListener, AMap.OnCameraChangeListener {
	
	@XView(isHead = true, value = R.id.user_address_select_head_edit)
	private EditText mEditKeyword;
	
	@XView(R.id.user_address_select_list)
	private ListView mListAddress;
	@XView(R.id.user_address_select_mapview)
	private MapView mapView;
	@XView(R.id.user_address_select_map_layout)
	private FrameLayout mMapLayout;
	
	@XView(R.id.user_address_select_loading)
	private View mViewLoading;
	
	/**
	 * Listener handed over by the map in activate; onLocationResult passes successful fixes to it
	 * so the map draws the location dot.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMap aMap;
	
	/**
	 * Pipe-separated category list used as the type filter of every nearby search; keyword
	 * searches pass no category.
	 */
	private static final String CTGR = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|" +
            "医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|" +
            "公司企业|道路附属设施|地名地址信息|公共设施";
	
	/**
	 * City that scopes both searches; it is replaced once a location fix carries a non-empty city
	 * name.
	 */
	private String city = "北京市";
	
	SelectAddressAdapter adapter = null;
	
	/**
	 * True while the keyword box holds text; nearby results are then stored but not shown.
	 */
	private boolean isEditKey = false;
	
	private boolean isLoacationEnd = false; // 是否已经定位完毕
	
	/**
	 * Latest nearby results, put back into the list when the keyword box is emptied; null until
	 * the first nearby search succeeds.
	 */
	private List<PoiItem> mLocPoiItems = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// MapView needs the activity lifecycle forwarded: onCreate here, and onResume, onPause and
		// onDestroy below.
		mapView.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getHeadCustomerViewID() {
		return R.layout.user_address_select_head;
	}
	
	@Override
	protected int getContentViewID() {
		return R.layout.user_address_select;
	}
	
	@Override
	protected boolean isShowLoad() {
		return false;
	}
	
	@Override
	protected void initView() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		
		// The adapter starts with no data, so the list stays empty until a search answers.
		adapter = new SelectAddressAdapter(this, null);
		mListAddress.setAdapter(adapter);
	    
	    setUpMap();
	}
	
	@Override
	protected void bindEvent() {
		mEditKeyword.addTextChangedListener(this);
		mListAddress.setOnItemClickListener(this);
		
		aMap.setOnCameraChangeListener(this);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		isEditKey = true;
		// Emptying the box brings back the last nearby results in non-search style and shows the
		// map again; any other text starts a new keyword search on each change.
		if (StringUtil.isEmpty(s.toString())) {
			isEditKey = false;
			adapter.setData(mLocPoiItems, false);
			mMapLayout.setVisibility(View.VISIBLE);
		} else {
			queryAddress(s.toString());
			mMapLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		
		// Registering this activity as the location source makes the map call activate, which
		// starts locating once setMyLocationEnabled(true) runs at the end.
		aMap.setLocationSource(this);// 设置定位资源
		UiSettings uiSet = aMap.getUiSettings();
		uiSet.setMyLocationButtonEnabled(true);
		uiSet.setZoomControlsEnabled(false);
		uiSet.setZoomGesturesEnabled(false);
		
		aMap.animateCamera(CameraUpdateFactory.zoomTo(18)); // 缩放级别为18
		
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}
	
	@Override
	protected void onLocationResult(boolean isSuccess, AMapLocation aLocation,
			int resultCode) {
		if (isSuccess) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			// A fix is used only when it is non-null with a positive latitude and a non-empty
			// city; a fix with an empty city changes nothing, so locating goes on and camera moves
			// still do not search.
			if (aLocation != null && aLocation.getLatitude() > 0) {
				if (!StringUtil.isEmpty(aLocation.getCity())) {
					city = aLocation.getCity(); //获取当期城市
					
					LatLonPoint latPoint = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
					// The nearby search runs at once only when no keyword is typed; setting
					// isLoacationEnd then lets later camera moves search too.
					if (!isEditKey) {
						locationQuery(latPoint);
					}
					stopLocation();
					isLoacationEnd = true;
				}
			} else {
				// A fix without a positive latitude falls back to a search around the camera
				// target, but unlike the failure branch below it leaves isLoacationEnd false, so
				// later camera moves do not search.
				stopLocation();
				MyToast.show(SelectAddressActivity.this, R.string.location_error);
				if (!isEditKey) {
					LatLng latlng = aMap.getCameraPosition().target;
					locationQuery(new LatLonPoint(latlng.latitude, latlng.longitude));
				}
			}
		} else {
			// A failed location also searches around the camera target, and sets isLoacationEnd so
			// camera moves search from then on.
			stopLocation();
			MyToast.show(SelectAddressActivity.this, R.string.location_error);
			if (!isEditKey) {
				LatLng latlng = aMap.getCameraPosition().target;
				locationQuery(new LatLonPoint(latlng.latitude, latlng.longitude));
			}
			isLoacationEnd = true;
		}
	}
	
	private void locationQuery(LatLonPoint point) {
		// Empty keyword with the category filter, first page of at most 15 items, limited by the
		// bound set below.
		PoiSearch.Query query = new PoiSearch.Query("", CTGR, city);
		query.setPageNum(0);
		query.setPageSize(15);
		
		final PoiSearch poiSearch = new PoiSearch(SelectAddressActivity.this, query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				// 1000 is the AMap search success code. Any other code or a null result leaves the
				// list unchanged. While a keyword is typed the result is only kept for later.
				if(rCode == 1000){
					if(result != null) {
						// The stored list is updated even while a keyword is typed, so emptying
						// the box shows the newest nearby results.
						mLocPoiItems = result.getPois();
						if (!isEditKey)
							adapter.setData(result.getPois(), false);
					}
				}
			}
			
			@Override
			public void onPoiItemSearched(PoiItem item, int rCode) {
			}
		});
		// Limits the search to a 500 m radius around point.
		poiSearch.setBound(new PoiSearch.SearchBound(point, 500, true));
		
		poiSearch.searchPOIAsyn();
		// The loading view is hidden as soon as the request is sent, not when results arrive.
		if (mViewLoading.getVisibility() == View.VISIBLE) {
			mViewLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 根据关键字在当前城市查询地址
	 * @param key 查询关键字
	 */
	private void queryAddress(final String key) {
		// Keyword search across the whole current city, with no category and no bound, first page
		// of up to 15 items.
		PoiSearch.Query query = new PoiSearch.Query(key, "", city);
		query.setPageNum(0);
		query.setPageSize(15);
		
		final PoiSearch poiSearch = new PoiSearch(SelectAddressActivity.this, query);
		
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				// A late answer for a keyword the box no longer holds is dropped.
				if(rCode == 1000 && key.equals(mEditKeyword.getText().toString())){
					if(result != null) {
						// Search style turns off the first-row marker in the adapter.
						adapter.setData(result.getPois(), true);
					}
				}
			}
			
			@Override
			public void onPoiItemSearched(PoiItem item, int rCode) {
			}
		});
		
		poiSearch.searchPOIAsyn();
		if (mViewLoading.getVisibility() == View.VISIBLE) {
			mViewLoading.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items come from the adapter, so a tap picks from whichever list, nearby or keyword, is
		// showing.
		final PoiItem poi = (PoiItem) parent.getAdapter().getItem(position);
		// Only a point whose city code equals "010" is returned, under the "poi" extra with result
		// code 100; any other point keeps the screen open and shows a single-button dialog.
		if (poi.getCityCode().equals("010")) {
			Intent data = new Intent();
			data.putExtra("poi", poi);
			setResult(100, data);
			finish();
		} else {
			ConfrimDialog dialog = ConfrimDialog.from(this, R.string.address_no_service_message, true);
			dialog.setSingleButton(true);
			dialog.show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Pausing also stops locating through deactivate.
		deactivate();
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
	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		super.startLocation();	
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		super.stopLocation();	
	}
	
	
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}
	
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Camera moves before the first usable location result, including the zoom animation
		// started in setUpMap, trigger no search.
		if (isLoacationEnd) {
			LatLng latlng = cameraPosition.target;
			locationQuery(new LatLonPoint(latlng.latitude, latlng.longitude));
		}
	}
}
