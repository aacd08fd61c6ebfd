/*
 * Lets the user pick a location as a PoiItem and returns it to the caller with result code 100.
 * Two searches feed one list. A nearby search is restricted to a fixed set of categories within
 * 500 metres of a point, and a keyword search runs within the current city. The activity acts as
 * the map's location source: the first fix with a city sets that city, runs a nearby search and
 * stops locating, and from then on every finished camera move searches around the map centre.
 * Typing hides the map and shows keyword results, and clearing the box restores the cached nearby
 * list.
 */
package com.melvirio.mall.module.user;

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
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.melvirio.mall.R;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

import java.util.List;

public class SelectAddressActivity extends BaseActivity  implements LocationSource,TextWatcher,AdapterView.OnItemClickListener,AMap.OnCameraChangeListener{
	
	@XView(isHead=true,value=R.id.user_address_select_head_edit)
	private EditText mEditKeyword;
	
	@XView(R.id.user_address_select_list)
	private ListView mListAddress;
	
	@XView(R.id.user_address_select_mapview)
	private MapView mapView;
	
	@XView(R.id.user_address_select_map_layout)
	private FrameLayout mMapLayout;
	
	@XView(R.id.user_address_select_list_layout)
	private FrameLayout mListLayout;
	
	/**
	 * POI category names separated by "|"; nearby searches use this as their category filter and
	 * pass no keyword.
	 */
	private static final String CTGR = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|" +
			"医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|" +
			"金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";

	private AMap aMap;
	
	SelectAddressAdapter adapter = null;

	/**
	 * City that scopes both searches; this default holds until a location fix reports a non-empty
	 * city.
	 */
	private String city = "北京市";

	/**
	 * True while the keyword box holds text; nearby results are then cached but not shown, so they
	 * cannot replace keyword results.
	 */
	private boolean isEditKey = false;
	private LocationSource.OnLocationChangedListener mListener;
	
	/**
	 * Set once the first fix with a city is handled; until then, camera moves such as the initial
	 * zoom trigger no search.
	 */
	private boolean isLoacationEnd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The MapView needs the activity's lifecycle calls; onPause, onResume and onDestroy below
		// forward the rest.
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
		
		// Starts empty; its lists arrive later from the asynchronous searches.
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
		// An empty box shows the map again and restores the cached nearby list, which is still
		// null if no nearby search has succeeded yet.
		if(StringUtil.isEmpty(s.toString())) {
			isEditKey = false;
			adapter.setData(mLocPoiItems,false);
			mMapLayout.setVisibility(View.VISIBLE);
			return;
		}
		// Every change in the text starts a new search; replies for text that has since changed
		// are dropped in queryAddress.
		queryAddress(s.toString());
		mMapLayout.setVisibility(View.GONE);
	}
	

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void setUpMap() {
		
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		// With this activity as location source, enabling my-location below makes the map call
		// activate, which starts locating.
		aMap.setLocationSource(this);
		UiSettings uiSet = aMap.getUiSettings();
		uiSet.setMyLocationButtonEnabled(true);
		uiSet.setZoomControlsEnabled(false);
		uiSet.setZoomGesturesEnabled(false);
		aMap.animateCamera(CameraUpdateFactory.zoomTo(18));
		aMap.setMyLocationEnabled(true);
	}
	
	@Override
	protected void onLocationResult(boolean success, AMapLocation location, int time) {
		if (success == true) {
			// Handing the fix to the map's listener updates the my-location marker.
			mListener.onLocationChanged(location);
			if(location!=null && !StringUtil.isEmpty(location.getCity())){
				city = location.getCity();
				LatLonPoint latPoint = new LatLonPoint(location.getLatitude(),location.getLongitude());
				if(!isEditKey){
					locationQuery(latPoint);
				}
			    // Locating stops after the first fix that carries a city; later nearby searches
			    // follow the camera instead.
			    stopLocation();
			    isLoacationEnd = true;
			}
			
		}  else {
			MyToast.show(this,R .string.location_error);
			
		}
	}

	private void locationQuery(LatLonPoint location) {
		
		// Empty keyword plus the category filter searches by category only, asking for page 0 with
		// 15 results.
		PoiSearch.Query query = new PoiSearch.Query("",CTGR,city);
		query.setPageNum(0);
		query.setPageSize(15);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiItemDetailSearched(PoiItemDetail detail, int resultCode) {
			}
			@Override
			public void onPoiSearched(PoiResult result, int resultCode) {
				// A result code of 1000 is success. Any other code leaves the current list unchanged.
				if (resultCode == 1000) {
					// Cached so that clearing the keyword restores this list; shown only while no
					// keyword is typed.
					mLocPoiItems = result.getPois();
					if(!isEditKey)
						adapter.setData(result.getPois(),false);
				}
			}
		});
		// Limits results to a 500-metre circle around the point, sorted by distance, so the
		// nearest POI comes first.
		poiSearch.setBound(new PoiSearch.SearchBound(location, 500, true));
		poiSearch.searchPOIAsyn();
	}
	
	private void queryAddress(final String keyword) {
		// Keyword search with no category filter in the current city, asking for the first 15
		// results.
		PoiSearch.Query query = new PoiSearch.Query(keyword,"", city);
		query.setPageNum(0);
		query.setPageSize(15);
		PoiSearch poiSearch = new PoiSearch(this, query);
		
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiItemDetailSearched(PoiItemDetail detail, int resultCode) {
			}
			@Override
			public void onPoiSearched(PoiResult result, int resultCode) {
				// A late answer for a keyword the box no longer holds is dropped.
				if (resultCode == 1000 && keyword.equals(mEditKeyword.getText().toString())) {
					adapter.setData(result.getPois(),true);
				}
			}
		});
		poiSearch.searchPOIAsyn();
	}
	 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Takes the item from whichever list is showing; result code 100 is the code
		// SaveAddressActivity checks for.
		PoiItem item = (PoiItem) parent.getAdapter().getItem(position);
		Intent data = new Intent();
		data.putExtra("poi", item);
		setResult(100, data);
		finish();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Locating stops whenever the screen leaves the foreground, and onResume here does not
		// restart it.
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

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		super.startLocation();
	}

	@Override
	public void deactivate() {
		super.stopLocation();
	}
	@Override
	public void onCameraChange(CameraPosition position) {
		
	}
	
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Camera moves before the first fix are ignored; after it, the map centre drives the
		// nearby list.
		if(isLoacationEnd) {
			LatLng latlng = position.target;
			locationQuery(new LatLonPoint(latlng.latitude,latlng.longitude));
		}
	}
	
	/**
	 * Null until the first nearby search succeeds; after that, each successful nearby search
	 * replaces it.
	 */
	private List<PoiItem> mLocPoiItems = null;
	

}
