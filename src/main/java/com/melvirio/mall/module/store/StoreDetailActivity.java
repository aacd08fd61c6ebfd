/*
 * Shows one store's details, taken from the serializable "store" extra, and acts on taps. The map
 * text opens StoreDetailMapActivity with the store id and name, and the phone row opens the
 * dialer. The in-store button makes this store the default choice and enters the main screen.
 * loadData must fill currentStore before any click, since all three click targets read it.
 */
package com.melvirio.mall.module.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MainAction;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

/**
 * 网点详情页
 */
public class StoreDetailActivity extends BaseActivity {

	@Override
	protected int getContentViewID() {

		return R.layout.store_detail;
	}

	@XView(R.id.store_detail_shop_time)
	private TextView mShopTime;

	@XView(R.id.store_detail_shop_hours)
	private TextView mShopHours;

	@XView(R.id.store_detail_address)
	private TextView mAddress;

	@XView(R.id.store_detail_range)
	private TextView mRange;

	@XView(R.id.store_detail_map_text)
	private TextView mQueryMap;
	
	@XView(R.id.store_detail_tel)
	private TextView mTel;
	
	@XView(R.id.store_detail_in_store)
	private TextView mInStore;
	
	@XView(R.id.store_detail_tel_layout)
	private RelativeLayout mTelLayout;

	/**
	 * Store shown on this screen, set once in loadData from the intent.
	 */
	private StoreInfo currentStore;

	@Override
	protected void bindEvent() {
		mQueryMap.setOnClickListener(this);
		mInStore.setOnClickListener(this);
		mTelLayout.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		// Without extras there is nothing to show, so the screen reports a failure and closes.
		if (getIntent() == null || getIntent().getExtras() == null) {
			MyToast.show(this, R.string.request_data_failure);
			finish();
			return;
		}
		currentStore = (StoreInfo) getIntent().getExtras().getSerializable("store");

		getHeadTitle().setText(currentStore.getStoreName());
		mShopTime.setText(String.format("%s%s", getResources().getString(R.string.shop_hours_tag), currentStore.getShopHours()));
		// Opening span as start and end joined by a dash, e.g. "08:00" and "20:00" give
		// "08:00-20:00".
		mShopHours.setText(String.format("%s-%s", currentStore.getStartTime(), currentStore.getEndTime()));
		mAddress.setText(String.format("%s%s", currentStore.getCityName(), currentStore.getStoreAddress()));
		// Distance followed by "km", e.g. 3.2 gives "3.2km".
		mRange.setText(String.format("%skm", currentStore.getDistance()));
		mTel.setText(currentStore.getTelephone());
	}

	@Override
	public void onClick(View v) {
		// The bundle is filled only by the map branch.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.store_detail_map_text:
				bundle.putSerializable("store_id", currentStore.getStoreId());
				bundle.putSerializable("store_name", currentStore.getStoreName());
				ActivityUtil.startActivity(this, StoreDetailMapActivity.class, bundle);
				break;
			case R.id.store_detail_tel_layout:
				try {
					// An empty number skips dialing; ACTION_DIAL opens the dialer with the number
					// filled in and does not place the call.
					if (!StringUtil.isEmpty(currentStore.getTelephone())) {
						Uri uri = Uri.parse(String.format("tel:%s", currentStore.getTelephone()));
					    Intent intent = new Intent(Intent.ACTION_DIAL, uri);  
					    startActivity(intent);
					}
				} catch(Exception e) {
				}
				break;
			case R.id.store_detail_in_store:
			    // Switches the local choice to store mode: the default address is cleared and this
			    // store becomes the default before main is entered with MainAction.STORE.
			    LocalStoreManager localStoreManager = LocalStoreManager.from(this);
			    localStoreManager.setType(LocalStoreManager.STORE);
			    localStoreManager.setDefaultAddress(null);
			    localStoreManager.setDefaultStore(currentStore);
			    enterMain(MainAction.STORE);
			    finish();
				break;
			default:
				// Any other view id is handled by BaseActivity.
				super.onClick(v);
				break;
		}
	}
}
