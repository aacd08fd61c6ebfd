/*
 * Second step of changing the phone number: the user types a new number, requests a code for it,
 * and submits the number and code together. A successful code request locks both the number field
 * and the get-code button for a 60-second TimerCode countdown, so the submitted number stays the
 * one the code was sent to while the countdown runs. Submission is checked in order: number
 * present, number well formed, code requested, code present. Only then is verifyNewMobile called,
 * and submitHandler logs the user in with the returned UserInfo and opens the main user screen.
 * Replies to code requests go through httpCallBack, which also passes them on to the base handler.
 */
package com.melvirio.mall.module.user.security;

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
import com.melvirio.mall.proxy.ResultType;
import com.melvirio.mall.util.MainAction;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

/**
 * <pre>
 * 说明：账户安全->更换手机号->新手机验证码界面
 * </pre>
 */
public class UpdateSubmitActivity extends BaseActivity {
    @XView(R.id.login_update_new_mobile)
    private EditText mLoginNewPhone;

    @XView(R.id.login_update_input_new_code)
    private EditText mVerifyNewCode;

    @XView(R.id.login_update_get_new_code)
    private TextView mGetCodeButton;

    /**
     * Localized suffix for the countdown labels, read once in initView.
     */
    private String getCodeName;

    /**
     * Set on each successful code request and cancelled in onDestroy.
     */
    private TimerCode getCodeTimer = null;

    @XView(R.id.login_update_submit)
    private TextView mUpdateSubmit;

    @Override
    protected int getContentViewID() {
        return R.layout.login_update_submit;
    }

    @Override
    protected void initView() {
        this.registerSmsContentObserver(); // 接收验证短信,自动设置验证码,无需手动输入

        this.getCodeName = this.getResources().getString(R.string.re_get_code);

        getHeadTitle().setText(R.string.submit);
    }

    @Override
    protected void bindEvent() {
        /* 提交更改 */
        this.mUpdateSubmit.setOnClickListener(this);

        /* 获取验证码 */
        this.mGetCodeButton.setOnClickListener(this);

    }

    @Override
    protected void readSmsCode(String code) {
        this.mVerifyNewCode.setText(code);
    }

    @Override
    protected void loadData() {
        isDialogLoadView = true; // 重写为显示ProgressDialog
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_update_get_new_code: // 获取验证码
                getCheckCode();
                break;
            case R.id.login_update_submit:
                submitUpdate();
                break;
            default:
                super.onClick(v);
        }
    }

    private void getCheckCode() {
        // The number is checked before any request; submitUpdate repeats the same two checks
        // because the field can be edited again once the countdown ends.
        if (StringUtil.isEmpty(this.mLoginNewPhone.getText().toString())) {
            MyToast.show(this, R.string.login_name_empty);
        }
        else if (!StringUtil
            .isMobilePhone(this.mLoginNewPhone.getText().toString())) {
            MyToast.show(this, R.string.login_name_error);
        }
        else {
            super.loadData();
            RemoteClient
                .getInstance()
                .getMemberService()
                .getNewMobileCode(this.mLoginNewPhone.getText().toString(),
                    getToken(), getUniqueDeviceId(), this.httpCallback);
        }
    }

    @Override
    protected void httpCallBack(int what, Object obj, Bundle data) {
        switch (what) {
            // Success starts the countdown and falls through to default, so the base handler also
            // receives what 0.
            case 0:
                this.getCodeResult(obj);
                // 继续交给父类处理
            default:
                super.httpCallBack(what, obj, data);
                break;
            // A what of 2 is passed on as ResultType.HTTP_EXCEPTION; the order of the cases does
            // not affect matching, only the fall-through from case 0.
            case 2:
                super.httpCallBack(ResultType.HTTP_EXCEPTION, obj, data);
                break;
        }
    }

    private void getCodeResult(Object obj) {
        this.mGetCodeButton.setEnabled(false);
        // Locking the number keeps it paired with the code for as long as the countdown runs.
        this.mLoginNewPhone.setEnabled(false);

        // 倒计时
        this.getCodeTimer = new TimerCode(60000, 1000);
        this.getCodeTimer.start();
    }

    protected void submitUpdate() {
        if (StringUtil.isEmpty(this.mLoginNewPhone.getText().toString())) {
            MyToast.show(this, R.string.login_name_empty);
        }
        else if (!StringUtil
            .isMobilePhone(this.mLoginNewPhone.getText().toString())) {
            MyToast.show(this, R.string.login_name_error);
        }
        else if (this.mGetCodeButton.isEnabled()) {
            MyToast.show(this, R.string.get_check_code_msg);
        }
        else if (StringUtil.isEmpty(this.mVerifyNewCode.getText().toString())) {
            MyToast.show(this, R.string.input_code);
        }
        else {
            super.loadData();
            // The reply goes to submitHandler rather than httpCallBack, so a submission never
            // starts a countdown.
            RemoteClient
                .getInstance()
                .getMemberService()
                .verifyNewMobile(this.mLoginNewPhone.getText().toString().trim(),
                    this.mVerifyNewCode.getText().toString().trim(), getToken(),
                    getUniqueDeviceId(), this.submitHandler);
        }
    }

    /**
     * Handles the reply to verifyNewMobile. On what 0 the returned UserInfo becomes the current
     * login, then enterMain(MainAction.USER) runs and this screen finishes. The base handler runs after the
     * switch for every code, including 0.
     */
    private Handler submitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Unchecked cast; at what 0, msg.obj is expected to be a DataResult carrying
                    // the updated UserInfo.
                    DataResult<UserInfo> result = (DataResult<UserInfo>) msg.obj;
                    MyToast.show(UpdateSubmitActivity.this, result.getMessage());
                    // Storing the returned UserInfo makes the new number part of the current login
                    // before the main screen opens.
                    LoginManager.from(UpdateSubmitActivity.this).loginSuccess(
                        UpdateSubmitActivity.this, result.getData());

                    UpdateSubmitActivity.this.enterMain(MainAction.USER);
                    // The screen finishes right after enterMain, but the base handler call after
                    // the switch still runs.
                    UpdateSubmitActivity.this.finish();
                    break;
                }
            }
            UpdateSubmitActivity.super.httpCallBack(msg.what, msg.obj,
                msg.getData()); // 调用处理异常信息的方法
        };
    };

    @Override
    public void onDestroy() {
        // The countdown touches this screen's views, so it ends with the screen.
        if (this.getCodeTimer != null) {
            this.getCodeTimer.cancel();
        }
        super.onDestroy();
    }

    private class TimerCode extends CountDownTimer {

        public TimerCode(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 7900 ms left shows "7s" followed by
            // getCodeName.
            String str = String.format("%ds%s", millisUntilFinished / 1000,
                getCodeName);
            UpdateSubmitActivity.this.mGetCodeButton.setText(str);
        }

        @Override
        public void onFinish() {
            UpdateSubmitActivity.this.mGetCodeButton
                .setText(R.string.get_check_code);
            UpdateSubmitActivity.this.mGetCodeButton.setEnabled(true);
            // The number is unlocked too, so another number can be typed; submitUpdate then blocks
            // until a new code is requested.
            UpdateSubmitActivity.this.mLoginNewPhone.setEnabled(true);
        }

    }

}
