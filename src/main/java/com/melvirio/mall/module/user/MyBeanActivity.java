/*
 * Shows the user's bean count on a titled screen. It fetches user-center info from the member
 * service each time the activity resumes, so the figure is refreshed on every return to this
 * screen, and the reply arrives in httpCallBack.
 */
package com.melvirio.mall.module.user;

import android.os.Bundle;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.UserCenterInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.xquick.XView;

public class MyBeanActivity extends BaseActivity {

	@XView(R.id.user_bean_number)
	private TextView mTextBean;

	@Override
	protected int getContentViewID() {
		return R.layout.user_bean;
	}

	@Override
	protected void initView() {
		getHeadTitle().setText(R.string.guo_dou);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onResume() {
		RemoteClient
				.getInstance()
				.getMemberService()
				.getUserCenterInfo(getToken(), getUniqueDeviceId(), httpCallback);
		super.onResume();
	}

	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		// Only result code 0 is handled here; any other code does nothing in this override.
		switch (what) {
		case 0:
			@SuppressWarnings("unchecked")
			DataResult<UserCenterInfo> result = (DataResult<UserCenterInfo>) obj;
			showResult(result.getData());
			break;
		}
	};

	private void showResult(UserCenterInfo data) {
		mTextBean.setText(data.getBean() + "");
	}

}
