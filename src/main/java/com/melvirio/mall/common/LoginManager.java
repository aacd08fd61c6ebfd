/*
 * Tracks login state in a singleton: the token, the current user and a logged-in flag, with the
 * token saved through SharedPreferencesUtil. initialize() loads only the token, so isLogin() stays
 * false until autoLogin() succeeds or loginSuccess() is called. Gated navigation goes through
 * startActivityByCheck and showLogin, which remember the target activity and bundle and open
 * LoginActivity. loginSuccess() then forwards to that target. Each state change passes through
 * setLoginInfo, which notifies the observers registered on CHANGED.
 */
package com.melvirio.mall.common;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.module.login.LoginActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.LogUtil;
import com.melvirio.mall.util.StringUtil;

public class LoginManager {

    private static LoginManager loginManager;
    public static final Uri CHANGED = Uri.parse("content://com.melvirio.mall/loginStatus");
    private Context mContext;

    private UserInfo mCurrent;
    private String mToken;

    private boolean mIsLogin = false;

    /**
     * The screen to open after login succeeds. showLogin sets it and loginSuccess clears it.
     */
    private Class<?> toActivity = null;
    private Bundle toBundle = null;

    /**
     * Stops LoginActivity from being opened twice. This class clears it only through
     * setShowLoginView, so whatever hosts the login screen has to reset it.
     */
    private boolean isShowLoginView;

    public static LoginManager from(Context context){
        if(loginManager == null) {
            loginManager = new LoginManager(context);
        }

        return loginManager;
    }

    private LoginManager(Context context){

        mContext = context;
    }

    public boolean isShowLoginView() { return isShowLoginView; }
    public void setShowLoginView(boolean showLoginView) { this.isShowLoginView = showLoginView; }

    public String getToken(){ return mToken; }
    public UserInfo getCurrent() { return mCurrent; }
    public boolean isLogin(){ return mIsLogin; }

    public void initialize(){

        // 启动时只读取保存在本地的token
        mToken = SharedPreferencesUtil.readString(mContext, "token");
    }

    /**
     * The token is written on logout too, so logging out replaces the saved token with an empty
     * string. Observers are notified only after all three fields are updated.
     */
    private void setLoginInfo(boolean isLogin, String token, UserInfo user){
        mIsLogin = isLogin;
        mToken = token;
        mCurrent = user;

        SharedPreferencesUtil.writeString(mContext, "token", token);

        mContext.getContentResolver().notifyChange(CHANGED, null);
    }

    // 自动登录接口
    public void autoLogin(final Activity acitivity){

        // Without a saved token there is nothing to send, so no request is made.
        if (StringUtil.isEmpty(mToken)){

            LogUtil.e(" login data not initialize auto login error!!!!");
            return;
        }

        String deviceId = MallApplication.getApplication(acitivity).getUniqueDeviceId();

        // A no-argument Handler binds to the calling thread's Looper, so the result is handled on
        // that thread, and the thread must have a Looper.
        RemoteClient.getInstance().getMemberService().autoLogin(mToken, deviceId, new Handler(){
            @Override
            public void handleMessage(Message msg){


                switch (msg.what){

                    // What 0 is treated as success. Any other code leaves the login state
                    // unchanged.
                    case 0:

                        DataResult<UserInfo> result = (DataResult<UserInfo>) msg.obj;

                        // The token in the response replaces the saved one.
                        setLoginInfo(true,result.getData().getUserToken(),result.getData());
                        break;

                    default: break;

                }

                super.handleMessage(msg);
            }
        });
    }

    public void showLogin(Activity context, Class<?> toActivity, Bundle toBundle){

        // Asking to log in while already logged in first logs the user out, which notifies
        // observers.
        if(isLogin()) {
            logout();
        }

        // The target is updated even when the login view is already showing, so the latest request
        // wins.
        this.toActivity = toActivity;
        this.toBundle = toBundle;

        if(isShowLoginView)  {
            return;
        }

        isShowLoginView = true;

        ActivityUtil.startActivityByFade(context, LoginActivity.class);
    }

    public void showLogin(Activity context){

        showLogin(context, null, null);
    }

    public void startActivityByCheck(Activity context, Class<?> to, Bundle bundle){
            if(!mIsLogin) {
                showLogin(context, to, bundle);
            }
            else {
                ActivityUtil.startActivity(context, to, bundle);
            }
    }

    public void loginSuccess(Activity context, UserInfo user) {

        if(toActivity != null) {
            ActivityUtil.startActivity(context, toActivity, toBundle);
        }

        // The login activity finishes and the target is cleared before the state changes, so
        // observers see the logged-in state only after navigation has started.
        context.finish();
        toActivity = null;
        toBundle = null;

        setLoginInfo(true, user.getUserToken(), user);
    }

    //退出登录
    public void logout(){

        // The empty token is saved, so on the next launch autoLogin() returns early.
        setLoginInfo(false, "", null);
    }

    public LoginContentObserver registerObserver(Handler handler){

        LoginContentObserver observer = new LoginContentObserver(handler);

        mContext.getContentResolver().registerContentObserver(CHANGED,true,observer);
        return observer;
    }

    public void unregisterObserver(ContentObserver observer){

        if (null != observer){
            mContext.getContentResolver().unregisterContentObserver(observer);
        }
    }

    public class LoginContentObserver extends ContentObserver{


        private Handler mHandler = null;

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public LoginContentObserver(Handler handler) {
            super(handler);
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(1);
                msg.obj = selfChange;
                mHandler.sendMessage(msg);
            }

        }
    }
}
