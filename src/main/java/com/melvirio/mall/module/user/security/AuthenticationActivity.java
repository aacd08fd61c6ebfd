/*
 * Checks the user by SMS code before a pay-password reset. The current user's full mobile number
 * is kept, while the field shows a masked form. Requesting a code disables the button for a
 * 60-second countdown once a reply arrives; "next step" is accepted only while that countdown runs
 * and a code is entered. Verification goes through checkOldHandler, which passes the code to
 * NewPayPasswordActivity.
 */
package com.melvirio.mall.module.user.security;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

public class AuthenticationActivity extends BaseActivity {

	@XView(R.id.auth_login_tel)
	private EditText mLoginPhone;
	@XView(R.id.auth_input_code)
	private EditText mVerifyCode;
	@XView(R.id.auth_get_code)
	private Button mGetCodeButton;
	@XView(R.id.auth_next_step)
	private TextView mNextStepButton;
	
	/**
	 * Suffix for the countdown label, read once in initView.
	 */
	private String getCodeName;
	
	/**
	 * Null until the first code reply; onDestroy cancels it.
	 */
	private TimerCode getCodeTimer = null;
	private String mobilePhone;
	
	@Override
	protected int getContentViewID() {
		return R.layout.authentication;
	}

	@Override
	protected void bindEvent() {
		mNextStepButton.setOnClickListener( this );
		mGetCodeButton.setOnClickListener( this );
	}

	@Override
	protected void initView() {
		registerSmsContentObserver();
		
		getCodeName = getResources().getString( R.string.re_get_code);
		
		getHeadTitle().setText( R.string.authentication );
		
		UserInfo current = LoginManager.from( this ).getCurrent();
		
		// Without a current user the screen closes at once, so mobilePhone is never set.
		if( current == null ){
			MyToast.show( this, R.string.request_data_failure);
			finish();
			return;
		}
		
		mobilePhone = LoginManager.from( this ).getCurrent().getUserMobile();
		
		mLoginPhone.setText( StringUtil.getCrypticPhone( mobilePhone ) );
	}
	
	@Override
	protected void readSmsCode(String code) {
		mVerifyCode.setText( code );
	}
	
	@Override
	protected void loadData() {
		// Requests nothing at startup; super.loadData() is instead called explicitly before each
		// request.
		isDialogLoadView = true;
	}
	
	@Override
	public void onClick(View v) {
		switch( v.getId() ){
			case R.id.auth_get_code:
				getCheckCode();
				break;
			case R.id.auth_next_step:
				checkAndNextStep();
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	
	private void getCheckCode() {
		// The countdown starts when the reply reports success; a failure is shown by the base
		// handler.
		super.loadData();
		RemoteClient.getInstance().getMemberService()
			.getResetPwdSms( mobilePhone, getToken(), getUniqueDeviceId(), httpCallback);
	}
	
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		// Runs for every reply, before dispatch.
		super.loadComplete();

		switch (what) {
		case 0:
			getCodeResult( obj );
			break;
		default:
			super.httpCallBack(what, obj, data);
		}
	}
	
	private void getCodeResult(Object obj){
		mGetCodeButton.setEnabled( false );
		// 60 * 1000 ms counted down in 1000 ms steps; the button stays disabled until onFinish.
		getCodeTimer = new TimerCode( 60 * 1000 , 1000);
		getCodeTimer.start();
	}
	
	protected void checkAndNextStep() {
		// Kept in a field so checkOldHandler can forward the exact code that was verified.
		verifyCode = mVerifyCode.getText().toString().trim();
		
		// An enabled button means no code was requested or its countdown has ended, so a code must
		// be submitted within the 60-second window.
		if( mGetCodeButton.isEnabled() ){
			MyToast.show( this, R.string.get_check_code_msg);
		} else if( StringUtil.isEmpty(verifyCode) ){
			MyToast.show( this, R.string.input_code);
		} else {
			
			super.loadData();
			
			RemoteClient.getInstance().getMemberService()
				.verifyCodeByResetPwd( mobilePhone, verifyCode, getToken(), getUniqueDeviceId(),checkOldHandler);
		}
		
	}
	
	private Handler checkOldHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			loadComplete();
			
			switch(msg.what)
			{
			case 0:
				Bundle bundle = new Bundle();
				
				bundle.putString( "verifyCode", verifyCode );
				
				bundle.putBoolean( "isAuth", true );
				
				ActivityUtil.startActivity( AuthenticationActivity.this, NewPayPasswordActivity.class, bundle );
				finish();
				break;
			default:
				// Calls the base handler directly, skipping this class's override so loadComplete
				// is not run a second time.
				AuthenticationActivity.super.httpCallBack( msg.what,msg.obj,msg.getData() );
				break;
			}
		}
		
		
	};

	private String verifyCode;
	
	@Override
	public void onDestroy() {
		// The countdown touches this screen's views, so it ends with the screen.
		if (getCodeTimer != null) {
			getCodeTimer.cancel();
		}
		super.onDestroy();
	}

	private class TimerCode extends CountDownTimer{
	
		public TimerCode(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 42000 ms left gives "42s" followed by getCodeName.
			String text = String.format("%ds%s", millisUntilFinished / 1000
					,getCodeName);
			
			mGetCodeButton.setText( text );
		}
		
		@Override
		public void onFinish() {
			// Restores the label and re-enables the button so a new code can be requested.
			mGetCodeButton.setText(R.string.get_check_code);
			mGetCodeButton.setEnabled( true );
		}

	}

}
