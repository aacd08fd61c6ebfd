/*
 * Checks the user's current six-digit pay password before a new one is set. The entry is passed
 * through A.eString and sent to verifyOldPayPwd; on success the same value goes to
 * NewPayPasswordActivity under "ePassword" and this screen closes.
 */
package com.melvirio.mall.module.user.security;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.A;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;
import com.jungly.gridpasswordview.GridPasswordView;

public class CheckOldPasswordActivity extends BaseActivity {

	
	@XView(R.id.check_pay_password_next_step)
	private TextView mButtonNextStep;
	@XView(R.id.check_pay_password_old_pwd)
	private GridPasswordView mEditOldPassword;
	
	@Override
	protected int getContentViewID() {
		return R.layout.check_pay_password;
	}
	
	@Override
	protected void bindEvent() {
		mButtonNextStep.setOnClickListener( this );
	}
	
	@Override
	protected void initView() {
		getHeadTitle().setText( R.string.password_authentication );
		
		// Set here because loadData is empty and sends no request when the screen opens.
		isDialogLoadView = true;
	}
	
	@Override
	protected void loadData() {
	}
	
	@Override
	public void onClick(View v) {
		switch( v.getId() ){
			case R.id.check_pay_password_next_step:
				checkAndNextStep();
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	
	/**
	 * Kept so the success reply forwards exactly the value the server verified.
	 */
	private String ePassword;
	
	protected void checkAndNextStep() {
		String password = mEditOldPassword.getPassWord();
		
		if( StringUtil.isEmpty(password) ){
			MyToast.show( this, R.string.input_new_pay_password);
		} else if( password.length() != 6 ){
			MyToast.show( this, R.string.pay_password_length_error);
		} else {
			ePassword = A.eString(password);
			
			// An empty result from A.eString stops before any request is sent.
			if( StringUtil.isEmpty(ePassword) ){
				MyToast.show( this, R.string.pay_password_e_error );
			} else {
				super.loadData();
				
				RemoteClient.getInstance().getMemberService()
					.verifyOldPayPwd(ePassword, getToken(), getUniqueDeviceId(), httpCallback);
			}
		}
	}
	
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch( what ){
		case 0:
			// loadComplete is called here only on success; other codes are left to the base
			// handler.
			loadComplete();
			Bundle bundle = new Bundle();
			
			bundle.putString( "ePassword", ePassword);
			
			ActivityUtil.startActivity( CheckOldPasswordActivity.this, NewPayPasswordActivity.class, bundle);
			finish();
			break;
		default:
			super.httpCallBack( what,obj,data );
			break;
		}
	}
	
}
