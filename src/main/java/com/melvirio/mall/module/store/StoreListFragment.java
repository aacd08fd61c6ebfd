/*
 * Shows stores grouped by area in two lists. Picking an area fills the store list with that area's
 * stores, and picking a store makes it the default store and closes the host activity. loadData
 * calls refreshData, which sends the current coordinates to getAllStore. On success, bindStoreList
 * replaces the areas and shows the first one. The coordinates come in through the setters, and the
 * default store from LocalStoreManager is shown by name and highlighted in the list.
 */
package com.melvirio.mall.module.store;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.StoreArea;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店列表
 * 
 */
public class StoreListFragment extends BaseFragment implements OnItemClickListener {
	@XView(R.id.store_list_store_name)
	private TextView mStoreName;
	@XView(R.id.store_list_area_list)
	private ListView mStoreAreaList;
	@XView(R.id.store_list_store_list)
	private ListView mStoreInfoList;
	/**
	 * Both adapters start on empty lists made in initView; areaList is filled in place, while the
	 * store adapter has each area's list swapped in.
	 */
	private StoreAreaAdapter areaAdapter;
	private StoreInfoAdapter storeAdapter;
	private List<StoreArea> areaList;
	private List<StoreInfo> storeList;
	private LocalStoreManager mLocalStoreManager;
	/**
	 * Both stay 0 until the setters run or refreshData replaces them.
	 */
	private double mLatitude;
	private double mLongitude;

	@Override
	protected int getContentViewID() {
		return R.layout.store_list;
	}

	@Override
	protected void initView() {
		super.initView();
		mLocalStoreManager = LocalStoreManager.from(mActivity);
		StoreInfo store = mLocalStoreManager.getDefaultStore();
		mStoreName.setText(store != null ? store.getStoreName() : "");
		this.areaList = new ArrayList<StoreArea>();
		this.areaAdapter = new StoreAreaAdapter(mActivity, this.areaList);
		mStoreAreaList.setAdapter(areaAdapter);
		this.storeList = new ArrayList<StoreInfo>();
		this.storeAdapter = new StoreInfoAdapter(mActivity, this.storeList);
		storeAdapter.setCurrentStoreInfo(mLocalStoreManager.getDefaultStore());
		mStoreInfoList.setAdapter(storeAdapter);
	}

	@Override
	protected void bindEvent() {
		super.bindEvent();
		mStoreInfoList.setOnItemClickListener(this);
		mStoreAreaList.setOnItemClickListener(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
		refreshData();
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	public void refreshData() {
		// A 0 on either axis counts as unset, and then both values are overwritten with the fixed
		// fallback point.
		if (mLatitude == 0 || mLongitude == 0) {
			// 北京天安门
			mLatitude = 39.917636;
			mLongitude = 116.397915;
		}
		// Longitude is passed before latitude.
		RemoteClient.getInstance().getStoreService()
				.getAllStore(mLongitude, mLatitude, getToken(), getDeviceId(), httpCallback);
	}

	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0:
			// Only a what of 0 binds data; the base class is then called for every code.
			bindStoreList(obj);
			break;
		default:
			break;
		}
		super.httpCallBack(what, obj, data);

	}

	@SuppressWarnings("unchecked")
	private void bindStoreList(Object obj) {
		DataResult<List<StoreArea>> result = (DataResult<List<StoreArea>>) obj;
		// A missing or empty reply leaves the previous areas and stores on screen.
		if (result.getData() != null && !result.getData().isEmpty()) {
			this.areaList.clear();
			this.areaList.addAll(result.getData());
			// The first area becomes the selected one by default.
			this.showStoreList(this.areaList.get(0));
		}
	}

	private void showStoreList(StoreArea currentArea) {
		areaAdapter.setCurrentStoreArea(currentArea);
		storeAdapter.setDataSet(currentArea.getStoreList());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.store_list_area_list:
			StoreArea currentArea = (StoreArea) areaAdapter.getItem(position);
			this.showStoreList(currentArea);
			break;
		case R.id.store_list_store_list:
			StoreInfo currentStore = (StoreInfo) storeAdapter.getItem(position);
			mLocalStoreManager.setType(LocalStoreManager.STORE);
			mLocalStoreManager.setDefaultStore(currentStore);
			mLocalStoreManager.setDefaultAddress(null);
			// Called only after the type, the store and the cleared address have all been set.
			mLocalStoreManager.noticeChanged();
			// Finishes the host activity, not only this fragment.
			this.getActivity().finish();
			break;
		default:
			break;
		}
	}
}
