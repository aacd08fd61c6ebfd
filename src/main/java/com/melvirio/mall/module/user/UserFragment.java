/*
 * Builds the account tab of the mall app: the user's mobile number, balance and coupon count when
 * logged in, defaults when not, and the customer-service phone and hours. Login state is re-read
 * in onResume and whenever the LoginManager observer registered in initView fires; the observer is
 * unregistered in onDestroy. The service phone and hours are shown from the JSON cached under
 * "sys_config" at start, then replaced and re-cached when loadData's request returns. Taps route
 * to login, recharge, balance, coupons, security centre, dialing, feedback, help or a logout
 * confirmation.
 */
package com.melvirio.mall.module.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.common.SharedPreferencesUtil;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.UserCenterInfo;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.module.user.security.SecurityCenterActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.MessageDialog;
import com.melvirio.xquick.XView;

import java.util.Map;

public class UserFragment extends BaseFragment {

	

	

	@XView(R.id.user_center_version)
	private TextView mTextVersion;
	@XView(R.id.user_center_coupon)
	private TextView mTextCoupon;
	@XView(R.id.user_center_balance)
	private TextView mTextBalance;
	@XView(R.id.user_center_recharge)
	private TextView mTextRecharge;
	@XView(R.id.user_center_user_name)
	private TextView mTextUserName;
	@XView(R.id.user_center_login)
	private TextView mTextLogin;
	@XView(R.id.user_center_telphone_text)
	private TextView mTextTelPhone;
	@XView(R.id.user_center_service_time)
	private TextView mTextServiceTime;
	@XView(R.id.user_center_item_security_center)
	private RelativeLayout mLayoutSecurityCenter;
	@XView(R.id.user_center_item_coupon)
	private LinearLayout mLayoutCoupon;
	@XView(R.id.user_center_item_feedback)
	private RelativeLayout mLayoutFeedback;
	@XView(R.id.user_center_item_balance)
	private LinearLayout mLayoutBalance;

	@XView(R.id.user_center_help)
	private RelativeLayout mLayoutHelp;
	@XView(R.id.user_center_telphone)
	private RelativeLayout mLayoutTelPhone;
	@XView(R.id.user_center_login_out)
	private Button mBtnLogout;

	

	/**
	 * Handle returned by registerObserver; kept so onDestroy can unregister the same observer.
	 */
	private LoginManager.LoginContentObserver mLoginContentObserver;
	
	/**
	 * Last user-centre data received; stays null until a reply arrives.
	 */
	private UserCenterInfo userCenterInfo = null;

	@Override
	protected int getContentViewID() {
		return R.layout.user_center;
	}

	public static UserFragment newInstance() {
		Bundle args = new Bundle();

		UserFragment fragment = new UserFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initView() {
		
		// Every login-state notification runs checkedLogin, so the name, login link and logout
		// button follow a login or logout made elsewhere without waiting for onResume.
		mLoginContentObserver = LoginManager.from( mActivity )
				.registerObserver(new Handler(){
					@Override
					public void handleMessage(Message msg) {
						checkedLogin();
						super.handleMessage(msg);
					}
				});
		
		super.initView();

		String version = MallApplication.getApplication(getActivity())
				.getVerionName();
		mTextVersion.setText("版本" + version);
		
		
		// Shows the values cached by an earlier showSystConfig before the network reply arrives; a
		// parse error is printed and the two views keep their layout text.
		String sysConfig = SharedPreferencesUtil.readString(getActivity(), "sys_config");
		if( !StringUtil.isEmpty( sysConfig ) ){
			try
			{
				Gson gson = new Gson();

				Map<String, String> sysMap = gson.fromJson(sysConfig, new TypeToken<Map<String, String>>() {
				}.getType());
				
				mTextTelPhone.setText(sysMap.get("CUSTOM_SERVICE_TEL"));
				mTextServiceTime.setText( sysMap.get("SERVICE_TIME"));
			}catch(Exception ex){ex.printStackTrace();}
		}
	}

	

	@Override
	protected void bindEvent() {
		mLayoutSecurityCenter.setOnClickListener(this);
		mLayoutFeedback.setOnClickListener(this);
		mLayoutHelp.setOnClickListener(this);
		mLayoutTelPhone.setOnClickListener(this);
		mTextRecharge.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		mLayoutBalance.setOnClickListener(this);
		mLayoutCoupon.setOnClickListener(this);
		mTextLogin.setOnClickListener(this);
		super.bindEvent();
	}

	@Override
	protected void loadData() {
		// Only a reply with what == 0 is used; its data map is cached and shown, and other replies
		// change nothing.
		RemoteClient.getInstance().getMemberService()
				.getSysConfig( new Handler(){

					@SuppressWarnings("unchecked")
					@Override
					public void handleMessage(Message msg) {
						if( msg.what == 0 ){
							DataResult<Map<String,String>> result = (DataResult<Map<String,String>>) msg.obj;
							
							Map<String,String> data = result.getData();
							showSystConfig( data );
						}

						super.handleMessage(msg);
					}}
						
				);
	}

	private void showSystConfig(Map<String, String> data) {
		// Writes under the same "sys_config" key that initView reads, so the next start shows
		// these values immediately.
		SharedPreferencesUtil.writeString(getActivity(), "sys_config", new Gson().toJson(data));
		
		mTextTelPhone.setText(data.get("CUSTOM_SERVICE_TEL"));
		mTextServiceTime.setText( data.get("SERVICE_TIME"));
	}

	@Override
	public void onClick(View v) {
		// Recharge, balance, coupon and security centre go through the login-checking start, while
		// feedback and help open directly; unmatched ids go to the base class.
		switch (v.getId()) {
		case R.id.user_center_login:
			LoginManager.from( mActivity )
				.showLogin( mActivity );
			break;
		case R.id.user_center_recharge:
			ActivityUtil.startActivityByCheckLogin(mActivity, RechargeActivity.class);
			break;
		case R.id.user_center_item_balance:
			ActivityUtil.startActivityByCheckLogin(mActivity,
					MyBalanceActivity.class);
			break;
		case R.id.user_center_item_coupon:
			ActivityUtil.startActivityByCheckLogin(mActivity, MyCouponActivity.class);
			break;
		case R.id.user_center_item_security_center:
			ActivityUtil.startActivityByCheckLogin(mActivity, SecurityCenterActivity.class);
			break;
		case R.id.user_center_telphone:
			try {
				// Dials whatever the phone view currently shows, e.g. text 4001234567 gives
				// "tel:4001234567"; ACTION_DIAL only opens the dialer, and any exception, such as
				// no app handling the intent, is swallowed.
				Uri uri = Uri.parse(String.format("tel:%s",
						mTextTelPhone.getText()));
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.user_center_item_feedback:
			ActivityUtil.startActivity(mActivity, FeedbackActivity.class);
			break;
		case R.id.user_center_help:
			ActivityUtil.startActivity(getActivity(),HelpActivity.class);
			break;
		case R.id.user_center_login_out:
			Logout();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void Logout() {
		String msg = getResources().getString(R.string.logout_msg);

		MessageDialog dialog = MessageDialog.from(mActivity, msg, true);

		dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {

			@Override
			public void onDialogResult(MessageDialog.MessageResult click) {
				// Only the RIGHT button logs out; any other result just closes the dialog.
				if (click == MessageDialog.MessageResult.RIGHT) {

					LoginManager.from( mActivity ).logout();
					// A dropped delivery address leaves the store a pick-up store; the header follows the notice.
					if(LocalStoreManager.from(getActivity()).getDefaultAddress() != null){
						LocalStoreManager.from(getActivity()).setType(LocalStoreManager.STORE);
					}
					// The address is cleared after the check above, because that check reads it;
					// noticeChanged runs last so listeners see both the type and the address
					// change.
					LocalStoreManager.from(getActivity())
					.setDefaultAddress(null);
					LocalStoreManager.from(getActivity()).noticeChanged();
				}
			}
		});

		dialog.show();
	}

	
	@Override
	public void onResume() {
		// Re-checks login each time the tab returns, e.g. after the login screen closes.
		checkedLogin();
		super.onResume();
	}
	
	private void checkedLogin() {

		LoginManager loginManager = LoginManager.from(mActivity);
		UserInfo user = loginManager.getCurrent();

		// Both isLogin and a non-null current user are required; a logged-in state with no stored
		// user is shown as logged out.
		if (loginManager.isLogin() && user != null) {
			mTextUserName.setText(user.getUserMobile());
			mTextLogin.setVisibility(View.GONE);
			// 获取用户信息
			RemoteClient.getInstance().getMemberService()
					.getUserCenterInfo(getToken(), getDeviceId(), httpCallback);
			mBtnLogout.setVisibility(View.VISIBLE);
		} else {
			mTextUserName.setText("");
			mTextLogin.setVisibility(View.VISIBLE);
			// Logged-out state resets balance and coupon count to their default strings so a
			// previous user's figures are not left on screen.
			mTextBalance.setText(R.string.price_default);
			mTextCoupon.setText(R.string.number_zero);
			mBtnLogout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {

		// Only what == 0 is handled; other codes are ignored and not passed to the base class.
		switch (what) {
		case 0:
			@SuppressWarnings("unchecked")
			DataResult<UserCenterInfo> result = (DataResult<UserCenterInfo>) obj;
			showResult(result.getData());
			break;
		}

	}

	private void showResult(UserCenterInfo data) {
		userCenterInfo = data;
		if (userCenterInfo != null) {
			// For example, an amount of 12.5 is shown as the currency sign followed by "12.50".
			mTextBalance.setText(String.format("%s%.2f",
					StringUtil.getRMBSign(),
					userCenterInfo.getVipCardAmount()));
			// Concatenating "" makes a String, so the CharSequence overload of setText is used
			// rather than the one taking a resource id.
			mTextCoupon.setText(userCenterInfo.getCouponNum() + "");
		}
	}

	@Override
	public void onDestroy() {
		LoginManager.from(mActivity).unregisterObserver(mLoginContentObserver);
		super.onDestroy();
	}

}
