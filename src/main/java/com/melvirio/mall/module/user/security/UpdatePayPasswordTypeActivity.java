/*
 * Menu screen for changing the pay password that offers two routes: proving the old password, or
 * verifying by phone. Each route is opened through ActivityUtil.startActivityByCheckLogin, and the
 * screen makes no remote request of its own.
 */
package com.melvirio.mall.module.user.security;

import android.view.View;
import android.widget.FrameLayout;

import com.melvirio.mall.R;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.xquick.XView;

public class UpdatePayPasswordTypeActivity extends BaseActivity {

    @XView(R.id.user_update_pay_type_old_password)
    private FrameLayout mLayoutOldPassword;

    @XView(R.id.user_update_pay_type_phone)
    private FrameLayout mLayoutPhone;

    @Override
    protected int getContentViewID() {
        return R.layout.user_update_pay_password_type;
    }

    @Override
    protected void initView() {
        this.getHeadTitle().setText(R.string.update_pay_password);
    }

    @Override
    protected boolean isShowLoad() {
        // Answers the base class's isShowLoad hook with false; this screen loads nothing from the
        // server.
        return false;
    }

    @Override
    protected void bindEvent() {
        this.mLayoutOldPassword.setOnClickListener(this);
        this.mLayoutPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_update_pay_type_old_password:
                // Both routes use the login-checking start variant, and the layout that was tapped
                // alone decides which screen follows.
                ActivityUtil.startActivityByCheckLogin(this,
                    CheckOldPasswordActivity.class);
                break;
            case R.id.user_update_pay_type_phone:
                ActivityUtil.startActivityByCheckLogin(this,
                    AuthenticationActivity.class);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

}
