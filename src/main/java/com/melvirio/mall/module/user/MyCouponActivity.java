/*
 * Lists the user's coupons, lets the user redeem a coupon code, and links to expired coupons
 * through a list footer. initView builds the footer and initData installs an adapter over an empty
 * list. bindEvent wires the footer text and the check button, so it relies on initView having
 * created the footer first. On success, a checked code shows the server's message, clears the
 * field and reloads the list; the list reply fills the adapter in httpCallBack.
 */
package com.melvirio.mall.module.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.Coupon;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyCouponActivity extends BaseActivity {

	@XView(R.id.user_coupon_list)
	private ListView mListView;

	private TextView mTextExpiredQuery;

	private MyCouponAdapter adapter = null;
	
	private List<Coupon> mCouponList = null;

	@SuppressLint("InflateParams")
	@Override
	protected void initView() {
		getHeadTitle().setText(R.string.coupon);
		// The footer comes from its own layout, so its text view is looked up in that view rather
		// than bound with XView.
		View footerView = LayoutInflater.from(this).inflate(R.layout.user_coupon_item_footer, null);
		mTextExpiredQuery = (TextView) footerView.findViewById(R.id.user_coupon_item_footer_expired);
		mListView.addFooterView(footerView);
		super.initView();
	}

	@Override
	protected void initData() {
		// 优惠券列表
		mCouponList = new ArrayList<Coupon>();
		adapter = new MyCouponAdapter(this, mCouponList, 0, false);
		mListView.setAdapter(adapter);
		super.initData();
	}

	@Override
	protected void bindEvent() {
		mTextExpiredQuery.setOnClickListener(this);
		// 验证
		mButonChecking.setOnClickListener(this);
		super.bindEvent();
	}

	@Override
	public void onClick(View v) {
		// Clicks on other views go to BaseActivity's handler.
		switch (v.getId()) {
		case R.id.user_coupon_button:
			checkCouponCode();
			break;
		case R.id.user_coupon_item_footer_expired:
			ActivityUtil.startActivity(this, MyCouponExpiredActivity.class);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@XView(R.id.user_coupon_code)
	private EditText mEditCoupon = null;

	@XView(R.id.user_coupon_button)
	private Button mButonChecking = null;

	private void checkCouponCode() {
		// The emptiness check runs on the raw text, while the code that is sent is trimmed and
		// upper-cased; for example, " ab12 " is sent as "AB12". Locale.ROOT keeps the case mapping
		// the same whatever the device language.
		if (StringUtil.isEmpty(mEditCoupon.getText().toString())) {
			MyToast.show(this, R.string.input_coupon_code);
		} else {
			String couponSn = mEditCoupon.getText().toString().trim();
			super.loadData();
			RemoteClient.getInstance().getMemberService().checkCardCoupon(couponSn.toUpperCase(Locale.ROOT), getToken(),
							getUniqueDeviceId(), checkCodeHandler);
		}
	}

	private Handler checkCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DataResult<?> result = (DataResult<?>) msg.obj;
				MyToast.show(MyCouponActivity.this, result.getMessage());
				MyCouponActivity.super.loadComplete();
				mEditCoupon.setText("");
				// Reloads the coupon list through this class's loadData.
				loadData();
				break;
			default:
				// Failures go straight to BaseActivity's handler, skipping this class's
				// httpCallBack, which would cast the reply to a coupon list.
				MyCouponActivity.super.httpCallBack(msg.what, msg.obj, msg.getData());
				break;
			}
		}
	};

	@Override
	protected int getContentViewID() {
		return R.layout.user_coupon;
	}

	@Override
	protected void loadData() {
		super.loadData();
		RemoteClient.getInstance().getMemberService().getUserCouponList(getToken(), getUniqueDeviceId(), httpCallback);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0:
			DataResult<List<Coupon>> result = (DataResult<List<Coupon>>) obj;
			// A null list leaves the current coupons on screen rather than clearing them.
			if (result.getData() != null) {
				adapter.setData(result.getData());
			}
			super.loadComplete();
			if (!isDialogLoadView) {
				isDialogLoadView = true;
			}
			break;
		}
		super.httpCallBack(what, obj, data);
	}
}
