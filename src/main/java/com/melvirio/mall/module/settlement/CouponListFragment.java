/*
 * Shows one list of coupons whose kind is set by type, AVAILABLE or UNAVAILABLE, for a given order
 * amount and currently chosen coupon id. onCreate copies the settings from the arguments into
 * fields. loadData then sends amount and type to the member service, and httpCallBack with what 0
 * hands the reply to showCoupon. showCoupon fills the adapter and reports the total count to the
 * listener. A tap on an AVAILABLE coupon other than the current one is reported through
 * onItemSelected.
 */
package com.melvirio.mall.module.settlement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.Coupon;
import com.melvirio.mall.entity.CouponList;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.module.user.MyCouponAdapter;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings are set by the three-argument constructor and kept in the arguments, so an instance the
 * system rebuilds through the no-argument constructor reads them back in onCreate.
 */
@SuppressLint("ValidFragment")
public class CouponListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * These values are sent to the service as the list kind, and the pager activity also uses them
	 * as page indices, so they must stay 0 and 1.
	 */
	public static final int AVAILABLE = 0;
	public static final int UNAVAILABLE = 1;

	@XView(R.id.coupon_list_view) private ListView mListView;
	
  private MyCouponAdapter adapter;
  private List<Coupon> list = null;
  private int type = 0;
  private float money = 0;
  private int couponId;

  public CouponListFragment () {}

  /**
   * Only the arguments are written here, so type, couponId and money keep their defaults until
   * onCreate reads them back.
   */
  public CouponListFragment (int type, int couponId, float money) {
  	this();
  	Bundle args = new Bundle();
  	args.putInt("type", type);
  	args.putInt("couponId", couponId);
  	args.putFloat("money", money);
  	setArguments(args);
  }

  @Override
  public void onCreate (Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);
  	if (getArguments() != null) {
  		type = getArguments().getInt("type");
  		couponId = getArguments().getInt("couponId");
  		money = getArguments().getFloat("money");
  	}
  	// A rebuilt fragment has lost its listener; the host activity is the one that set it.
  	if (mOnCouponListFragmentListener == null && mActivity instanceof OnCouponListFragmentListener) {
  		mOnCouponListFragmentListener = (OnCouponListFragmentListener) mActivity;
  	}
  }

  @Override
  protected int getContentViewID () {
    return R.layout.coupon_list;
  }

  @SuppressLint("InflateParams")
	@Override
  protected void initView () {
  	list = new ArrayList<Coupon>();
  	if (type == AVAILABLE) {
  		// The last adapter argument is false for the AVAILABLE list and true for any other type,
  		// and both adapters get the current couponId.
  		adapter = new MyCouponAdapter(mActivity, list,couponId, false);
  	} else {
  		adapter = new MyCouponAdapter(mActivity, list,couponId,  true);
  	}
  	mListView.setAdapter(adapter);
  }

  @Override
  protected void bindEvent () {
  	mListView.setOnItemClickListener(this);
  }

  @Override
  protected void loadData () {
  	super.loadData();
  	// The reply reaches httpCallBack below, where what 0 is treated as this list; the base class
  	// handles every other code.
  	RemoteClient.getInstance().getMemberService().availableCouponList(money, type, getToken(), getDeviceId(), httpCallback);
  }

  @Override
  protected void httpCallBack (int what, Object obj, Bundle bundle) {
  	switch (what) {
  	case 0:
  		// The cast assumes that a reply with what 0 always carries a DataResult of CouponList.
  		DataResult<CouponList> result = (DataResult<CouponList>)obj;
  		showCoupon(result.getData());
  		break;
		default:
			super.httpCallBack(what, obj, bundle);
			break;
		}
  }

  private void showCoupon (CouponList data) {
  	// A null payload shows the empty state and skips onCount, so the tab label keeps its earlier
  	// count.
  	if (data == null) {
  		super.loadEmpty();
  	} else {
    	if (data.getList() == null || data.getList().size() == 0) {
    		super.loadEmpty();
    	} else {
    		adapter.AddData(data.getList());
    		super.loadComplete();
    	}

    	// The count comes from data.getCount(), not from the list size, and it is reported even
    	// when the list is empty.
    	if (mOnCouponListFragmentListener != null) {
    		mOnCouponListFragmentListener.onCount(type == AVAILABLE, data.getCount());
    	}
  	}
  }

  @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Coupon coupon = (Coupon)parent.getAdapter().getItem(position);
		// Only AVAILABLE coupons can be picked. A tap on the coupon already in use (id equal to
		// couponId) does nothing.
		if (type == AVAILABLE && coupon.getId()!=couponId ) {
			if ( mOnCouponListFragmentListener != null) {
				mOnCouponListFragmentListener.onItemSelected(type, coupon);
			}
		}
	}

  public void setOnCouponListFragmentListener (OnCouponListFragmentListener l) {
  	this.mOnCouponListFragmentListener = l;
  }

  public interface OnCouponListFragmentListener {
  	public void onCount (boolean isAvailable, int count);
  	public void onItemSelected (int type, Coupon coupon);
  }
  /**
   * This stays null until the setter runs or onCreate takes the host activity. Until then counts
   * and selections go unreported.
   */
  private OnCouponListFragmentListener mOnCouponListFragmentListener = null;
}
