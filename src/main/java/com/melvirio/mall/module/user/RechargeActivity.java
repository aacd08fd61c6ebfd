/*
 * Lets a signed-in user recharge a phone number. It loads selectable amounts into a grid, takes
 * the payment method from two checkboxes and the number from a text field, then requests a
 * recharge order and hands it to the payment helper. initView reads the current user and tags each
 * checkbox with its payment mode, and loadData fetches the amounts, which httpCallBack passes to
 * showRechargeAmount. submitOrder sends the order request to submitHandler, its result goes to
 * goPay, and the pay callback opens the balance screen.
 */
package com.melvirio.mall.module.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.PayHelper;
import com.melvirio.mall.common.PaymentMode;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.OrderPay;
import com.melvirio.mall.entity.RechargeAmount;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.NoScrollGridView;
import com.melvirio.xquick.XView;

import java.util.List;

/**
 * 充值界面的类
 * 
 */
public class RechargeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@XView(R.id.user_recharge_alipay)
	private CheckBox mCheckBoxAlipay;
	@XView(R.id.user_recharge_wecart)
	private CheckBox mCheckBoxWeCart;
	@XView(R.id.user_recharge_submit)
	private TextView mTextSubmit;
	@XView(R.id.user_recharge_amount_grid)
	private NoScrollGridView mGridAmount;
	@XView(R.id.user_recharge_phone_edit)
	private EditText mEditPhone;

	private RechargeAmountAdapter adapterAmount;
	private UserInfo userInfo;

	@Override
	protected int getContentViewID() {
		return R.layout.user_recharge;
	}

	@Override
	protected void initView() {
		getHeadTitle().setText(R.string.recharge);

		userInfo = LoginManager.from(this).getCurrent();
		mCheckBoxAlipay.setTag(PaymentMode.Alipay);
		mCheckBoxWeCart.setTag(PaymentMode.WeCart);

		if (userInfo != null) {
			// The user's own mobile number is shown as a hint, and submitOrder falls back to it
			// when the field is left empty.
			mEditPhone.setHint(userInfo.getUserMobile());
		}
	}

	@Override
	protected void bindEvent() {
		mGridAmount.setOnItemClickListener(this);
		mTextSubmit.setOnClickListener(this);
		mCheckBoxAlipay.setOnClickListener(this);
		mCheckBoxWeCart.setOnClickListener(this);
		super.bindEvent();
	}

	@Override
	protected void loadData() {
		super.loadData();
		RemoteClient.getInstance().getOrderService()
				.getRechargeAmount(httpCallback);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0x00:
			DataResult<List<RechargeAmount>> result = (DataResult<List<RechargeAmount>>) obj;
			showRechargeAmount(result.getData());
			break;

		default:
			super.httpCallBack(what, obj, data);
			break;
		}

	}

	// 显示充值金额
	private void showRechargeAmount(List<RechargeAmount> amounts) {
		if (amounts == null || amounts.size() == 0) {
			super.loadEmpty();
		} else {
			adapterAmount = new RechargeAmountAdapter(this, amounts);
			// 默认选中第一个
			adapterAmount.setCurrentItem(amounts.get(0));
			// 设置适配器
			mGridAmount.setAdapter(adapterAmount);

			super.loadComplete();
			// 允许显示Dialog
			isDialogLoadView = true;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position picks the amount, and setCurrentItem redraws the grid so the
		// highlight moves to that cell.
		adapterAmount.setCurrentItem((RechargeAmount) adapterAmount
				.getItem(position));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_recharge_wecart:
			// The box has already toggled by the time onClick runs. If it is now checked, the
			// other box is cleared; if the tap unchecked it, it is checked again, so a tap never
			// leaves the tapped box unchecked.
			if (mCheckBoxWeCart.isChecked()) {
				mCheckBoxAlipay.setChecked(false);
			} else {
				mCheckBoxWeCart.setChecked(true);
			}
			break;
		case R.id.user_recharge_alipay:
			if (mCheckBoxAlipay.isChecked()) {
				mCheckBoxWeCart.setChecked(false);
			} else {
				mCheckBoxAlipay.setChecked(true);
			}
			break;
		case R.id.user_recharge_submit:
			submitOrder();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void submitOrder() {

		String phone = mEditPhone.getText().toString();
		// If the field is empty, the hinted number is sent without a format check; a typed number
		// must pass isMobilePhone, otherwise a toast is shown and nothing is sent.
		if (StringUtil.isEmpty(phone)) {
			phone = mEditPhone.getHint().toString();
		} else {
			if (!StringUtil.isMobilePhone(phone)) {
				MyToast.show(this, R.string.input_moblle_error);
				return;
			}
		}

		int id = adapterAmount.getCurrentItem().getId();
		String payment = null;
		// Alipay is used whenever the WeCart box is not checked, including when neither box is
		// checked.
		if (mCheckBoxWeCart.isChecked()) {
			payment = PaymentMode.WeCart.getValue();
		} else {
			payment = PaymentMode.Alipay.getValue();
		}

		// Calls the base loadData rather than this class's override, so the base loading step runs
		// without fetching the amount list again.
		super.loadData();
		RemoteClient.getInstance().getOrderService()
				.getRechargeCode(phone, id, payment, getToken(), getUniqueDeviceId(), submitHandler);
	}

	private Handler submitHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Code 0x00 starts payment with the returned order; every code, that one included, is
			// then also passed to the base httpCallBack, which is reached through
			// RechargeActivity.super from inside the anonymous handler.
			switch (msg.what) {
			case 0x00:
				DataResult<OrderPay> result = (DataResult<OrderPay>) msg.obj;
				goPay(result.getData());
				break;

			default:
				break;
			}
			// 调用基类的方法
			RechargeActivity.super.httpCallBack(msg.what, msg.obj,
					msg.getData());
		}
	};

	private void goPay(OrderPay orderPay) {
		PayHelper.from(this)
				.setOnListener(new PayHelper.OnPayHelperListener() {
					@Override
					public void onPayResult(boolean isComplete, String message) {
						// Runs on any result, complete or not: the helper's message is shown and
						// the balance screen is opened.
						MyToast.show(RechargeActivity.this, message);
						ActivityUtil.startActivity(RechargeActivity.this,
								MyBalanceActivity.class);
					}
				}).pay(orderPay);
	}

}
