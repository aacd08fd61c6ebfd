/*
 * Receives WeChat SDK callbacks for payment. onCreate and onNewIntent pass the incoming intent to
 * the IWXAPI, which calls onResp. For a pay response, onResp turns the error code into a success
 * flag and a message string, finishes the activity and passes both to PayHelper.
 */
package com.melvirio.mall.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.melvirio.mall.R;
import com.melvirio.mall.common.PayHelper;
import com.melvirio.mall.module.base.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return the latest intent before it is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	protected boolean isShowLoad() {
		return false;
	}

	@Override
	protected int getContentViewID() {
		return R.layout.wx_entry;
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay response type
		if (resp.getType() == 5) {
			boolean isSuccess = false;
			String msg = "";
			// Code 0 gives success with pay_success, -1 gives pay_failure and -2 gives pay_cancel;
			// any other code counts as failure with pay_failure. isSuccess is true only for code
			// 0.
			switch (resp.errCode) {
			case 0:
				isSuccess = true;
				msg = getResources().getString(R.string.pay_success);
				break;
			case -1:
				isSuccess = false;
				msg = getResources().getString(R.string.pay_failure);
				break;
			case -2:
				isSuccess = false;
				msg = getResources().getString(R.string.pay_cancel);
				break;
			default:
				isSuccess = false;
				msg = getResources().getString(R.string.pay_failure);
				break;
			}
			// finish() only schedules closing, so the activity passed to PayHelper.from is still
			// usable during this call.
			this.finish();
			PayHelper.from(WXPayEntryActivity.this).handlerWeChat(isSuccess, msg);
		}
	}
}
