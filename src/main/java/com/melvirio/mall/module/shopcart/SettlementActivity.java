/*
 * Checkout screen. On each resume it asks the order service for a price quote. The request
 * parameters come from the default store, the default address, the cart rows, the balance flag,
 * the coupon and the password, and the reply fills the views and becomes currentSettlement. The
 * coupon, time, balance and submit taps all read or change that settlement and then re-quote or
 * place the order. A successful addOrder reply clears the cart and then either runs payment or
 * opens the order detail. The submit button is disabled during each request and re-enabled when
 * its reply arrives.
 */
package com.melvirio.mall.module.shopcart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.A;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.common.PayHelper;
import com.melvirio.mall.common.PaymentMode;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.common.ShopCartTableManager;
import com.melvirio.mall.entity.AddressBase;
import com.melvirio.mall.entity.Coupon;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.DeliveryDay;
import com.melvirio.mall.entity.DeliveryHour;
import com.melvirio.mall.entity.OrderPay;
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.Settlement;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.module.store.StoreListTabActivity;
import com.melvirio.mall.module.user.OrderDetailActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.PasswordDialog;
import com.melvirio.xquick.XView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 结算页面
 */
public class SettlementActivity extends BaseActivity {
	/**
	 * Default store, re-read in getOrderParams. showSettlement shows its name when the quote is a
	 * pickup.
	 */
	private StoreInfo currentStore;
	/**
	 * Default address, re-read in getOrderParams. It is non-null exactly when receive 2 was
	 * requested, and showSettlement prints it for delivery quotes.
	 */
	private AddressBase currentAddress;
	private PaymentExpandableListAdapter adapter;
	/**
	 * Last quote from the server. It stays null until the first getOrderPrice reply arrives, and
	 * every tap handler checks for that.
	 */
	private Settlement currentSettlement;
	/**
	 * Set when an addOrder reply with what 0 arrives. After that, onResume no longer calls
	 * loadData.
	 */
	private boolean isSubmitOrder=false;
	/**
	 * Placed order returned by addOrder. goOrderDetail reads its order number.
	 */
	private OrderPay mOrderPay = null;
	@XView(R.id.stmt_content_sv)
	private ScrollView mScrollView;
	// 上面一部分
	@XView(R.id.settlement_store_name)
	private TextView mStoreName;
	@XView(R.id.settlement_collect_store_layout)
	private RelativeLayout mStoreLayout;
	@XView(R.id.settlement_time_select_layout)
	private RelativeLayout mLayoutTime;
	@XView(R.id.settlement_time)
	private TextView mTextViewTime; // 自提的/送货的时间选择
	@XView(R.id.settlement_time_tag)
	private TextView mSelectTime;
	@XView(R.id.settlement_time_discount)
	private TextView mTextViewDiscount;
	@XView(R.id.settlement_collect_address_layout) // 收货地址
	private RelativeLayout mAddressLayout;
	@XView(R.id.settlement_consignee_name)
	private TextView mConsigneeName;
	@XView(R.id.settlement_consignee_address)
	private TextView mAddressName;
	// 自提手机号
	@XView(R.id.settlement_collect_tel_layout)
	private RelativeLayout mCollectTel;
	@XView(R.id.settlement_collect_tel)
	private EditText mEditTextPhone;
	// 优惠券
	@XView(R.id.settlement_coupon_layout)
	private RelativeLayout mCouponLayout;
	@XView(R.id.settlement_coupon)
	private TextView mTextCoupon;   //几张优惠券（可用）
	@XView(R.id.settlement_coupon_desc)
	private TextView mTextCouponDesc; //满减，免邮等【特殊】
	@XView(R.id.settlement_discount_total)
	private TextView mTextDiscount; //优惠券优惠的钱
	//账户余额
	@XView(R.id.settlement_vip_balance_checkboax)
	private TextView mCheckBoxIsVipBalancePay; 
	@XView(R.id.settlement_account_vip_balance)
	private TextView mTextViewAccountVipBalance;
	@XView(R.id.settlement_vip_balance)
	private TextView mTextViewVipBalancePay;
	//支付部分
	@XView(R.id.settlement_payment_mode_ex)
	private ExpandableListView mExpandPayMode;
	//配送费用
	@XView(R.id.settlement_shipping_fee)
	private TextView mShippingFee;
	@XView(R.id.settlement_shipping_fee_layout)
	private RelativeLayout mShippingFeeLayout;
	@XView(R.id.settlement_shipping_fee_layout_line)
	private View mShippingFeeLine;
	// 底下部分
	@XView(R.id.settlement_product_total)  //商品总价
	private TextView mTextViewProductTotal;
	@XView(R.id.stmt_order_amount)
	private TextView mTextViewPaid;
	@XView(R.id.stmt_submit_order)
	private Button mSubmitOrder;
	private String returnTag;
	/**
	 * Sent as is_money (1 or 0). The password dialog turns it on, and each quote reply resets it
	 * to the switch tag.
	 */
	private boolean isBalance = false;
	/**
	 * Password after A.eString. It is sent as pw while non-empty and is cleared when the balance
	 * is switched off or a what 5 reply comes in.
	 */
	private String ePassword;
	private String token;
	/**
	 * Coupon returned by the coupon picker. getOrderParams sends its id once and then clears it.
	 */
	private Coupon selectCoupon;
	@Override
	protected int getContentViewID() {
		return R.layout.settlement;
	}

	@Override
	protected void initView() {
		MobclickAgent.onEvent(this, "settlement");
		getHeadTitle().setText(R.string.confirm_order);
		// The balance switch keeps its on/off state as a Boolean tag. onClick and httpCallBack
		// cast that tag, so it must hold a value before any tap or reply.
		mCheckBoxIsVipBalancePay.setTag(false);
		// Prefix placed before any time-slot discount text.
		returnTag = getResources().getString(R.string.discount_return);
		token = LoginManager.from(this).getToken();
	}
	
	@Override
	protected void initData() {
		adapter = new PaymentExpandableListAdapter(this);
		mExpandPayMode.setAdapter(adapter);
		adapter.setExpandableListView(mExpandPayMode);
	}

	@Override
	protected void bindEvent() {
		mEditTextPhone.setOnClickListener(this);
		mSubmitOrder.setOnClickListener(this);
		mCheckBoxIsVipBalancePay.setOnClickListener(this);
		mLayoutTime.setOnClickListener(this);
		mStoreLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mCouponLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//选择门店
		case R.id.settlement_collect_store_layout:
		//选择地址
		case R.id.settlement_collect_address_layout:
			// 设置进入门店列表的标记
			MallApplication.getApplication(this).setEnterStore(false);
			Bundle bundle = new Bundle();
			// Both the store row and the address row open the store list. isAddress is true only
			// when the loaded quote is a delivery (receive 2), and the cleared enter-store flag is
			// set back in onResume.
			if (this.currentSettlement != null && this.currentSettlement.getReceive() == 2) {
				bundle.putBoolean("isAddress", true);
			} else {
				bundle.putBoolean("isAddress", false);
			}
			ActivityUtil.startActivity(this, StoreListTabActivity.class, bundle);
			break;
		//日期和时间
		case R.id.settlement_time_select_layout:
			showWindow();
			break;
		case R.id.settlement_collect_tel:
			mEditTextPhone.selectAll();
			break;
		case R.id.settlement_coupon_layout:
			showSelectCoupon();
			break;
		case R.id.settlement_vip_balance_checkboax:
			// The tag reflects the state the last quote applied, not the last tap.
			boolean isSelect=(Boolean)mCheckBoxIsVipBalancePay.getTag();
			// Nothing to switch until a settlement has loaded.
			if(currentSettlement==null){
				return;
			}
			// Turning the balance on is refused when the account money is zero or less. Turning it
			// off is always allowed.
			if(currentSettlement.getMoney()<=0f&&!isSelect){
				MyToast.show(getApplicationContext(), R.string.account_money_empty);
				return;
			}
			// Turning on waits for the password. The quote is re-requested only from the dialog
			// callback, with isBalance true and the encoded password stored.
			if(!isSelect){
				PasswordDialog dialog=PasswordDialog.from(this);
				dialog.setOnPasswordDialogListener(new PasswordDialog.OnPasswordDialogListener(){
					@Override
					public void onPasswordEnter(String password) {
						ePassword=A.eString(password);
						isBalance=true;
						loadData();
					}
				});
				dialog.show();
				return;
			}
			// Clearing ePassword makes getOrderParams leave out pw.
			isBalance=false;
			ePassword=null;
			loadData();
			break;
		case R.id.stmt_submit_order:
			submitOrder();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	private void showSelectCoupon(){
		// The picker needs the loaded settlement's coupon and amount.
		if(currentSettlement==null){
			return;
		}
		Intent intent=new Intent();
		Bundle bunlde=new Bundle();
		// The current coupon id and its amount let the picker show the present choice. The picked
		// coupon comes back through onActivityResult.
		bunlde.putInt("couponId", currentSettlement.getCoupon());
		bunlde.putFloat("couponOldMoney", currentSettlement.getCouponOldMoney());
		intent.putExtras(bunlde);
		intent.setClass(this, CouponPagerActivity.class);
		this.startActivityForResult(intent, 1);
	}
	
	private void submitOrder(){
		if(currentSettlement==null){
			MyToast.show(this, "未初始化订单！");
			return;
		}
		// 先检验电话号码是否合法
		if (StringUtil.isEmpty(mEditTextPhone.getText().toString())) {
			MyToast.show(this, R.string.order_mobile_empty);
			return ;
		} else if (!StringUtil.isMobilePhone(mEditTextPhone.getText().toString())) {
			MyToast.show(this, R.string.order_mobile_error);
			return ;
		}
		
		// Shows the base class loading state without starting a quote. The button stays disabled
		// until submitHandler re-enables it.
		super.loadData();
		mSubmitOrder.setEnabled(false);
		int addressId = 0;
		// An address id is sent only for a delivery quote with a known address. Otherwise it is 0.
		if(currentSettlement.getReceive() == 2 && currentAddress != null){
			addressId = currentAddress.getId();
		}
		// The reply goes to submitHandler, not to httpCallBack.
		RemoteClient.getInstance().getOrderService()
			.addOrder(currentSettlement.getOrderKey(),
					mEditTextPhone.getText().toString().trim(), 
					adapter.getCurrentMode().getValue(), 
					currentSettlement.getDate(), 
					currentSettlement.getDeliveryId(), 
					currentSettlement.getReceive(), 
					addressId,
					currentSettlement.getCoupon(),
					token,
					getUniqueDeviceId(),
					submitHandler);
	}
	
	private void goOrderDetail() {
		if (mOrderPay != null) {
			Bundle bundle = new Bundle();
			bundle.putString("order_sn", mOrderPay.getOrderSn());
			ActivityUtil.startActivity(this, OrderDetailActivity.class, bundle);
		}
		// The checkout screen closes whether or not an order number was available.
		finish();
	}

	private void handlerResult(OrderPay data) {
		mOrderPay = data;
		MobclickAgent.onEvent(this, "submit_order");
		
		// 移除购物车中的商品
		ShopCartManager.from(this).removeAll();
		
		// With getIsPay 0 the order detail opens at once. Otherwise PayHelper runs, and whatever
		// its result, its message is shown and the order detail follows.
		if (data.getIsPay() == 0) {
			goOrderDetail();
		} else {
			
			PayHelper.from(this)
				.setOnListener(new PayHelper.OnPayHelperListener(){
					@Override
					public void onPayResult(boolean isComplete,
							String msg) {
						MyToast.show(SettlementActivity.this, msg);
						SettlementActivity.this.goOrderDetail();
					}
				}).pay(data);
		}
	}
	
	private void showWindow(){
		// With no settlement or no delivery times, tapping the time row does nothing.
		if(currentSettlement==null||currentSettlement.getDeliversTime()==null||currentSettlement.getDeliversTime().size()==0){
			return;
		}
		SelectTimeDialog dialog=SelectTimeDialog.from(this, 
				currentSettlement.getDeliversTime(), 
				currentSettlement.getDate(), 
				currentSettlement.getDeliveryId());
		dialog.setOnSelectTimeListener(new SelectTimeDialog.OnSelectTimeListener(){
			@Override
			public void onChanged(DeliveryDay day, DeliveryHour hour) {
				// The pick is written into currentSettlement, so the next quote and submitOrder
				// send this date and delivery id.
				currentSettlement.setDate(day.getDate());
				currentSettlement.setDeliveryId(hour.getId());
				// The fields are joined with no separator except the dash. Date D, week W, start
				// 09:00 and end 11:00 give "DW09:00-11:00".
				mTextViewTime.setText(String.format(
						"%s%s%s-%s", 
						day.getDate(), 
						day.getWeek(), 
						hour.getStartTime(), 
						hour.getEndTime()));
				if(StringUtil.isEmpty(hour.getDiscount())){
					mTextViewDiscount.setVisibility(View.GONE);
				}
				else{
					mTextViewDiscount.setVisibility(View.VISIBLE);
					mTextViewDiscount.setText(String.format("%s%s", returnTag,hour.getDiscount()));
				}
			}
			
		});
		dialog.show();
	}
	
	@Override
	protected void onResume() {
		// Sets back the enter-store flag that the store and address taps clear before they open
		// the store list.
		if (!MallApplication.getApplication(this).isEnterStore()) {
			// 设置进入门店列表的标记
			MallApplication.getApplication(this).setEnterStore(true);
		}
		
		// Each return to this screen re-quotes until an order is placed, so a changed store,
		// address, cart or coupon is picked up.
		if(!isSubmitOrder){
			loadData();
		}
		
		SelectTimeDialog.close();
		
		super.onResume();
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		// The button stays disabled until httpCallBack re-enables it on the reply.
		mSubmitOrder.setEnabled(false);
		RemoteClient.getInstance().getOrderService()
			.getOrderPrice(getOrderParams(),httpCallback);
		
	}
	private Map<String, Object> getOrderParams() {
		// Read fresh on every call, so a store chosen in the store list is used. currentStore is
		// dereferenced below without a null check.
		this.currentStore = LocalStoreManager.from(this).getDefaultStore();
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("token", LoginManager.from(this).getToken());
		params.put("imei", getUniqueDeviceId());
		params.put("store_id", currentStore.getStoreId());
		params.put("store_code", LocalStoreManager.from(this).getDefaultStore().getStoreCode());
		params.put("is_money", isBalance?1:0);
		// A just-picked coupon comes first and is cleared so it is sent once. Failing that, the
		// loaded settlement's coupon is used, and failing both, 0.
		params.put("coupon", 0);
		if(selectCoupon!=null){
			params.put("coupon", selectCoupon.getId());
			selectCoupon=null;
		}else if(currentSettlement!=null){
			params.put("coupon", currentSettlement.getCoupon());
		}
		
		// pw is included only while a password entered for the balance is held.
		if(!StringUtil.isEmpty(ePassword)){
			params.put("pw", ePassword);
		}
		
		// Copies only the product id, number and type of each cart row into new objects for the
		// request.
		List<OrderProductBase> products=new ArrayList<OrderProductBase>();
		for (OrderProductBase item : ShopCartTableManager.queryAll(this)) {
			OrderProductBase productBase=new OrderProductBase();
			productBase.setProductId(item.getProductId());
			productBase.setNumber(item.getNumber());
			productBase.setType(item.getType());
			products.add(productBase);
		}
		params.put("product_list", products);
		
		// Phone, pay type, order key and time are added only once a quote exists, so the first
		// request carries none of them. The phone typed in the field is also stored back into the
		// settlement.
		if (currentSettlement != null){
			currentSettlement.setPhone(mEditTextPhone.getText().toString());
			params.put("telephone", currentSettlement.getPhone());
			params.put("pay_type", adapter.getCurrentMode().getValue());
			params.put("order_key", currentSettlement.getOrderKey());
			
			// A delivery id of 0 or less leaves out both date and delivery_id.
			if (currentSettlement != null && currentSettlement.getDeliveryId() > 0) {
				params.put("date", currentSettlement.getDate());
				params.put("delivery_id", currentSettlement.getDeliveryId());
			}
		}
		
		// receive is derived from whether a default address exists: 2 with an address, 1 without.
		// showSettlement relies on this pairing when it reads currentAddress.
		currentAddress = LocalStoreManager.from(this).getDefaultAddress();
		
		if(currentAddress != null){
			 params.put("receive", 2);
		}else{
			 params.put("receive", 1);
		}
		
		return params;
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		DataResult<?> result;
		// Re-enabled on every reply, including replies handled by the base class.
		mSubmitOrder.setEnabled(true);
		switch (what) {
		// what 0 is a quote, 4 leaves the screen through notStockBack, 5 drops the stored password
		// so the next quote omits pw, and 6 only shows the message. Other codes go to the base
		// class.
		case 0:
			DataResult<Settlement> setmt = (DataResult<Settlement>) obj;
			showSettlement(setmt.getData());
			super.loadComplete();
			break;
		case 4:
			result = (DataResult<?>) obj;
			notStockBack(result);
			super.loadComplete();
			break;
		case 5:
			result = (DataResult<?>) obj;
			ePassword=null;
			MyToast.show(this, result.getMessage());
			super.loadComplete();
			break;
		case 6:
			result = (DataResult<?>) obj;
			MyToast.show(this, result.getMessage());
			super.loadComplete();
			break;
		default:
			super.httpCallBack(what, obj, data);
			break;
		}
		//只能加载一次，不可重复加载
		if(0==what&&!isDialogLoadView){
			isDialogLoadView = true;
		}
		//重置是否使用余额
		boolean isSelect=(Boolean)mCheckBoxIsVipBalancePay.getTag();
		isBalance=isSelect;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode==RESULT_OK){
			// The picked coupon waits here. onResume runs after this and calls loadData, whose
			// getOrderParams consumes it.
			selectCoupon=(Coupon)intent.getSerializableExtra("coupon");
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void notStockBack(DataResult<?> msg) {
		// Leaves through the left title action, shows the server message and flags the app to show
		// the cart.
		this.onClickLeft();
		MyToast.show(this, msg.getMessage());
		MallApplication.getApplication(this).setShowCart(true);
	}
	
	private void showSettlement(Settlement data){
		// A null quote shows the failure state and keeps the previous currentSettlement.
		if(data==null){
			super.loadFailure();
			return;
		}else{
			currentSettlement=data;
			mTextViewTime.setText(currentSettlement.getTimeName());
			if(StringUtil.isEmpty(currentSettlement.getDiscount())){
				mTextViewDiscount.setVisibility(View.GONE);
			}
			else{
				mTextViewDiscount.setVisibility(View.VISIBLE);
				mTextViewDiscount.setText(String.format("%s%s",returnTag, currentSettlement.getDiscount()));
			}
			
			mEditTextPhone.setText(currentSettlement.getPhone());
			
			// Any pay type other than "WX" selects Alipay.
			adapter.setCurrentMode(currentSettlement.getPayType().equals("WX") ? PaymentMode.WeCart : PaymentMode.Alipay);
			
			//商品总价，支付总价，配送费用
			mTextViewProductTotal.setText(String.format("%s%.2f",StringUtil.getRMBSign(),currentSettlement.getTotalPrice()));
			mShippingFee.setText(String.format("%s%.2f",StringUtil.getRMBSign(),currentSettlement.getShipAmount()));
			mTextViewPaid.setText(String.format("%s%.2f",StringUtil.getRMBSign(),currentSettlement.getRealPrice()));
			
			//优惠部分
			mTextCoupon.setText(currentSettlement.getCouponCount()+"张可用");
			mTextCouponDesc.setText(currentSettlement.getCouponMoneyWord());
			mTextDiscount.setText(String.format("-%s%.2f",StringUtil.getRMBSign(),currentSettlement.getCouponMoney()));
			
			//账号余额
			if(currentSettlement.getIsMoney()==1){
				mCheckBoxIsVipBalancePay.setTag(true);
				mCheckBoxIsVipBalancePay.setBackgroundResource(R.drawable.switch_on);
			}else{
				mCheckBoxIsVipBalancePay.setTag(false);
				mCheckBoxIsVipBalancePay.setBackgroundResource(R.drawable.switch_off);
			}
			mTextViewAccountVipBalance.setText(String.format("%s%.2f",StringUtil.getRMBSign(),currentSettlement.getMoney()));
			mTextViewVipBalancePay.setText(String.format("%s%.2f",StringUtil.getRMBSign(),currentSettlement.getUseMoney()));
			
			
			// receive 1 shows the store, the phone row and the pickup-time label, and hides the
			// shipping fee. receive 2 shows the address and the shipping fee and hides the phone
			// row. Any other value changes none of these views.
			if(currentSettlement.getReceive() == 1) {
				mStoreName.setText(currentStore.getStoreName());
				mStoreLayout.setVisibility(View.VISIBLE);
				mAddressLayout.setVisibility(View.GONE);
				mCollectTel.setVisibility(View.VISIBLE);	
				
				//自提的话
				mSelectTime.setText(R.string.collect_time);
				mShippingFeeLine.setVisibility(View.GONE);
				mShippingFeeLayout.setVisibility(View.GONE);	
			} else if (currentSettlement.getReceive() == 2) {
				// This relies on currentAddress being set by getOrderParams. receive 2 is only
				// requested when it was non-null.
				mConsigneeName.setText(String.format("%s\t%s", 
						currentAddress.getName(), currentAddress.getMobile()));
				mAddressName.setText(String.format("%s %s", 
						currentAddress.getAddress(), currentAddress.getHouseNumber()));
				mStoreLayout.setVisibility(View.GONE);
				mAddressLayout.setVisibility(View.VISIBLE);
				mCollectTel.setVisibility(View.GONE);
				
				//配送的话
				mSelectTime.setText(R.string.deliver_time);
				mShippingFeeLine.setVisibility(View.VISIBLE);
				mShippingFeeLayout.setVisibility(View.VISIBLE);		
			}
		}
	}
	
	/**
	 * Handles addOrder replies. Every reply ends the loading state and re-enables submit before
	 * the result is examined.
	 */
	private Handler submitHandler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			SettlementActivity.super.loadComplete();
			mSubmitOrder.setEnabled(true);
			DataResult<?> message;
			switch (msg.what) {
			case 0:
				// Set for every what 0 reply before the result code is checked.
				isSubmitOrder=true;
				DataResult<OrderPay> result = (DataResult<OrderPay>) msg.obj;
				// Code 0 passes the order on to payment or detail. Any other code only shows the
				// server message.
				if (result.getCode() == 0) {
					handlerResult(result.getData());
				} else {
					MyToast.show(SettlementActivity.this, result.getMessage());
				}
				break;
			case 1:
				message = (DataResult<?>) msg.obj;
				MyToast.show(SettlementActivity.this,message.getMessage());
				break;
			case -200:
				MyToast.show(SettlementActivity.this, R.string.request_data_failure);
				break;
			case 6:
				message = (DataResult<?>) msg.obj;
				MyToast.show(SettlementActivity.this, message.getMessage());
				break;
			// An out-of-stock reply leaves the screen the same way as a quote reply with what 4.
			case 4:
				DataResult<?> noStock = (DataResult<?>) msg.obj;
				notStockBack(noStock);
				break;
			default:
				MyToast.show(SettlementActivity.this, R.string.request_failure);
				break;
			}
		}
	};
}
