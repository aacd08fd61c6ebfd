/*
 * Starts a payment for an order and reports the outcome to a single listener. pay(orderSn) shows a
 * loading dialog and asks the order service for payment data, sending it the login token and
 * device id. rsaHandler receives the reply, closes the dialog, and either passes the OrderPay to
 * pay(OrderPay) or reports an error. pay(OrderPay) chooses Alipay or WeChat by pay type. The
 * Alipay SDK call runs on a worker thread, and its raw result string returns through payHandler,
 * where its status code is turned into a message. One static instance is shared, and each from()
 * call swaps in the caller's activity, so strings and SDK calls use the latest activity.
 */
package com.melvirio.mall.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.melvirio.mall.R;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.OrderPay;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.util.URLEncoderUtil;
import com.melvirio.mall.view.LoadDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 付款方式处理类
 * 
 */

public class PayHelper {

	/**
	 * Shared instance. It is created by the first from() call, and later calls only replace its
	 * activity, so a listener set earlier stays until setOnListener is called again.
	 */
	private static PayHelper helper = null;

	/**
	 * Activity used for string resources, the loading dialog and both payment SDKs. It is replaced
	 * on every from() call.
	 */
	private Activity mContext = null;

	// 支付宝支付成功
	public static final String ALIPAY_SUCCESS = "9000";

	// 支付宝支付结果确认中
	public static final String ALIPAY_PROCESSING = "8000";

	// 支付宝支付失败
	public static final String ALIPAY_FAILURE = "4000";

	// 支付宝取消
	public static final String ALIPAY_CANCEL = "6001";

	// 支付宝网络异常
	public static final String ALIPAY_NETWORK_ERROR = "6002";

	/**
	 * Message.what value the Alipay worker thread sends to payHandler, which dispatches only this
	 * value.
	 */
	public static final int ALIPAY_FLAG = 1;

	public static final int WECHAT_FLAG = 2;

	/**
	 * When this is null, notifyResult drops results silently.
	 */
	private OnPayHelperListener mOnPayHelperListener = null;

	private PayHelper(Activity context) {
		mContext = context;
	}

	public static PayHelper from(Activity context) {
		if (helper == null) {
			helper = new PayHelper(context);
		} else {
			helper.mContext = context;
		}

		return helper;
	}

	public PayHelper setOnListener(OnPayHelperListener listener) {
		this.mOnPayHelperListener = listener;
		return this;
	}

	private void notifyResult(boolean isComplete, String msg) {
		if (mOnPayHelperListener != null) {
			mOnPayHelperListener.onPayResult(isComplete, msg);
		}
	}

	/**
	 * The request is asynchronous. The dialog shown here stays open until rsaHandler closes it
	 * when the reply arrives.
	 */
	public void pay(String orderSn) {
		LoadDialog.from(mContext).show();
		LoginManager loginManager = LoginManager.from(mContext);
		MallApplication app = MallApplication.getApplication(mContext);
		RemoteClient.getInstance().getOrderService()
				.getRsaCode(orderSn, loginManager.getToken(), app.getUniqueDeviceId(), rsaHandler);
	}

	/**
	 * msg stays empty on both recognised pay types, so this method reports only null data or an
	 * unknown type. The Alipay and WeChat paths report their own results.
	 */
	public void pay(OrderPay orderPay) {
		String msg = "";
		if (orderPay == null) {
			msg = mContext.getResources().getString(R.string.request_data_failure);
		} else if (orderPay.getPayType().equals(PaymentMode.Alipay.getValue())) {
			// payKey arrives URL-encoded and must be decoded before it is given to the Alipay SDK
			// as order info.
			String payInfo = URLEncoderUtil.getURLDecoder(orderPay.getPayKey());
			aliPay(payInfo);
		} else if (orderPay.getPayType().equals(PaymentMode.WeCart.getValue())) {
			WeChatPay(orderPay);
		} else {
			msg = mContext.getResources().getString(R.string.pay_unknown);
		}

		if (!StringUtil.isEmpty(msg)) {
			notifyResult(false, msg);
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void aliPay(final String payInfo) {

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// If the SDK throws, a fixed result string carrying ALIPAY_FAILURE's code is sent
				// instead, so handlerAliPay reports it like any other failed payment.
				Message msg = new Message();
				try {
					PayTask alipay = new PayTask(mContext);
					String result = alipay.pay(payInfo);
					msg.what = ALIPAY_FLAG;
					msg.obj = result;
				} catch (Exception e) {
					msg.obj = "resultStatus={4000};memo={支付失败};result={}";
					msg.what = ALIPAY_FLAG;
				}
				// payHandler was built with the looper of the thread that constructed this helper,
				// so handlerAliPay and the listener run there, not on the worker thread.
				payHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Only ALIPAY_SUCCESS gives success true. For example, "6001" maps to pay_cancel with false,
	 * and an unknown or missing status falls through to pay_failure. TextUtils.equals copes with a
	 * null status.
	 */
	public void handlerAliPay(String result) {

		AliPayResult payResult = new AliPayResult(result);

		String resultInfo = "";

		boolean success = false;

		String resultStatus = payResult.getResultStatus();

		if (TextUtils.equals(resultStatus, ALIPAY_SUCCESS)) {
			resultInfo = mContext.getResources().getString(R.string.pay_success);
			success = true;
		} else
			if (TextUtils.equals(resultStatus, ALIPAY_FAILURE)) {
			resultInfo = mContext.getResources().getString(R.string.pay_failure);
		} else if (TextUtils.equals(resultStatus, ALIPAY_PROCESSING)) {
			resultInfo = mContext.getResources().getString(R.string.pay_processing);
		} else if (TextUtils.equals(resultStatus, ALIPAY_NETWORK_ERROR)) {
			resultInfo = mContext.getResources().getString(R.string.pay_network_error);
		} else if (TextUtils.equals(resultStatus, ALIPAY_CANCEL)) {
			resultInfo = mContext.getResources().getString(R.string.pay_cancel);
		} else {
			resultInfo = mContext.getResources().getString(R.string.pay_failure);
		}

		// 通知
		notifyResult(success, resultInfo);
	}

	public void handlerWeChat(boolean success, String result) {
		// 通知
		notifyResult(success, result);
	}

	/**
	 * 微信支付
	 * 
	 * @param pay
	 */
	public void WeChatPay(OrderPay pay) {

		// The same app id is used to create the API, to register it, and in the request's appId.
		IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// This method reports only the not-installed and unsupported cases to the listener. After
		// sendReq, nothing is reported from here.
		if (!wxApi.isWXAppInstalled()) {
			handlerWeChat(false, mContext.getResources().getString(R.string.pay_wechat_not_installed));
		} else if (!wxApi.isWXAppSupportAPI()) {
			handlerWeChat(false, mContext.getResources().getString(R.string.pay_wechat_not_supported));
		} else {
			PayReq req = new PayReq();

			req.appId = "YOUR_WECHAT_APP_ID";
			// Every request field except appId, including the signature, comes from the server's
			// OrderPay unchanged.
			req.partnerId = pay.getPartnerId();
			req.prepayId = pay.getPrepayId();
			req.packageValue = pay.getPackageValue();
			req.nonceStr = pay.getNonceStr();
			req.timeStamp = pay.getTimeStamp();
			req.sign = pay.getSign();

			wxApi.sendReq(req);
		}
	}

	/**
	 * A what of 0 carries a DataResult<OrderPay>, and a null payload ends in pay(null), which
	 * reports request_data_failure. A what of -200 means a connection error. A what of 1 carries a
	 * DataResult whose server message is shown. Any other value gives a generic failure. The
	 * dialog is closed first in every case.
	 */
	private Handler rsaHandler = new Handler() {

		@SuppressWarnings({ "unchecked", "incomplete-switch" })
		@Override
		public void handleMessage(Message msg) {

			LoadDialog.close();

			if (msg.what == 0) {
				DataResult<OrderPay> result = (DataResult<OrderPay>) msg.obj;

				OrderPay data = result.getData();
				pay(data);

			} else {

				String error = "";

				switch (msg.what) {
				case -200:// 连接错误
					error = mContext.getResources().getString(R.string.request_data_failure);
					break;
				case 1:
					DataResult<?> resultMsg = (DataResult<?>) msg.obj;
					error = resultMsg.getMessage();
					break;
				default:
					error = mContext.getResources().getString(R.string.request_failure);
					break;
				}

				// 通知
				notifyResult(false, error);
			}
		}
	};

	/**
	 * Only ALIPAY_FLAG is handled, and any other what value is ignored.
	 */
	private Handler payHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALIPAY_FLAG:
				handlerAliPay((String) msg.obj);
				break;
			}
		};
	};

	/**
	 * isComplete is true only for an Alipay ALIPAY_SUCCESS result or when a caller passes true to
	 * handlerWeChat.
	 */
	public interface OnPayHelperListener {
		public void onPayResult(boolean isComplete, String msg);
	}
}
