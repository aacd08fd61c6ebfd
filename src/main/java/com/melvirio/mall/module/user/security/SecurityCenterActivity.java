/*
 * Account-security hub: shows the current user's masked mobile number and links to changing the
 * phone number or the pay password, both opened through the login-checking start. With no current
 * user it shows a failure toast and closes.
 */
package com.melvirio.mall.module.user.security;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

public class SecurityCenterActivity extends BaseActivity {

	@XView(R.id.security_center_phone)
	private TextView mTextPhone;
	@XView(R.id.security_center_update_phone)
	private FrameLayout mLayoutPhone;
	@XView(R.id.security_center_update_pay_pasword)
	private FrameLayout mLayoutPayPassword;

	
	@Override
	protected boolean isShowLoad() {
		return false;
	}

	@Override
	protected int getContentViewID() {
		return R.layout.security_center;
	}

	@Override
	protected void initView() {
		getHeadTitle().setText(R.string.account_security);
	}

	@Override
	protected void initData() {
		String mobilePhone = null;
		UserInfo current = LoginManager.from( this ).getCurrent();
		
		if( current == null ){
			MyToast.show( this, R.string.request_data_failure);
			finish();
			return;
		}
		
		mobilePhone = current.getUserMobile();
		
		// An empty number leaves the phone text as laid out.
		if( !StringUtil.isEmpty( mobilePhone ) ){
			mTextPhone.setText(StringUtil.getCrypticPhone(mobilePhone));
		}
		
		super.initData();
	}
	
	@Override
	protected void bindEvent() {
		mLayoutPhone.setOnClickListener(this);
		mLayoutPayPassword.setOnClickListener(this);

		super.bindEvent();
	}
	
	@Override
	public void onClick(View v) {
		
		switch( v.getId() ){
		case R.id.security_center_update_phone:
			ActivityUtil.startActivityByCheckLogin( this, UpdateActivity.class );
			break;
		case R.id.security_center_update_pay_pasword:
			ActivityUtil.startActivityByCheckLogin( this, UpdatePayPasswordTypeActivity.class );
			break;
		}
		
		// Runs after every click, including the two handled above, so the base class also sees
		// them.
		super.onClick(v);
	}
}
