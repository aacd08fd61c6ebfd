/*
 * Runs a phone-number and SMS-code login screen. Get-code validates the number, sends a code
 * request and immediately starts a 60-second countdown that locks the button and the phone field
 * until it ends. Submit needs a valid number, a running countdown (the get-code button disabled)
 * and a non-empty code, then sends the login, whose reply loginHandler hands to LoginManager on
 * success. A code read from an incoming SMS is written into the code field.
 */
package com.melvirio.mall.module.login;

import android.Manifest;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    @XView(R.id.login_input_login_id)
    private EditText mLoginPhone = null;
    @XView(R.id.login_input_code)
    private EditText mLoginCode = null;
    @XView(R.id.login_get_code)
    private TextView mGetCodeButton = null;
    @XView(R.id.login_submit)
    private TextView mLoginButton = null;

    /**
     * Suffix appended to the remaining seconds on the get-code button while the countdown runs.
     */
    private String getCodeName;
    private LoginManager loginManager;

    /**
     * Null until the first code request; each request replaces it with a new countdown.
     */
    private TimerCode getCodeTimer = null;


    @Override
    protected int getContentViewID() {
        return R.layout.login;
    }

    @Override
    protected void bindEvent() {
        mLoginButton.setOnClickListener(this);
        mGetCodeButton.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        loginManager = LoginManager.from(this);
        super.isDialogLoadView = true;
        // Paired with unregisterSmsContentObserver in onDestroy.
        registerSmsContentObserver();

        getCodeName = getResources().getString(R.string.re_get_code);

        getHeadTitle().setText(R.string.login);

        mLoginPhone.setSelected(true);
    }

    @Override
    protected void loadData() {
        // 获取读短信权限
        checkPermission(new String[]{Manifest.permission.READ_SMS});
    }

    @Override
    protected void readSmsCode(String code) {
        mLoginCode.setText(code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_get_code:
                getCheckCode();
                break;
            case R.id.login_submit:
                checkLogin();
                break;
            default:
                super.onClick(v);
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Clears LoginManager's flag that the login screen is showing.
        if (loginManager.isShowLoginView()) {
            loginManager.setShowLoginView(false);
        }
        unregisterSmsContentObserver();
        // The countdown touches this screen's views, so it ends with the screen.
        if (getCodeTimer != null) {
            getCodeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The empty check runs before the format check, so an empty field shows only the input prompt.
     */
    private void getCheckCode() {
        if (StringUtil.isEmpty(mLoginPhone.getText().toString())) {
            MyToast.show(this, R.string.input_mobile_phone);
        } else {
            if (!StringUtil.isMobilePhone(mLoginPhone.getText().toString())) {
                MyToast.show(this, R.string.input_moblle_error);
            } else {
                // No handler is passed for this request, and the countdown starts right away
                // without waiting for a reply.
                RemoteClient.getInstance().getMemberService().getSmsCode(mLoginPhone.getText().toString().trim(), getUniqueDeviceId(), null);
                getCodeResult(null);
            }
        }
    }

    /**
     * A what of 0 starts a countdown through getCodeResult; every reply is then passed on to the
     * base class.
     */
    @Override
    protected void httpCallBack(int what, Object obj, Bundle data) {
        switch (what) {
            case 0:
                getCodeResult(obj);
                break;

            default:
                break;
        }
        super.httpCallBack(what, obj, data);
    }

    /**
     * obj is unused; the countdown runs 60 000 ms with a tick every 1000 ms.
     */
    private void getCodeResult(Object obj) {
        mGetCodeButton.setEnabled(false);
        mLoginPhone.setEnabled(false);
        getCodeTimer = new TimerCode(60000, 1000);
        getCodeTimer.start();
    }

    /**
     * A what of 0 carries the logged-in user; every reply then goes through the base class's
     * httpCallBack.
     */
    private Handler loginHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    DataResult<UserInfo> loginResult = (DataResult<UserInfo>) msg.obj;
                    LoginManager.from(LoginActivity.this).loginSuccess(LoginActivity.this, loginResult.getData());
                    break;

                default:
                    break;
            }
            LoginActivity.super.httpCallBack(msg.what, msg.obj, msg.getData());
        }
    };

    private void checkLogin() {

        // An enabled get-code button means no code was requested or the 60 seconds ran out, so
        // after an expired countdown the user must request a new code before logging in.
        if (StringUtil.isEmpty(mLoginPhone.getText().toString())) {
            MyToast.show(this, R.string.input_mobile_phone);
        } else {
            if (!StringUtil.isMobilePhone(mLoginPhone.getText().toString())) {
                MyToast.show(this, R.string.input_moblle_error);
            } else {
                if (mGetCodeButton.isEnabled()) {
                    MyToast.show(this, R.string.get_check_code_msg);
                } else {
                    if (StringUtil.isEmpty(mLoginCode.getText().toString())) {
                        MyToast.show(this, R.string.input_code);
                    } else {
                        // Calls the base loadData, not this class's override, so the READ_SMS
                        // permission check is not repeated.
                        super.loadData();
                        RemoteClient.getInstance()
                                .getMemberService()
                                .login(mLoginPhone.getText().toString().trim(),
                                        mLoginCode.getText().toString().trim(),
                                        getUniqueDeviceId(),
                                        loginHandler);
                    }
                }
            }
        }
    }

    /**
     * Countdown that shows the remaining seconds on the get-code button and unlocks the inputs
     * when it ends.
     */
    private class TimerCode extends CountDownTimer {

        public TimerCode(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, e.g. 59 400 ms left shows "59s" followed by
            // getCodeName.
            String text = String.format("%ds%s", millisUntilFinished / 1000, getCodeName);
            mGetCodeButton.setText(text);
        }

        @Override
        public void onFinish() {
            // Restores the original label and unlocks both the button and the phone field, which
            // also makes checkLogin ask for a new code again.
            mGetCodeButton.setText(R.string.get_check_code);
            mGetCodeButton.setEnabled(true);
            mLoginPhone.setEnabled(true);
        }
    }
}
