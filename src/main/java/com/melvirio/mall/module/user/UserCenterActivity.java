/*
 * Shows the account summary for the current user: mobile number, balance, bean and coupon counts,
 * and badges for unpaid and undelivered orders, with entries that open the order lists and other
 * account screens. Views come from the @XView-annotated fields, and bindEvent routes every click
 * to onClick. bindEvent also registers a login observer whose handler calls onLoginSatusChanged,
 * and onDestroy unregisters it. Each onResume requests the summary from the member service.
 * httpCallBack treats what 0 as a DataResult of UserCenterInfo and hands its data to showResult.
 */
package com.melvirio.mall.module.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.UserCenterInfo;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.module.user.security.SecurityCenterActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.CircleTextView;
import com.melvirio.mall.view.MessageDialog;
import com.melvirio.xquick.XView;

public class UserCenterActivity extends BaseActivity {

	private MallApplication app;
	/**
	 * Handle returned by registerObserver in bindEvent, kept only so onDestroy can pass the same
	 * observer to unregisterObserver.
	 */
	private LoginManager.LoginContentObserver mLoginContentObserver;

	@XView(R.id.user_center_back)
	private ImageView mImageBack;

	@XView(R.id.user_center_order_all)
	private TextView mTextOrderAll;

	@XView(R.id.user_center_order_wait_pay)
	private LinearLayout mLayoutWaitPayOrder;

	/**
	 * Badge for the unpaid order count; showResult makes it visible only when the count is above
	 * zero.
	 */
	@XView(R.id.user_center_order_wait_pay_point)
	private CircleTextView mRedPointPay;

	@XView(R.id.user_center_order_wait_delivery)
	private LinearLayout mLayoutWaitDeliveryOrder;

	@XView(R.id.user_center_order_wait_delivery_point)
	private CircleTextView mRedPointDeilvery;

	@XView(R.id.user_center_order_complete)
	private LinearLayout mLayoutCompleteOrder;

	@XView(R.id.user_center_item_balance)
	private LinearLayout mLayoutBalance;

	@XView(R.id.user_center_item_coupon)
	private LinearLayout mLayoutCoupon;

	@XView(R.id.user_center_item_bean)
	private LinearLayout mLayoutBean;

	@XView(R.id.user_center_item_feedback)
	private RelativeLayout mLayoutFeedback;

	@XView(R.id.user_center_item_security_center)
	private RelativeLayout mLayoutSecurityCenter;

	@XView(R.id.user_center_user_name)
	private TextView mTextUserName;

	@XView(R.id.user_center_login_out)
	private Button mBtnLogout;

	@XView(R.id.user_center_recharge)
	private TextView mTextRecharge;

	@XView(R.id.user_center_bean)
	private TextView mTextBean;

	@XView(R.id.user_center_balance)
	private TextView mTextBalance;

	@XView(R.id.user_center_coupon)
	private TextView mTextCoupon;

	/**
	 * Holds the last summary given to showResult, replaced on every response, including a null
	 * one.
	 */
	private UserCenterInfo userCenterInfo = null;

	@Override
	protected int getContentViewID() {
		return R.layout.user_center;
	}

	@Override
	protected boolean isShowHead() {
		// Returning false means the base header is not used; the layout's own back image is
		// handled by the user_center_back case in onClick.
		return false;
	}

	@Override
	protected void initView() {
		app = MallApplication.getApplication(this);
		UserInfo user = LoginManager.from(this).getCurrent();
		mTextUserName.setText(user.getUserMobile());
		// The logout button is only made visible here; when not logged in, it keeps the visibility
		// the layout gives it until onLoginSatusChanged runs.
		if (LoginManager.from(this).isLogin()) {
			mBtnLogout.setVisibility(View.VISIBLE);

		}
		super.initView();
	}

	@Override
	protected void bindEvent() {
		mImageBack.setOnClickListener(this);
		mTextRecharge.setOnClickListener(this);
		mLayoutSecurityCenter.setOnClickListener(this);
		mLayoutFeedback.setOnClickListener(this);
		mLayoutWaitPayOrder.setOnClickListener(this);
		mLayoutWaitDeliveryOrder.setOnClickListener(this);
		mLayoutCompleteOrder.setOnClickListener(this);
		mTextOrderAll.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		mLayoutBalance.setOnClickListener(this);
		mLayoutBean.setOnClickListener(this);
		mLayoutCoupon.setOnClickListener(this);

		// The handler ignores the message content and re-reads isLogin, so any notification from
		// LoginManager results in a full refresh of the name and logout button.
		mLoginContentObserver = LoginManager.from(this).registerObserver(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onLoginSatusChanged(LoginManager.from(UserCenterActivity.this).isLogin());
			}
		});
		super.bindEvent();
	}

	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View v) {

		// A fresh Bundle per click; only the four order entries fill it, each with a different
		// MyOrderActivity constant under "orderType", so one activity serves all order tabs.
		Bundle budle = new Bundle();
		switch (v.getId()) {
		case R.id.user_center_back:
			super.onClickLeft();
			break;

		case R.id.user_center_order_all:
			budle.putInt("orderType", MyOrderActivity.ALL);
			ActivityUtil.startActivity(this, MyOrderActivity.class, budle);

			break;

		case R.id.user_center_order_wait_pay:
			budle.putInt("orderType", MyOrderActivity.WAIT_PAY);
			ActivityUtil.startActivity(this, MyOrderActivity.class, budle);
			break;

		case R.id.user_center_order_wait_delivery:
			budle.putInt("orderType", MyOrderActivity.WAIT_RECEIPT);
			ActivityUtil.startActivity(this, MyOrderActivity.class, budle);
			break;

		case R.id.user_center_order_complete:
			budle.putInt("orderType", MyOrderActivity.COMPLETE);
			ActivityUtil.startActivity(this, MyOrderActivity.class, budle);
			break;

		// Recharge, balance, coupon, bean and security center go through
		// startActivityByCheckLogin, while feedback and the order lists call startActivity
		// directly.
		case R.id.user_center_recharge:
			ActivityUtil.startActivityByCheckLogin(this,
					RechargeActivity.class);
			break;

		case R.id.user_center_item_balance:
			ActivityUtil
					.startActivityByCheckLogin(this, MyBalanceActivity.class);
			break;

		case R.id.user_center_item_coupon:
			ActivityUtil.startActivityByCheckLogin(this, MyCouponActivity.class);
			break;
		case R.id.user_center_item_bean:
			ActivityUtil.startActivityByCheckLogin(this, MyBeanActivity.class);
			break;
		case R.id.user_center_item_feedback:
			ActivityUtil.startActivity(this, FeedbackActivity.class);
			break;
		case R.id.user_center_item_security_center:
			ActivityUtil.startActivityByCheckLogin(this,
					SecurityCenterActivity.class);
			break;
		case R.id.user_center_login_out:
			Logout();

			break;

		// Ids not listed here fall through to the base class's click handling.
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Asks for confirmation with the logout_msg text before logging out; on confirmation the
	 * session is cleared through LoginManager and the activity finishes.
	 */
	private void Logout() {
		MessageDialog dialog = MessageDialog.from(this, getResources()
				.getString(R.string.logout_msg), true);
		dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {

			@Override
			public void onDialogResult(MessageDialog.MessageResult click) {
				// Only the RIGHT button logs out; any other result leaves the session unchanged.
				if (click == MessageDialog.MessageResult.RIGHT) {
					LoginManager.from(UserCenterActivity.this).logout();
					finish();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Logged in: shows the logout button and the user's mobile number; logged out: removes the
	 * button with GONE and blanks the name. The balance and counts are not touched here and change
	 * only on the next response.
	 */
	public void onLoginSatusChanged(boolean isLogin) {
		if (isLogin) {
			UserInfo user = LoginManager.from(this).getCurrent();
			mBtnLogout.setVisibility(View.VISIBLE);
			mTextUserName.setText(user.getUserMobile());

		} else {
			mBtnLogout.setVisibility(View.GONE);
			mTextUserName.setText("");
		}

	}

	@Override
	protected void onResume() {

		// Issued on every resume, before super.onResume(), so the figures are refetched each time
		// the user comes back from one of the screens this activity opens.
		RemoteClient.getInstance().getMemberService()
				.getUserCenterInfo(getToken(), getUniqueDeviceId(), httpCallback);
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {

		switch (what) {

		// Only what 0 is handled; any other value is ignored. The cast is unchecked, hence the
		// SuppressWarnings on the method.
		case 0: {
			DataResult<UserCenterInfo> result = (DataResult<UserCenterInfo>) obj;
			showResult(result.getData());

			break;
		}

		default:
			break;
		}
	}

	private void showResult(UserCenterInfo data) {

		// Stored before the null check, so a null response clears the field but leaves the views
		// showing the previous values.
		userCenterInfo = data;

		if (data != null) {
			// Two-decimal format after the currency sign, for example an amount of 12.5 becomes
			// the sign followed by 12.50.
			mTextBalance.setText(String.format("%s%.2f",
					StringUtil.getRMBSign(),
					userCenterInfo.getVipCardAmount()));
			mTextBean.setText(userCenterInfo.getBean() + "");

			// A count of 3 shows "3" and makes the badge visible; 0 or less hides it with
			// INVISIBLE, which keeps its space so the row does not shift, and clears the text.
			if (data.getNoPayOrderNum() > 0) {
				mRedPointPay.setText(userCenterInfo.getNoPayOrderNum() + "");
				mRedPointPay.setVisibility(View.VISIBLE);
			} else {

				mRedPointPay.setVisibility(View.INVISIBLE);
				mRedPointPay.setText("");
			}

			if (data.getNoReceiptNum() > 0) {
				mRedPointDeilvery.setText(userCenterInfo.getNoReceiptNum() + "");
				mRedPointDeilvery.setVisibility(View.VISIBLE);
			} else {
				mRedPointDeilvery.setVisibility(View.INVISIBLE);
				mRedPointDeilvery.setText("");
			}

			mTextCoupon.setText(data.getCouponNum() + "");

		}

	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy() so the handler registered in bindEvent is no
		// longer called for this destroyed activity.
		LoginManager.from(this).unregisterObserver(mLoginContentObserver);
		super.onDestroy();
	}

}
