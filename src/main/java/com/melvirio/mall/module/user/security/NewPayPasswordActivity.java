/*
 * Sets a new six-digit pay password, as the last step after either SMS checking or old-password
 * checking. It reads "verifyCode" and "ePassword" from the launching extras; whichever the caller
 * did not put stays null. After local checks, the new password is passed through A.eString and
 * sent to resetPayPwdByVerify with both values; on success the server's message is shown and the
 * screen closes.
 */
package com.melvirio.mall.module.user.security;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.A;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;
import com.jungly.gridpasswordview.GridPasswordView;

public class NewPayPasswordActivity extends BaseActivity {

	
	
	@XView(R.id.pay_new_password_new_pwd)
	private GridPasswordView mGridEditNewPwd;
	@XView(R.id.pay_new_password_confirm_pwd)
	private GridPasswordView mGridEditCofirmPwd;
	@XView(R.id.pay_new_password_complete)
	private TextView mButtonComplete;
	
	/**
	 * From AuthenticationActivity; null when reached from CheckOldPasswordActivity.
	 */
	private String verifyCode;
	/**
	 * From CheckOldPasswordActivity, already transformed there; null when reached from
	 * AuthenticationActivity.
	 */
	private String eOldPassword;
	
	@Override
	protected int getContentViewID() {
		return R.layout.pay_new_password;
	}

	@Override
	protected void initData() {
		getHeadTitle().setText(R.string.input_new_password);
		
		if (getIntent().getExtras() != null) {
			verifyCode = getIntent().getExtras().getString("verifyCode");
			eOldPassword = getIntent().getExtras().getString("ePassword");
		}
		
		isDialogLoadView = true;
	}

	@Override
	protected void bindEvent() {
		mButtonComplete.setOnClickListener(this);
		
		super.bindEvent();
	}
	
	@Override
	protected void loadData() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pay_new_password_complete:
				submitUpdatePassword();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	private void submitUpdatePassword() {
		String newPwd = mGridEditNewPwd.getPassWord();
		
		String confirmPwd = mGridEditCofirmPwd.getPassWord();
		
		// The confirmation's length is not checked separately, because it must equal the new
		// password, which is already known to be six characters.
		if( StringUtil.isEmpty( newPwd ) ){
			MyToast.show( this, R.string.input_new_pay_password);
		} else if( newPwd.length() != 6 ){
			MyToast.show( this, R.string.pay_password_length_error);
		} else if( StringUtil.isEmpty( confirmPwd ) ){
			MyToast.show( this, R.string.input_confirm_pay_password);
		} else if( !newPwd.equals(confirmPwd) ){
			MyToast.show( this, R.string.pay_password_not_same);
		} else {
			super.loadData();
			
			// Only the new password is transformed here; the old one arrived already transformed.
			String ePassword = A.eString(newPwd);
			
			RemoteClient.getInstance()
				.getMemberService().resetPayPwdByVerify( eOldPassword, 
						ePassword, verifyCode, getToken(), getUniqueDeviceId(), httpCallback );
		}
	}
	
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		
		switch( what ){
		case 0:
			@SuppressWarnings("unchecked")
			DataResult<Boolean> result = ( DataResult<Boolean> )obj;
			// The server's message is shown before the base handling runs and the screen closes.
			MyToast.show( this, result.getMessage() );
			super.httpCallBack(what, obj, data);
			finish();
			break;
		default:
			super.httpCallBack(what, obj, data);
			break;
		}
	}
}
