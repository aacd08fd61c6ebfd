/*
 * Second step of changing the mobile number: the user types a new number, asks for a code sent to
 * it, then submits number and code together. getCheckCode validates the number before calling
 * getNewMobileCode; a type 0 reply locks the number field and the code button for a 60 second
 * countdown. submitUpdate repeats the number checks, requires the countdown to be running and the
 * code to be non-empty, then calls verifyNewMobile with submitHandler. On success the returned
 * UserInfo is stored through LoginManager and the app goes to the main screen's user tab.
 */
package com.melvirio.mall.module.login;

import android.annotation.SuppressLint;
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
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.proxy.ResultType;
import com.melvirio.mall.util.MainAction;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

public class UpdateSubmitActivity extends BaseActivity{
	@XView(R.id.login_update_new_mobile)
	private EditText mLoginNewPhone;
	@XView(R.id.login_update_input_new_code)
	private EditText mVerifyNewCode;
	@XView(R.id.login_update_submit)
	private Button mUpdateSubmit;
	@XView(R.id.login_update_get_new_code)
	private TextView mGetCodeButton;
	/**
	 * Suffix text read in initView and shown after the seconds left on each tick.
	 */
	private String getCodeName;
	/**
	 * Null until a code request succeeds; onDestroy checks it before cancelling.
	 */
	private TimerCode getCodeTimer = null;

	@Override
	protected int getContentViewID() {
		return R.layout.login_update_submit;
	}

	@Override
	protected void initView() {
		registerSmsContentObserver();
		getCodeName = getResources().getString(R.string.re_get_code);
		getHeadTitle().setText(R.string.submit);
	}

	@Override
	protected void bindEvent() {
		mUpdateSubmit.setOnClickListener(this);
		mGetCodeButton.setOnClickListener(this);
	}

	@Override
	protected void readSmsCode(String verifyCode) {
		mVerifyNewCode.setText(verifyCode);
	}

	@Override
	protected void loadData() {
		// Only sets the dialog flag; requests start where super.loadData() is called explicitly.
		isDialogLoadView = true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_update_submit:
			submitUpdate();
			break;
		case R.id.login_update_get_new_code:
			getCheckCode();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	private void getCheckCode(){
		 // Empty input is checked first so the mobile-format check only sees non-empty text.
		 if(StringUtil.isEmpty(mLoginNewPhone.getText().toString())){
			 MyToast.show(this, R.string.login_name_empty);
		 }else if(!StringUtil.isMobilePhone(mLoginNewPhone.getText().toString())){
			 MyToast.show(this, R.string.login_name_error);
		 }else{
				super.loadData();
				RemoteClient.getInstance()
				.getMemberService().
				getNewMobileCode(mLoginNewPhone.getText().toString(),getToken(), getUniqueDeviceId(), httpCallback);
			}
	 }
	
	protected void httpCallBack(int type, Object msg, Bundle data) {
		switch (type) {
		case 0:
			// Starts the countdown and then still hands the success reply to the base class.
			getCodeResult(msg);
			super.httpCallBack(type, msg, data);
			break;
		case 2:
			// A type 2 reply is reported to the base class as ResultType.HTTP_EXCEPTION.
			super.httpCallBack(ResultType.HTTP_EXCEPTION, msg, data);
			break;
		default:
			super.httpCallBack(type, msg, data);
			break;
		}
	}
	
	private void getCodeResult(Object msg) {
		 mGetCodeButton.setEnabled(false);
		 // Locking the number keeps the submitted number equal to the one the code was sent to;
		 // onFinish unlocks it.
		 mLoginNewPhone.setEnabled(false);
	     mGetCodeButton.setBackgroundResource(R.drawable.corners_right_grey);
	     getCodeTimer = new TimerCode(60 * 1000, 1000);
	     getCodeTimer.start();
	}
	
	/**
	 *提交修改
	 */
	protected void submitUpdate(){
		// Checks run in order: number present, number valid, countdown running (button disabled),
		// code present; the first failing one shows its toast and nothing is sent.
		if (StringUtil.isEmpty(mLoginNewPhone.getText().toString())) {
			MyToast.show(this, R.string.login_name_empty);
		} else if (!StringUtil.isMobilePhone(mLoginNewPhone.getText()
				.toString())) {
			MyToast.show(this, R.string.login_name_error);
		} else if(mGetCodeButton.isEnabled()){
			MyToast.show(this, R.string.get_check_code_msg);
		} else if (StringUtil.isEmpty(mVerifyNewCode.getText()
				.toString())) {
			MyToast.show(this, R.string.input_code);
		} else{
			super.loadData();
			RemoteClient.getInstance()
					.getMemberService()
					.verifyNewMobile(
							mLoginNewPhone.getText().toString()
									.trim(),
							mVerifyNewCode.getText().toString()
									.trim(), getToken(),
							getUniqueDeviceId(), submitHandler);
		}
	}
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On what 0 msg.obj is cast to DataResult<UserInfo>; its message is shown and its data
			// passed to loginSuccess before leaving for the user tab.
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				DataResult<UserInfo> result = (DataResult<UserInfo>) msg.obj;
				MyToast.show(UpdateSubmitActivity.this, result.getMessage());
				LoginManager.from(UpdateSubmitActivity.this)
						.loginSuccess(UpdateSubmitActivity.this, result.getData());
				enterMain(MainAction.USER);
				break;
			}
			// Runs after the switch for every reply, including the success case already handled
			// above.
			UpdateSubmitActivity.super.httpCallBack(msg.what, msg.obj, msg.getData());
		}
	};

	@Override
	public void onDestroy() {
		// The countdown touches this screen's views, so it ends with the screen.
		if (getCodeTimer != null) {
			getCodeTimer.cancel();
		}
		super.onDestroy();
	}

	private class TimerCode extends CountDownTimer {
		public TimerCode(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division: 9 800 ms left shows "9s" followed by getCodeName.
			@SuppressLint("DefaultLocale") String text = String.format("%ds%s", millisUntilFinished / 1000,
					getCodeName);
			mGetCodeButton.setText(text);
		}

		@Override
		public void onFinish() {
			mGetCodeButton.setText(R.string.get_check_code);
			mGetCodeButton.setBackgroundResource(R.drawable.corners_right_green);
			mGetCodeButton.setEnabled(true);
			// Unlocks the number so a different one can be entered before the next request.
			mLoginNewPhone.setEnabled(true);
		}
	}
}
