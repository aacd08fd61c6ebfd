/*
 * Shows one order, chosen by the order_sn extra, as a ListView. The header holds the order number,
 * a QR code and the pick-up or delivery details; the rows are the products; the footer holds the
 * price breakdown and the order log. initView builds the header and footer, bindEvent wires the
 * clicks, and loadData requests the order. httpCallBack passes a code 0 result to showOrderDetail,
 * which stores it in currentOrderDetail and sets isPay. The bottom button and the store-address
 * link read these later, and a completed payment hides the button and loads the order again.
 */
package com.melvirio.mall.module.user;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.melvirio.mall.R;
import com.melvirio.mall.common.PayHelper;
import com.melvirio.mall.entity.AddressBase;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.OrderDetail;
import com.melvirio.mall.entity.OrderLog;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.module.store.StoreDetailMapActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.QRCodeUtil;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

import java.util.List;

public class OrderDetailActivity extends BaseActivity {

	/**
	 * Stays null when the activity starts without extras, and becomes empty when extras exist but
	 * lack order_sn; it is sent in the request as it is.
	 */
	private String orderSn;
	@XView(R.id.order_detail_bottom_bar)
	private LinearLayout mBottomBar;
	@XView(R.id.order_detail_button)
	private TextView mButton;
	@XView(R.id.order_detail_product_list)
	private ListView mProductList;
	
	private View mListHead;
	private View mOrderLogs;
	private TextView mOrderSn;
	private ImageView mImageCode;
	private TextView mCode;
	private TextView mAddress;
	private TextView mTime;
	private ListView mOrderLogList;
	private TextView mProductTotal;
	private TextView mShipFee;
	private TextView mMoney;
	private TextView mPayAmount;
	private TextView mCreateTime;
	private LinearLayout mStoreLayout;
	private LinearLayout mAddressLayout;
	private TextView mConsignee;
	private TextView mConsigneeAddress;
	private TextView mConsigneeTime;
	private TextView mTextCoupon;
	private FrameLayout mShipFeeLayout;
	private View mImagePadding;
	
	private OrderDetailAdapter adapter = null;
	/**
	 * Set to true only when a loaded order is unpaid and never reset here; it gates the bottom
	 * button.
	 */
	private boolean isPay = false;
	/**
	 * Null until the first order is shown; the address click and goPay both read it.
	 */
	private OrderDetail currentOrderDetail;
	
	@Override
	protected int getContentViewID() {
		return R.layout.order_detail;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initView() {
		if(getIntent().getExtras() != null){
			orderSn = getIntent().getExtras().getString("order_sn", "");
		}
		
		// Header and footer are inflated without a parent, so the ListView supplies their layout
		// params when they are added.
		mListHead = LayoutInflater.from(this).inflate(R.layout.order_detail_list_head, null);
		mOrderSn = (TextView) mListHead.findViewById(R.id.order_detail_sn);
		mImageCode = (ImageView) mListHead.findViewById(R.id.order_detail_code_image);
		mCode = (TextView) mListHead.findViewById(R.id.order_detail_code);
		mAddress = (TextView) mListHead.findViewById(R.id.order_detail_address);
		mTime = (TextView) mListHead.findViewById(R.id.order_detail_time);
		mStoreLayout = (LinearLayout) mListHead.findViewById(R.id.order_detail_store_layout);
		mAddressLayout = (LinearLayout) mListHead.findViewById(R.id.order_detail_address_layout);
		mConsignee = (TextView) mListHead.findViewById(R.id.order_detail_consignee_name);
		mConsigneeAddress = (TextView) mListHead.findViewById(R.id.order_detail_deliver_address);
		mConsigneeTime = (TextView) mListHead.findViewById(R.id.order_detail_deliver_time);
		mImagePadding = mListHead.findViewById(R.id.order_detail_code_image_padding);
		// The store address in the header is handled in onClick, which opens the store map.
		mAddress.setOnClickListener(this);
		mProductList.addHeaderView(mListHead);
		mOrderLogs = LayoutInflater.from(this).inflate(R.layout.order_detail_list_log, null);
		mOrderLogList = (ListView) mOrderLogs.findViewById(R.id.order_detail_log_list);
		mProductTotal = (TextView) mOrderLogs.findViewById(R.id.order_detail_product_total);
		mMoney = (TextView) mOrderLogs.findViewById(R.id.order_detail_money);
		mPayAmount = (TextView) mOrderLogs.findViewById(R.id.order_detail_pay_amount);
		mShipFee = (TextView) mOrderLogs.findViewById(R.id.order_detail_shipping_fee);
		mShipFeeLayout = (FrameLayout) mOrderLogs.findViewById(R.id.order_detail_shipping_fee_layout);
		mCreateTime = (TextView) mOrderLogs.findViewById(R.id.order_detail_create_time);
		mTextCoupon = (TextView)mOrderLogs.findViewById(R.id.order_detail_coupon);
		mProductList.addFooterView(mOrderLogs);
	}
	
	@Override
	protected void bindEvent() {
		setListViewImageLoaderScrollListener(mProductList, null);
		mButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.order_detail_button:
			// The button starts payment only for an order loaded as unpaid; otherwise the tap does
			// nothing.
			if(this.isPay){
				goPay();
			}
			break;
		case R.id.order_detail_address:
			Bundle bundle = new Bundle();
			// Passes the loaded order's store id to the map screen under the key store_id.
			bundle.putSerializable("store_id", this.currentOrderDetail.getStoreId());
			ActivityUtil.startActivity(this, StoreDetailMapActivity.class, bundle);
			break;
			// Any other id goes to the base class handler.
			default:
				super.onClick(v);
				break;
		}
	}
	
	/**
	 * Pays by the loaded order's number. On success the button is hidden and the order is
	 * requested again so the status and logs reflect the payment; the returned message is shown
	 * either way.
	 */
	private void goPay(){
		PayHelper.from(this).setOnListener(new PayHelper.OnPayHelperListener(){
			@Override
			public void onPayResult(boolean isComplete, String msg) {
				if(isComplete){
					mButton.setVisibility(View.GONE);
					loadData();
				}
				MyToast.show(OrderDetailActivity.this, msg);
			}
		}).pay(this.currentOrderDetail.getOrderSn());
	}

	@Override
	protected void loadData() {
		super.loadData();
		RemoteClient.getInstance().getOrderService().getOrderInfo(this.orderSn, getToken(), getUniqueDeviceId(), httpCallback);
	}

	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		// Code 0 is the order-info result requested in loadData.
		switch(what){
		case 0 :
			@SuppressWarnings("unchecked")
			DataResult<OrderDetail> result = (DataResult<OrderDetail>) obj;
			showOrderDetail(result.getData());
			break;
		}

		// The base handler runs after the order is shown, and after the first code 0 result
		// isDialogLoadView is set to true and stays so.
		super.httpCallBack(what, obj, data);
		if(what == 0 && !isDialogLoadView){
			isDialogLoadView = true;
		}
	}

	private void showOrderDetail(OrderDetail data){
		// A null order shows the empty state; an order with no product list shows the failure
		// state and changes no other view.
		if(data == null){
			super.loadEmpty();
		} else {
			if(data.getProducts() == null){
				super.loadFailure();
				return;
			}
			this.currentOrderDetail = data;
			getHeadTitle().setText(data.getStatusName());
			mOrderSn.setText(data.getOrderSn());
			// A new adapter is built on every load, so the reload after payment replaces the
			// product rows.
			adapter = new OrderDetailAdapter(this, data.getProducts(), imageLoader);
			mProductList.setAdapter(adapter);
			// Status 1 with payStatus 0 is the only case that keeps the bottom bar and turns the
			// button into go pay; every other order hides the whole bar.
			if(data.getStatus() == 1 && data.getPayStatus() == 0){
				mButton.setText(R.string.go_pay);
				this.isPay = true;
			} else {
				mBottomBar.setVisibility(View.GONE);
			}
			// With a dimension string, a 500-pixel QR code is drawn from it and the padding view
			// is hidden; if encoding throws, the image is still made visible but gets no new
			// bitmap.
			if(StringUtil.isEmpty(data.getDimension())){
				mImageCode.setVisibility(View.GONE);
			} else {				
				mImagePadding.setVisibility(View.GONE);
				mImageCode.setVisibility(View.VISIBLE);
				try {
					Bitmap code = QRCodeUtil.createQRCode(data.getDimension(), 500);
					mImageCode.setImageBitmap(code);
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
			
			mCreateTime.setText(data.getCreateTime());
			// Each amount has two decimals after the currency sign. Shipping is prefixed with +,
			// and money and coupon with -, so a coupon of 5 shows as minus, the sign, then 5.00.
			mProductTotal.setText(String.format("%s%.2f", StringUtil.getRMBSign(), data.getProductTotal()));
			mShipFee.setText(String.format("+%s%.2f", StringUtil.getRMBSign(), data.getShipAmount()));
			mMoney.setText(String.format("-%s%.2f", StringUtil.getRMBSign(), data.getMoney()));
			mTextCoupon.setText(String.format("-%s%.2f",StringUtil.getRMBSign(), data.getCouponAmount()));
			mPayAmount.setText(String.format("%s%.2f", StringUtil.getRMBSign(), data.getPayAmount()));
			
			// Type 1 is pick-up: the shipping fee is hidden and the store block shows the collect
			// key, store address and booked time. Type 2 shows the consignee block instead, filled
			// only when an address is present.
			if(this.currentOrderDetail.getReceiveType() == 1){
				mShipFeeLayout.setVisibility(View.GONE);
				
				mStoreLayout.setVisibility(View.VISIBLE);
				mAddressLayout.setVisibility(View.GONE);
				mCode.setText(data.getCollectKey());
				mAddress.setText(data.getStoreAddress());
				mTime.setText(String.format("%s %s", data.getBespokeDay(), data.getBespokeTime()));
			} else if(this.currentOrderDetail.getReceiveType() == 2){
				mStoreLayout.setVisibility(View.GONE);
				mAddressLayout.setVisibility(View.VISIBLE);
				
				if(this.currentOrderDetail.getAddress() != null){
					AddressBase address = this.currentOrderDetail.getAddress();
					mConsignee.setText(String.format("%s  %s", address.getName(), address.getMobile()));
					mConsigneeAddress.setText(String.format("%s%s%s", address.getAreaName(), address.getAddress(), address.getHouseNumber()));
					mConsigneeTime.setText(String.format("%s %s", data.getBespokeDay(), data.getBespokeTime()));
				}
			}
			// The log list inside the footer gets its own adapter, and none is set when there are
			// no logs.
			if(this.currentOrderDetail.getLogs() != null){
				List<OrderLog> logs = this.currentOrderDetail.getLogs();
				mOrderLogList.setAdapter(new OrderLogAdapter(this, logs));
			}
		}
	}

}
