/*
 * Shows one page of the user's coupons for the current order, either the usable or the unusable
 * ones, depending on the type argument. The type, the id of the coupon already applied and the
 * order amount are stored as fragment arguments and read back into fields in onCreate. initView
 * creates the list and the adapter that showCoupon fills later, so it has to run before any
 * response arrives. loadData sends the amount and type to the member service, and the reply comes
 * back through httpCallBack into showCoupon. showCoupon updates the adapter and the empty or
 * complete state and reports the server's count to the listener, and a tap on a usable coupon
 * passes that coupon to the listener.
 */
package com.melvirio.mall.module.shopcart;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public class CouponListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * The page types also serve as ViewPager positions and tab tags in CouponPagerActivity, and as
	 * the type value sent to the server.
	 */
	public final static int AVAILABLE = 0;
	public final static int UNAVAILABLE = 1;

	@XView(R.id.coupon_list_view)
	private ListView mListView;

	private List<Coupon> list = null;
	private MyCouponAdapter adapter;
	/**
	 * Stays AVAILABLE when the fragment has no arguments.
	 */
	private int type = 0;
	private float money = 0;
	/**
	 * Id of the coupon already applied to the order; it is passed to the adapter, and taps on this
	 * coupon are ignored.
	 */
	private int couponId;

	private OnCouponListFragmentListener mOnCouponListFragmentListener = null;

	public CouponListFragment() {
	}

	/**
	 * Only writes the arguments; onCreate copies them into the fields.
	 */
	public CouponListFragment(int type, int couponId, float money) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("couponId", couponId);
		args.putFloat("money", money);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The settings come from the arguments, which the system keeps when it rebuilds the
		// fragment through the empty constructor; the listener it loses is the host activity.
		if (getArguments() != null) {
			type = getArguments().getInt("type");
			couponId = getArguments().getInt("couponId");
			money = getArguments().getFloat("money");
		}
		// An explicitly set listener takes precedence; the host activity is used only when no
		// listener has been set.
		if (mOnCouponListFragmentListener == null && mActivity instanceof OnCouponListFragmentListener) {
			mOnCouponListFragmentListener = (OnCouponListFragmentListener) mActivity;
		}
	}

	public void setOnCouponListFragmentListener(
			OnCouponListFragmentListener listener) {
		mOnCouponListFragmentListener = listener;
	}

	@Override
	protected int getContentViewID() {
		return R.layout.coupon_list;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initView() {
		// The same layout is inflated twice because a view can have only one parent, so the header
		// and the footer each need their own instance.
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.user_coupon_item_header, null);
		View viewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.user_coupon_item_header, null);
		mListView.addFooterView(viewFooter);
		mListView.addHeaderView(view);

		list = new ArrayList<Coupon>();
		// The last adapter argument is true only on the unusable page.
		if (type == AVAILABLE) {
			adapter = new MyCouponAdapter(mActivity, list,couponId, false);
		} else {
			adapter = new MyCouponAdapter(mActivity, list,couponId, true);
		}

		mListView.setAdapter(adapter);
	}

	@Override
	protected void bindEvent() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
		String token = getToken();
		RemoteClient.getInstance().getMemberService()
				.availableCouponList(money, type, token, getDeviceId(), httpCallback);
	}

	@Override
	protected void httpCallBack(int what, Object result, Bundle data) {
		// Code 0 is the coupon list reply; any other code goes to the base fragment's handling.
		switch (what) {
		case 0: {
			DataResult<CouponList> dataResult = ((DataResult<CouponList>) result);
			showCoupon(dataResult.getData());
			break;
		}
		default:
			super.httpCallBack(what, result, data);
			break;
		}
	}

	private void showCoupon(CouponList data) {
		if (data == null) {
			super.loadEmpty();
		} else {
			// A reply whose list is null or empty shows the empty state but, unlike a null reply,
			// still reports its count.
			if ((data.getList() == null) || (data.getList().size() == 0)) {
				super.loadEmpty();
			} else {
				adapter.AddData(data.getList());
				super.loadComplete();
			}

			if (mOnCouponListFragmentListener != null) {
				// The tab count comes from the server's count field, not from the size of the
				// list.
				mOnCouponListFragmentListener.onCount(type == AVAILABLE,
						data.getCount());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// 选择使用优惠券
		Coupon coupon = (Coupon) parent.getAdapter().getItem(position);

		// header and footer rows carry no coupon
		if (coupon == null) {
			return;
		}

		// Taps on the unusable page do nothing, and so does a tap on the coupon that is already
		// applied.
		if (type == CouponListFragment.AVAILABLE) {
			if (coupon.getId() != couponId) {
				if (mOnCouponListFragmentListener != null) {
					mOnCouponListFragmentListener.onItemSelected(type, coupon);
				}
			}
		}
	}

	public interface OnCouponListFragmentListener {
		void onCount(boolean isAvailable, int count);

		void onItemSelected(int type, Coupon coupon);
	}
}
