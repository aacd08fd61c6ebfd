/*
 * Drives the first step of changing the phone number: it shows the current number masked, asks the
 * server to send a code to it, and checks the code the user types or the SMS fills in. A
 * successful code request disables the get-code button and starts a 60-second TimerCode that
 * relabels the button each second and re-enables it at the end. The next-step check treats a
 * disabled get-code button as proof that a code was sent. It then verifies the code through
 * checkOldHandler, which opens UpdateSubmitActivity on success. The timer is the only state kept
 * between requests, and onDestroy cancels it.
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
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

/**
 * <pre>
 * 说明：账户安全->更换手机号->原手机验证码界面
 * </pre>
 */
public class UpdateActivity extends BaseActivity {

    @XView(R.id.login_update_login_tel)
    private EditText mLoginPhone;

    @XView(R.id.login_update_input_code)
    private EditText mVerifyCode;

    @XView(R.id.login_update_get_code)
    private TextView mGetCodeButton;

    @XView(R.id.login_update_next_step)
    private TextView mNextStepButton;

    /**
     * Localized suffix, read once in initView and appended to each countdown label.
     */
    private String getCodeName;

    /**
     * Null until the first successful code request; each later success replaces it with a new
     * timer.
     */
    private TimerCode getCodeTimer = null;

    @Override
    protected int getContentViewID() {
        return R.layout.login_update;
    }

    @Override
    protected void bindEvent() {
        /* 下一步 */
        this.mNextStepButton.setOnClickListener(this);

        /* 获取验证码 */
        this.mGetCodeButton.setOnClickListener(this);

    }

    @Override
    protected void initView() {
        registerSmsContentObserver(); // 接收验证短信,自动设置验证码,无需手动输入

        this.getCodeName = this.getResources().getString(R.string.re_get_code);

        getHeadTitle().setText(R.string.modify);

        UserInfo user = LoginManager.from(this).getCurrent();
        // With no logged-in user there is no number to verify, so the screen closes before the
        // phone field is touched.
        if (user == null) { // 用户信息为空
            MyToast.show(this, R.string.request_data_failure);
            this.finish();
            return;
        }
        String mobilePhone = user.getUserMobile();
        if (!StringUtil.isEmpty(mobilePhone)) {
            // Left blank when no number is stored; the field only displays the masked text and is
            // never read back in this class.
            this.mLoginPhone.setText(StringUtil.getCrypticPhone(mobilePhone));
        }
    }

    @Override
    protected void readSmsCode(String code) {
        this.mVerifyCode.setText(code);
    }

    @Override
    protected void loadData() {
        // Only sets the flag; the click handlers start each request with super.loadData().
        isDialogLoadView = true; // 重写为显示ProgressDialog
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_update_get_code: // 获取验证码
                getCheckCode();
                break;
            case R.id.login_update_next_step:
                checkAndNextStep();
                break;
            default:
                super.onClick(v);
        }
    }

    private void getCheckCode() {
        // The countdown starts when the reply reports success.
        super.loadData();
        // Only the session token and device id are sent, so the server chooses the number; the
        // reply arrives in httpCallBack.
        RemoteClient.getInstance().getMemberService()
            .resetMobile(getToken(), getUniqueDeviceId(), this.httpCallback);
    }

    @Override
    protected void httpCallBack(int what, Object obj, Bundle data) {
        // Runs before the dispatch on every reply, so the progress indicator also ends on
        // failures.
        super.loadComplete();
        switch (what) {
            case 0:
                // A what of 0 means the code was sent; any other value goes to the base handler
                // and leaves the button enabled.
                this.getCodeResult(obj);
                break;
            default:
                super.httpCallBack(what, obj, data);
        }
    }

    private void getCodeResult(Object obj) {
        // This disabled state is what checkAndNextStep later reads as "code sent".
        this.mGetCodeButton.setEnabled(false);

        this.getCodeTimer = new TimerCode(60000, 1000);
        this.getCodeTimer.start();
    }

    protected void checkAndNextStep() {
        // Once the countdown ends the button is enabled again, so the user has to request a fresh
        // code before going on.
        if (this.mGetCodeButton.isEnabled()) {
            MyToast.show(this, R.string.get_check_code_msg);
        } else if (StringUtil.isEmpty(this.mVerifyCode.getText().toString())) {
            MyToast.show(this, R.string.input_code);
        } else {
            super.loadData();
            RemoteClient
                .getInstance()
                .getMemberService()
                .verifyOldCode(this.mVerifyCode.getText().toString().trim(),
                    getToken(), getUniqueDeviceId(), this.checkOldHandler);
        }
    }

    private Handler checkOldHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            UpdateActivity.this.loadComplete();
            switch (msg.what) {
                case 0:
                    // Success opens the new-number screen; this screen is not finished here.
                    ActivityUtil.startActivity(UpdateActivity.this,
                        UpdateSubmitActivity.class);
                    break;
                default:
                    // Calls BaseActivity's handler directly and skips this class's override, which
                    // would run loadComplete a second time.
                    UpdateActivity.super.httpCallBack(msg.what, msg.obj,
                        msg.getData()); // 调用处理异常信息的方法
            }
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
            // Integer division drops the fraction: 42500 ms left gives "42s" followed by
            // getCodeName.
            String str = String.format("%ds%s", millisUntilFinished / 1000,
                getCodeName);
            UpdateActivity.this.mGetCodeButton.setText(str);
        }

        @Override
        public void onFinish() {
            // Re-enabling the button also makes checkAndNextStep refuse to go on until a new code
            // is requested.
            UpdateActivity.this.mGetCodeButton.setText(R.string.get_check_code);
            UpdateActivity.this.mGetCodeButton.setEnabled(true);
        }

    }
}
