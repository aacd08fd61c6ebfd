/*
 * Shows the signed-in user's saved addresses and lets the user pick one, or use the current
 * location, to set the store kept by LocalStoreManager. On resume and on refresh, checkedLogin
 * either requests the address list, whose reply reaches httpCallBack and is shown by
 * showAddressList, or shows the empty layout when not logged in. Tapping a row asks the server for
 * the store serving that address; selectHandler saves store, type and address, notifies listeners
 * and closes the activity. Tapping the location layout starts positioning, and onLocationResult
 * asks for the nearest store, which mHandler saves with no address before entering the main
 * screen.
 */
package com.melvirio.mall.module.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.entity.Address;
import com.melvirio.mall.entity.AddressBase;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.LocationInfo;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MainAction;
import com.melvirio.mall.util.MyToast;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;

public class AddressListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Hidden in initView when the fragment was created with isLocation false.
	 */
	@XView(R.id.address_list_location_layout)
	private FrameLayout mLayoutLocation;
	
	@XView(R.id.address_list_view)
	private ListView mListView;
	
	@XView(R.id.address_list_empty)
	private LinearLayout mLayoutEmpty;
	
	@XView(R.id.address_list_add)
	private TextView mButtonAdd;
	
	private LoginManager mLoginManager;
	private LocalStoreManager mLocalStoreManager;
	private LocationInfo mCurrentLocation;
	

	/**
	 * Replaced by each server reply; the adapter is handed the same reference.
	 */
	private List<Address> addressList = null;
	
	
	private AddressListAdapter adapterAddress = null;
	
	/**
	 * The flag is read in initView; a fragment built without arguments keeps the location layout.
	 */
	public static AddressListFragment newInstance(boolean isLocation){
		Bundle args = new Bundle();
		args.putBoolean("isLocation", isLocation);
		AddressListFragment fragment = new AddressListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected int getContentViewID() {
		return R.layout.address_list;
	}
	
	@Override
	protected void initView() {
		super.initView();
		mLocalStoreManager = LocalStoreManager.from(mActivity);
		mLoginManager = LoginManager.from(mActivity);
		AddressBase address = mLocalStoreManager.getDefaultAddress();
		addressList = new ArrayList<Address>();
		// -1 stands for no stored address, so a row is highlighted only when one is stored.
		int currentId = address == null ? -1 : address.getId();
		adapterAddress = new AddressListAdapter(mActivity, addressList, currentId);
		mListView.setAdapter(adapterAddress);
		if (getArguments() != null){
			// Defaults to true, so a missing key leaves the location layout visible.
			boolean isLocation = getArguments().getBoolean("isLocation", true);
			if (!isLocation)
				mLayoutLocation.setVisibility(View.GONE);
		}
			
	}
	
	@Override
	protected void bindEvent() {
		super.bindEvent();
		mListView.setOnItemClickListener(this);
		// Both views route to onClick below; other ids fall through to the base class.
		mButtonAdd.setOnClickListener(this);
		mLayoutLocation.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_list_location_layout:
			startLocation();
			break;
		case R.id.address_list_add:
			ActivityUtil.startActivityByCheckLogin(getActivity(), EditAddressActivity.class);
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Left empty; loading starts from onResume and onRefreshData through checkedLogin.
	 */
	@Override
	protected void loadData() {
		
	}
	
	@Override
	public void onRefreshData() {
		checkedLogin();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so an address added or edited in EditAddressActivity shows on
		// return.
		checkedLogin();
	}
	
	private void checkedLogin(){
		if(mLoginManager.isLogin()){
			// Calls the base loadData, bypassing this class's empty override, before the request;
			// showAddressList ends it with loadComplete.
			super.loadData();
			RemoteClient.getInstance().getMemberService().getAddressList(getToken(), getDeviceId(), httpCallback);
		}else{
			changedView(true);
		}
	}
	
	/**
	 * true shows the empty layout and hides the list, false the reverse; each view changes only
	 * when its visibility differs.
	 */
	private void changedView(boolean isEmpty){
		if(isEmpty){
			if(mListView.getVisibility() == View.VISIBLE){
				mListView.setVisibility(View.GONE);
			}
			if(mLayoutEmpty.getVisibility() != View.VISIBLE){
				mLayoutEmpty.setVisibility(View.VISIBLE);
			}
		}else{
			if(mListView.getVisibility() != View.VISIBLE){
				mListView.setVisibility(View.VISIBLE);
			}
			if(mLayoutEmpty.getVisibility() == View.VISIBLE){
				mLayoutEmpty.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onLoginError() {
		changedView(true);
	}
	
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		// what 0 is a success reply; other codes go to the base class.
		case 0:
			@SuppressWarnings("unchecked")
			DataResult<List<Address>> result = (DataResult<List<Address>>) obj;
			// getData may be null; showAddressList treats null like an empty list.
			addressList = result.getData();
			showAddressList(addressList);
			break;
		default:
			super.httpCallBack(what, obj, data);
			break;
		}
	}
	
	/**
	 * 显示地址列表
	 * @param list
	 */
	protected void showAddressList(List<Address> list){
		super.loadComplete();
		addressList = list;
		// The adapter gets the list even when null and then reports zero rows.
		adapterAddress.setDataSet(list);
		if (list == null || list.size() == 0){
			changedView(true);
		}else{
			changedView(false);
			// Set after the first non-empty list and stays true for later loads.
			if (!isDialogLoadView)
				isDialogLoadView = true;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taken from the adapter, not addressList, so it matches the row shown.
		Object object = parent.getAdapter().getItem(position);
		if(object != null){
			Address address = (Address) object;
			selectAddress(address);
		}
	}
	
	/**
	 * Held from selectAddress until selectHandler stores it with the returned store.
	 */
	private Address currentAddress;
	
	/**
	 * 按所选地址查询门店
	 * @param address
	 */
	private void selectAddress(Address address){
		super.loadData();
		currentAddress = address;
        RemoteClient.getInstance().getMemberService().getStoreByAddress(currentAddress.getId(), getToken(), getDeviceId(), selectHandler);
	}
	
	/**
	 * Handles the store lookup for a tapped address; on success type, store and address are all
	 * set before noticeChanged, then the host activity closes.
	 */
	private Handler selectHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AddressListFragment.super.loadComplete();
				@SuppressWarnings("unchecked")
				DataResult<StoreInfo> result = (DataResult<StoreInfo>) msg.obj;
				mLocalStoreManager.setType(LocalStoreManager.ADDRESS);
				mLocalStoreManager.setDefaultStore(result.getData());
				mLocalStoreManager.setDefaultAddress(currentAddress);
				mLocalStoreManager.noticeChanged();
				getActivity().finish();
				break;
			default:
				AddressListFragment.super.httpCallBack(msg.what, msg.obj, msg.getData());
				break;
			}
		};

	};
	
	
	@Override
	protected void onLocationResult(boolean success, AMapLocation location, int locationType) {
		// Only a successful fix with positive latitude is used; otherwise stopLocation is not
		// called and no request is made.
		if (success && location.getLatitude() > 0){
			stopLocation();
			// Kept so enterMain can pass the position and POI name on after the store reply.
			mCurrentLocation = new LocationInfo();
			mCurrentLocation.setLatitude(location.getLatitude());
			mCurrentLocation.setLongitude(location.getLongitude());
			mCurrentLocation.setPoiName(location.getPoiName());
			// Longitude comes before latitude in this call.
			RemoteClient.getInstance().getStoreService().getNearByStore(location.getLongitude(), location.getLatitude(), mHandler);
		}
	}

	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DataResult<StoreInfo> result = (DataResult<StoreInfo>) msg.obj;
				// A success reply without a store shows the same failure toast as an error code.
				if (result.getData() == null) {
					MyToast.show(getActivity(), "定位失败，请选择自提点。");
				} else {
					mLocalStoreManager.setDefaultStore(result.getData());
					mLocalStoreManager.setType(LocalStoreManager.ADDRESS);
					// Cleared because the store was found by location, not by a saved address.
					mLocalStoreManager.setDefaultAddress(null);
					mLocalStoreManager.noticeChanged();
					enterMain(MainAction.STORE, mCurrentLocation);
				}
				break;
			default:
				MyToast.show(getActivity(), "定位失败，请选择自提点。");
				break;
			}
			super.handleMessage(msg);
		}

	};
	
}
