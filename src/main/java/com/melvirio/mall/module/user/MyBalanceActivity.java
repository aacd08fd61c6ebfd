/*
 * Shows the user's balance above a balance log fragment, with a recharge action in the header.
 * loadData places the log fragment once, while the amount is requested on every resume. Returning
 * from the recharge screen therefore fetches the balance again.
 */
package com.melvirio.mall.module.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.xquick.XView;

/**
 * 我的余额
 */
public class MyBalanceActivity extends BaseActivity {

	// 余额
	@XView(R.id.user_balance_number)
	private TextView mTextBalance;

	@Override
	protected int getContentViewID() {
		return R.layout.user_balance;
	}
	
	@Override
	protected void initView() {
		getHeadTitle().setText(R.string.my_balance);
		getHeadRightText().setText(R.string.recharge);
		getHeadRightText().setVisibility(View.VISIBLE);
		isDialogLoadView = true;
	}
	
	@Override
	protected void loadData() {
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		tran.replace(R.id.user_balance_layout, new MyBalanceLogFragment());
		tran.commit();
	}
	
	/**
	 * 充值余额
	 */
	@Override
	protected void onClickRight() {
		ActivityUtil.startActivity(this, RechargeActivity.class);
	}
	
	@Override
	protected void onResume() {
		// Calls BaseActivity's loadData rather than this class's own, which would replace the log
		// fragment again.
		super.loadData();
		RemoteClient.getInstance().getMemberService().getUserAmount(getToken(), getUniqueDeviceId(), httpCallback);
		super.onResume();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0:
			DataResult<Float> result = (DataResult<Float>) obj;
			// Formats with two decimal places in the default locale; for example, 12.5 shows as
			// 12.50.
			mTextBalance.setText(String.format("%.2f", result.getData()));
			break;
		}
		super.httpCallBack(what, obj, data);
	}
}
