/*
 * First step of changing the account's mobile number: it shows the signed-in user's current mobile
 * and asks the server to text a code to it. A code request goes through getCheckCode, and a type 0
 * reply in httpCallBack starts a 60 second countdown that keeps the code button disabled.
 * checkAndNextStep reads that disabled button as proof a code was sent, then sends the typed code
 * to verifyOldCode. checkOldHandler opens UpdateSubmitActivity on type 0 and passes every other
 * reply to the base class.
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
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

/**
 * 修改,修改号码首页,向老号码发送验证码
 */
public class UpdateActivity extends BaseActivity {

    @XView(R.id.login_update_login_tel)
    private EditText mLoginPhone;
    @XView(R.id.login_update_input_code)
    private EditText mVerifyCode;
    @XView(R.id.login_update_next_step)
    private Button mNextStepButton;
    @XView(R.id.login_update_get_code)
    private TextView mGetCodeButton;
    /**
     * Suffix text read from resources in initView and appended to the remaining seconds on each
     * countdown tick.
     */
    private String getCodeName;
    /**
     * Stays null until the first successful code request, which is why onDestroy checks it before
     * cancelling.
     */
    private TimerCode getCodeTimer = null;

    @Override
    protected int getContentViewID() {
        return R.layout.login_update;
    }

    @Override
    protected void bindEvent() {
        mNextStepButton.setOnClickListener(this);
        mGetCodeButton.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Lets an incoming SMS code reach readSmsCode, which puts it into the code field.
        registerSmsContentObserver();
        getCodeName = getResources().getString(R.string.re_get_code);
        getHeadTitle().setText(R.string.modify);
        mLoginPhone.setText(LoginManager.from(this).getCurrent().getUserMobile());
    }

    @Override
    protected void readSmsCode(String verifyCode) {
        mVerifyCode.setText(verifyCode);
    }

    /**
     * Only sets the dialog flag; a request starts only where super.loadData() is called
     * explicitly, in getCheckCode and checkAndNextStep.
     */
    @Override
    protected void loadData() {
        isDialogLoadView = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_update_next_step:
                checkAndNextStep();
                break;
            case R.id.login_update_get_code:
                getCheckCode();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * The countdown starts when the reply reports success; a failure is shown by the base handler.
     */
    private void getCheckCode() {
        super.loadData();
        RemoteClient.getInstance()
                .getMemberService()
                .resetMobile(getToken(), getUniqueDeviceId(), httpCallback);
    }

    protected void httpCallBack(int type, Object msg, Bundle data) {
        // Runs before the switch so the loading state ends whatever type the reply has.
        super.loadComplete();
        // Type 0 starts the countdown; every other type goes to the base handler.
        switch (type) {
            case 0:
                getCodeResult(msg);
                break;
            default:
                super.httpCallBack(type, msg, data);
                break;
        }
    }

    /**
     * The disabled state set here is the flag checkAndNextStep tests, so the order
     * disable-then-start matters only for the view; the timer runs 60 000 ms in 1 000 ms ticks.
     */
    private void getCodeResult(Object msg) {
        mGetCodeButton.setEnabled(false);
        mGetCodeButton.setBackgroundResource(R.drawable.corners_right_grey);
        getCodeTimer = new TimerCode(60 * 1000, 1000);
        getCodeTimer.start();
    }

    @Override
    public void onDestroy() {
        // The countdown touches this screen's views, so it ends with the screen.
        if (getCodeTimer != null) {
            getCodeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 获取手机验证码倒计时
     */
    @SuppressLint("DefaultLocale")
    private class TimerCode extends CountDownTimer {
        public TimerCode(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 42 500 ms left shows "42s" followed by
            // getCodeName.
            String text = String.format("%ds%s", millisUntilFinished / 1000, getCodeName);
            mGetCodeButton.setText(text);
        }

        @Override
        public void onFinish() {
            // Re-enabling the button means checkAndNextStep will again demand a new code until the
            // next request succeeds.
            mGetCodeButton.setText(R.string.get_check_code);
            mGetCodeButton.setBackgroundResource(R.drawable.corners_right_green);
            mGetCodeButton.setEnabled(true);
        }
    }

    /**
     * An enabled button means no countdown is running, either because no code was requested or
     * because 60 seconds have passed; only then is the empty-code check reached.
     */
    protected void checkAndNextStep() {
        if (mGetCodeButton.isEnabled()) {
            MyToast.show(this, R.string.get_check_code_msg);
        } else if (StringUtil.isEmpty(mVerifyCode.getText().toString())) {
            MyToast.show(this, R.string.input_code);
        } else {
            super.loadData();
            // The trimmed code is sent together with the session token and device id; the reply
            // goes to checkOldHandler, not httpCallBack.
            RemoteClient.getInstance()
                    .getMemberService()
                    .verifyOldCode(mVerifyCode.getText().toString().trim(),
                            getToken(), getUniqueDeviceId(),
                            checkOldHandler);
        }
    }

    /**
     * On what 0 it opens the screen that takes the new number.
     */
    private Handler checkOldHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadComplete();
            switch (msg.what) {
                case 0:
                    ActivityUtil.startActivity(UpdateActivity.this, UpdateSubmitActivity.class);
                    break;
                default:
                    // Calls the base version directly, skipping this class's override so
                    // loadComplete is not run twice for one reply.
                    UpdateActivity.super.httpCallBack(msg.what, msg.obj, msg.getData());
                    break;
            }
        }
    };
}
