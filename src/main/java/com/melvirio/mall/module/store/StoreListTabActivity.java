/*
 * Hosts two tabs in one content area: an address list on the left and a store list on the right,
 * switched with two header buttons. loadData opens the tab that matches the type saved in
 * LocalStoreManager, then starts location. A good fix is kept and passed to the store fragment,
 * which reloads. The right header text reads add on the address tab and map on the store tab, and
 * onClickRight opens the address editor or the store map to match. Each fragment is created once,
 * then shown or hidden.
 */
package com.melvirio.mall.module.store;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.xquick.XView;

import java.util.List;

/**
 * 地址、门店列表tab
 * 
 */
public class StoreListTabActivity extends BaseActivity {
	@XView(value = R.id.store_list_head_select_left, isHead = true)
	private TextView mStoreSelectLeft;
	@XView(value = R.id.store_list_head_select_right, isHead = true)
	private TextView mStoreSelectRight;
	/**
	 * True while the address tab is selected; the tab methods use it to do nothing when their tab
	 * is already active.
	 */
	private boolean isSelectLeft = true;
	private AddressListFragment mAddressFragment;
	private StoreListFragment mStoreFragment;
	/**
	 * Passed to AddressListFragment when that fragment is created; stays true when the extra is
	 * absent.
	 */
	private boolean isLocation = true;
	/**
	 * Last good location fix; null until onLocationResult succeeds.
	 */
	AMapLocation mLocation;

	@Override
	protected int getHeadCustomerViewID() {
		return R.layout.store_list_head;
	}

	@Override
	protected int getContentViewID() {
		return R.layout.store_list_tab;
	}

	@Override
	protected void initView() {
		getHeadRightText().setText(R.string.add);
		getHeadRightText().setVisibility(View.VISIBLE);
		if (getIntent() != null && getIntent().getExtras() != null) {
			isLocation = getIntent().getExtras().getBoolean("isLocation", true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			// A new intent with selectStore true switches to the store tab; nothing here switches
			// back to addresses.
			boolean selectStore = intent.getExtras().getBoolean("selectStore", false);
			if (selectStore) {
				this.onClickTabRight();
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void bindEvent() {
		mStoreSelectLeft.setOnClickListener(this);
		mStoreSelectRight.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		LocalStoreManager localStoreManager = LocalStoreManager.from(this);
		// The store type opens the store tab, and any other type opens the address tab.
		if (localStoreManager.getType() == LocalStoreManager.STORE) {
			this.onClickTabRight();
		} else {
			this.showAddress();
		}
		// Location starts after a tab is shown, so the store fragment may already exist when the
		// fix arrives.
		this.startLocation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_list_head_select_left:
			this.onClickTabLeft();
			break;
		case R.id.store_list_head_select_right:
			this.onClickTabRight();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void onClickTabRight() {
		// Restyles both buttons, flips isSelectLeft and changes the right header text before
		// showing the store list.
		if (isSelectLeft) {
			mStoreSelectLeft.setTextColor(getResources().getColor(R.color.main_style));
			mStoreSelectLeft.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			mStoreSelectRight.setTextColor(getResources().getColor(R.color.white));
			mStoreSelectRight.setBackgroundResource(R.drawable.corners_tab_item);
			isSelectLeft = false;
			this.getHeadRightText().setText(R.string.map);
			this.showStore();
		}
	}

	private void onClickTabLeft() {
		if (!isSelectLeft) {
			mStoreSelectRight.setTextColor(getResources().getColor(R.color.main_style));
			mStoreSelectRight.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			mStoreSelectLeft.setTextColor(getResources().getColor(R.color.white));
			mStoreSelectLeft.setBackgroundResource(R.drawable.corners_tab_item);
			isSelectLeft = true;
			this.getHeadRightText().setText(R.string.add);
			this.showAddress();
		}
	}

	@Override
	protected void onClickRight() {
		if (isSelectLeft) {
			ActivityUtil.startActivityByCheckLogin(this, EditAddressActivity.class);
		} else {
			ActivityUtil.startActivity(this, StoreMapActivity.class);
		}
	}

	private void showAddress() {
		if (mAddressFragment == null) {
			// isLocation is read only when the fragment is created, so later changes never reach
			// an existing fragment.
			mAddressFragment = AddressListFragment.newInstance(this.isLocation);
		}
		showFragment(mAddressFragment);
	}

	private void showStore() {
		if (mStoreFragment == null) {
			mStoreFragment = new StoreListFragment();
		}
		// With no fix yet, the fragment keeps its earlier coordinates or uses the fallback point
		// in refreshData.
		if (mLocation != null) {
			mStoreFragment.setLongitude(mLocation.getLongitude());
			mStoreFragment.setLatitude(mLocation.getLatitude());
		}
		showFragment(mStoreFragment);
	}

	/**
	 * Hides every fragment the manager holds except the target and shows the target. The target is
	 * added, tagged with its class name, only when it is not already among them.
	 */
	private void showFragment(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction tran = manager.beginTransaction();
		List<Fragment> fragments = manager.getFragments();
		boolean isAdded = false;
		if (null != fragments) {
			for (Fragment item : fragments) {
				if (!item.equals(fragment)) {
					tran.hide(item);
				} else {
					isAdded = true;
					tran.show(item);
				}
			}
		}
		if (!isAdded) {
			tran.add(R.id.store_list_tab_content, fragment, fragment.getClass().getName());
		}
		// Allowing state loss lets the switch run from onNewIntent or location callbacks after
		// state has been saved.
		tran.commitAllowingStateLoss();
	}

	@Override
	protected void onLocationResult(boolean success, AMapLocation location, int length) {
		// Error code 0 means a usable fix; stopLocation runs only in this case, so location keeps
		// running after a failure.
		if (success && location.getErrorCode() == 0) {
			mLocation = location;
			stopLocation();
			if (mStoreFragment != null) {
				mStoreFragment.setLatitude(location.getLatitude());
				mStoreFragment.setLongitude(location.getLongitude());
				// Only a store fragment that already exists is refreshed; one created later gets
				// mLocation in showStore.
				mStoreFragment.refreshData();
			}
		}
	}
}
