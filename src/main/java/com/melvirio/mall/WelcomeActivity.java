/*
 * Splash screen that waits for storage and fine-location permissions, then after 3000 ms opens
 * MainActivity with a fade and finishes itself.
 */
package com.melvirio.mall;

import android.Manifest;
import android.os.Handler;
import android.view.KeyEvent;

import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.util.ActivityUtil;

public class WelcomeActivity extends BaseActivity {
	@Override
	protected int getContentViewID() {
		return R.layout.activity_welcome;
	}

	@Override
	protected boolean isShowHead() {
		return false;
	}

	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	protected void loadData() {
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION};
		// If the permissions are not yet granted, the delayed start comes from
		// onPermissionsResult, which schedules it whether or not they were granted.
		if(checkPermission(permissions)){
			Handler handler = new Handler();
			handler.postDelayed(new StartMainHandler(), 3000);
		}

	}

	@Override
	protected void onPermissionsResult(boolean result) {
		Handler handler = new Handler();
		handler.postDelayed(new StartMainHandler(), 3000);
	}

	private void startMainActivity() {
		ActivityUtil.startActivityByFade(this, MainActivity.class);
		finish();
	}

	class StartMainHandler implements Runnable {

		@Override
		public void run() {
			startMainActivity();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the splash cannot be left before MainActivity starts.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
