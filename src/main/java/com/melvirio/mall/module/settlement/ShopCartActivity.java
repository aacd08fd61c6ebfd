/*
 * Shows the shopping cart screen: it gathers the locally stored cart products, the default store,
 * the address and the receive type, sends them through the order service's showCart call, and
 * renders the reply into a list header (address, delivery time, shipping notice) and a
 * ShopCartAdapter list. The last reply is kept in currentShopCartInfo, and later steps read it:
 * its delivery date, delivery id and address id go into the next loadCart, and its key goes to the
 * submit check. The cart reloads on resume once a first reply has been shown, on each cart change,
 * after a delivery time is picked and after a product error dialog. Submitting first calls
 * checkCartProduct, whose handler opens the order submission screen on code 0 or shows the server
 * message on code 9.
 */
package com.melvirio.mall.module.settlement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.DeliveryDay;
import com.melvirio.mall.entity.DeliveryHour;
import com.melvirio.mall.entity.ShopCartCurrentTime;
import com.melvirio.mall.entity.ShopCartInfo;
import com.melvirio.mall.entity.ShopCartProductBase;
import com.melvirio.mall.entity.ShopCartShipInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.module.store.StoreListTabActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MainAction;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.MessageDialog;
import com.melvirio.xquick.XView;

import java.util.List;

/**
 * 购物车 Activity
 */
public class ShopCartActivity extends BaseActivity {

	/** 商品列表 */
	@XView(R.id.ac_shop_cart_list)
	private ListView					mListView;

	/** 商品总价 */
	@XView(R.id.ac_shop_cart_total_price)
	private TextView					mTextTotalPrice;

	/** 立即下单 */
	@XView(R.id.ac_shop_cart_submit)
	private Button						mButtonSubmit;

	/** 列表头部View */
	private View						mViewHeader;

	/** 商品购物车列表适配器 */
	private ShopCartAdapter				mAdapter;

	/** 用户地址和配送方式的布局 */
	private RelativeLayout				mLayoutAddress;
	/**
	 * Header views filled by loadHeaderView; showData sets their text and tag visibility according
	 * to the reply's receive type.
	 */
	private TextView					mTextConsignee;
	private TextView					mTextAddressTag;
	private TextView					mTextAddress;

	/** 配送时间 */
	private RelativeLayout				mLayoutTime;
	private TextView					mTextTimeTag;
	private TextView					mTextTime;
	private TextView					mTextShippingInfo;
	/**
	 * A TextView used as a button; showData shows it only when the ship info status is 1, and a
	 * click opens the main screen at the category action.
	 */
	private TextView					mButtonCoudan;

	// 管理角色
	private ShopCartManager				shopCartManager;		// 购物车控制器
	private LocalStoreManager			localStoreManager;		// 本地仓库控制器

	// 购物车信息
	private ShopCartInfo				currentShopCartInfo;	// 当前购物车信息
	/**
	 * Stays true until showData displays a reply once, so onResume does not reload before the
	 * first load from loadData has finished.
	 */
	private boolean						isFirst	= true;			// 是不是第一次加载

	@Override
	protected int getContentViewID() {
		return R.layout.activity_shop_cart;
	}

	@Override
	protected void initView() {
		super.initView();

		// 标题
		getHeadTitle().setText(R.string.shop_cart);

		// 角色
		shopCartManager = ShopCartManager.from(this);
		localStoreManager = LocalStoreManager.from(this);

		// 初始化控件
		mViewHeader = LayoutInflater.from(this).inflate(R.layout.activity_shop_cart_head, null);
		// The header is added before setAdapter, because older platform versions of ListView
		// accept header views only before an adapter is set.
		mListView.addHeaderView(mViewHeader);
		// Must run before bindEvent, which sets click listeners on the header views found here.
		loadHeaderView();

		// 商品列表
		mAdapter = new ShopCartAdapter(this);
		mListView.setAdapter(mAdapter);

		// 注册观察者
		registerShopCartObserver();
	}

	private void loadHeaderView() {
		mLayoutAddress = (RelativeLayout) mViewHeader.findViewById(R.id.ac_shop_cart_address_layout);
		mTextConsignee = (TextView) mViewHeader.findViewById(R.id.ac_shop_cart_consignee);
		mTextAddressTag = (TextView) mViewHeader.findViewById(R.id.ac_shop_cart_address_tag);
		mTextAddress = (TextView) mViewHeader.findViewById(R.id.ac_shop_cart_address);
		mLayoutTime = (RelativeLayout) mViewHeader.findViewById(R.id.ac_shop_cart_time_layout);
		mTextTimeTag = (TextView) mViewHeader.findViewById(R.id.ac_shop_cart_time_tag);
		mTextTime = (TextView) mViewHeader.findViewById(R.id.ac_shop_cart_time);
		mTextShippingInfo = (TextView) mViewHeader.findViewById(R.id.ac_shop_cart_shipping_info);
		mButtonCoudan = (TextView) mViewHeader.findViewById(R.id.ac_shop_cart_coudan);
	}

	@Override
	protected void bindEvent() {
		super.bindEvent();
		// One listener, this activity, serves every clickable view; onClick tells them apart by
		// view id.
		mButtonSubmit.setOnClickListener(this);
		mLayoutAddress.setOnClickListener(this);
		mLayoutTime.setOnClickListener(this);
		mButtonCoudan.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		loadCart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_shop_cart_submit:
			// 立即下单
			toSubmit();
			break;
		case R.id.ac_shop_cart_address_layout:
			// 进入地址选择界面
			Bundle bundle = new Bundle();
			bundle.putBoolean("isLocation", false);
			ActivityUtil.startActivity(this, StoreListTabActivity.class, bundle);
			break;
		case R.id.ac_shop_cart_time_layout:
			// 选择用户配送信息
			showWindow();
			break;
		case R.id.ac_shop_cart_coudan:
			// 进入凑单
			enterMain(MainAction.CATEGORY);
			break;
		case R.id.shop_cart_empty_button:
			// 进入凑单
			enterMain(MainAction.CATEGORY);
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume because loadData already starts the first request.
		if (!isFirst)
			this.loadCart();
	}

	// 读取购物信息
	private void loadCart() {
		// These defaults are sent as they are when there is no default store, no current delivery
		// time or no address.
		String storeCode = "";					// 商店代码
		String date = "";						// 选择日期
		int deliveryId = 0;						// 收货id
		int addrId = 0;							// 地址id
		int receivedType = 0;					// 收货类型id
		List<ShopCartProductBase> products;		// 商品集合

		// 读取商店代码
		if (localStoreManager.getDefaultStore() != null)
			storeCode = localStoreManager.getDefaultStore().getStoreCode();
		// 读取显示日期和时间ID
		if (currentShopCartInfo != null && currentShopCartInfo.getDeliveryTime() != null
				&& currentShopCartInfo.getDeliveryTime().getCurrentTime() != null) {
			// Date and delivery id echo the last reply, or the dialog choice that showWindow wrote
			// into currentShopCartInfo just before calling loadCart.
			date = currentShopCartInfo.getDeliveryTime().getCurrentTime().getDate();
			deliveryId = currentShopCartInfo.getDeliveryTime().getCurrentTime().getDeliveryId();
		}
		// 读取地址ID
		addrId = getAddressId(localStoreManager);
		// 读取配送方式
		receivedType = localStoreManager.getType();
		// 读取商品
		products = shopCartManager.queryCartProduct();
		// An empty local cart sends no request and shows the empty layout instead.
		if (products == null || products.size() == 0) {
			showEmptyCart();
		} else {
			super.loadData();
			// Disabled while the request runs; showData enables it again only when in-stock
			// products come back, and the error branch of httpCallBack enables it on failure.
			mButtonSubmit.setEnabled(false);
			RemoteClient.getInstance().getOrderService().showCart(storeCode, date, deliveryId, addrId, receivedType,
					products, getToken(), getUniqueDeviceId(), httpCallback);
		}
	}

	/**
	 * @Name 获取服务器返回的InfoAddress的Id
	 */
	private int getAddressId(LocalStoreManager localStoreManager) {
		// Prefers the locally chosen default address, then the address of the last reply, and
		// returns 0 when neither exists.
		int addrId = 0;
		// 首选用户选择的
		if (localStoreManager.getDefaultAddress() != null)
			addrId = localStoreManager.getDefaultAddress().getId();
		// 其次在显示购物车界面时服务器返回的id
		else if (currentShopCartInfo != null && currentShopCartInfo.getAddr() != null)
			addrId = currentShopCartInfo.getAddr().getId();
		return addrId;
	}

	/**
	 * @Name 显示空购物车控件
	 */
	private void showEmptyCart() {
		// isDialogLoadView is cleared only for the loadEmpty call and set back right after.
		isDialogLoadView = false;
		super.loadEmpty();
		isDialogLoadView = true;
		if (mViewEmpty != null) {
			View button = mViewEmpty.findViewById(R.id.shop_cart_empty_button);
			// Routes the empty layout's button to the shop_cart_empty_button case of onClick.
			button.setOnClickListener(this);
		}
	}

	@Override
	protected int getEmptyView() {
		return R.layout.shop_cart_empty;
	}

	// 网络访问回调
	@Override
	protected void httpCallBack(int what, Object obj, Bundle bundle) {
		switch (what) {
		// Code 0 carries the cart reply; every other code re-enables submit and goes to the base
		// handling.
		case 0:
			DataResult<ShopCartInfo> result = (DataResult<ShopCartInfo>) obj;
			showData(result.getData());
			break;
		default:
			mButtonSubmit.setEnabled(true);
			super.httpCallBack(what, obj, bundle);
		}
	}

	// 显示服务器返回的购物车数据
	private void showData(ShopCartInfo data) {
		// Stored before the null check, so a null reply also drops the previous cart info, which
		// loadCart, showWindow and toSubmit then treat as absent.
		currentShopCartInfo = data;

		// 没有购物车数据时显示加载失败
		if (currentShopCartInfo == null) {
			super.loadFailure();
			return;
		}

		// 送货还是自提
		if (data.getReceiveType() == 1) {
			// 自提
			// 显示用户信息
			mTextConsignee.setText(data.getAddr().getMobile());
			mTextAddress.setText(data.getAddr().getDetail());

			// 显示自提文字
			mTextAddressTag.setVisibility(View.VISIBLE);
			mTextAddressTag.setBackgroundResource(R.drawable.corners_hot);
			mTextAddressTag.setText(R.string.collect_self_adress);
			mTextTimeTag.setText(R.string.collect_time);
		} else if (data.getReceiveType() == 2) {
			// 送货
			// 显示用户信息
			if (data.getAddr() != null) {
				mTextConsignee.setText(data.getAddr().getName() + "   " + data.getAddr().getMobile());
				mTextAddress.setText(data.getAddr().getDetail());

				// 显示送货地址文字
				mTextAddressTag.setVisibility(View.VISIBLE);
				mTextAddressTag.setBackgroundResource(R.drawable.corners_main_style);
				mTextAddressTag.setText(R.string.deliver_address);
			} else {
				mTextConsignee.setText(R.string.shop_cart_not_address_msg_1);
				mTextAddress.setText(R.string.shop_cart_not_address_msg_2);
				// A hidden tag is what toSubmit reads as "no address" and refuses to submit.
				mTextAddressTag.setVisibility(View.GONE);
			}

			mTextTimeTag.setText(R.string.deliver_time);
		}

		// 页面中的时间
		if (data.getDeliveryTime() != null && data.getDeliveryTime().getCurrentTime() != null) {
			ShopCartCurrentTime currentTime = data.getDeliveryTime().getCurrentTime();
			mTextTime.setText(currentTime.getTimeName());
		}

		// 显示配送的小文字
		if (data.getShipInfo() != null) {
			ShopCartShipInfo shipInfo = data.getShipInfo();
			// 显示小字部分
			if (shipInfo != null && !StringUtil.isEmpty(shipInfo.getMsg())) {
				mTextShippingInfo.setVisibility(View.VISIBLE);
				mTextShippingInfo.setText(shipInfo.getMsg());
			} else
				mTextShippingInfo.setVisibility(View.GONE);

			// 是否显示凑单按钮
			if (shipInfo.getStatus() == 1) {
				mButtonCoudan.setVisibility(View.VISIBLE);
			} else {
				mButtonCoudan.setVisibility(View.GONE);
			}
		}

		// 显示商品
		mAdapter.setStockProducts(data.getProducts());
		mAdapter.setNotStockProducts(data.getWrongProducts());

		// 显示购物车的商品价格
		mTextTotalPrice.setText(String.format("%s%.2f", StringUtil.getRMBSign(), data.getProductAmount()));

		// 设置提交按钮状态
		if (data.getProducts() != null && data.getProducts().size() > 0)
			mButtonSubmit.setEnabled(true);
		else
			mButtonSubmit.setEnabled(false);

		// 更新购物车数量
		shopCartManager.updateAll(data.getProducts(), data.getWrongProducts()); // 更新本地购物车数量

		super.loadComplete();
		if (isDialogLoadView == false)
			isDialogLoadView = true;

		// Cleared only on a reply that was displayed, so a failed first load keeps onResume from
		// reloading.
		if (isFirst)
			isFirst = false;
	}

	/** 选择用户配送信息 */
	private void showWindow() {
		// The picker opens only once a reply with a delivery time list has been shown.
		if (currentShopCartInfo != null && currentShopCartInfo.getDeliveryTime() != null
				&& currentShopCartInfo.getDeliveryTime().getTimeList() != null) {

			List<DeliveryDay> deliveryDays = currentShopCartInfo.getDeliveryTime().getTimeList();
			ShopCartCurrentTime currentTime = currentShopCartInfo.getDeliveryTime().getCurrentTime();
			// Preselects the current date and delivery id, or null and 0 when the reply had no
			// current time.
			SelectTimeDialog dialog = SelectTimeDialog.from(this, deliveryDays, currentTime == null ? null : currentTime.getDate(),
					currentTime == null ? 0 : currentTime.getDeliveryId());
			dialog.setOnSelectTimeListener(new SelectTimeDialog.OnSelectTimeListener() {
				@Override
				public void onChanged(DeliveryDay deliveryDay, DeliveryHour deliveryHour) {
					// A choice without an hour changes nothing.
					if (deliveryHour != null && currentShopCartInfo != null && currentShopCartInfo.getDeliveryTime() != null) {
						// A cart that came without a current time gets one for the choice.
						if (currentShopCartInfo.getDeliveryTime().getCurrentTime() == null)
							currentShopCartInfo.getDeliveryTime().setCurrentTime(new ShopCartCurrentTime());
						// 读取确定用户选择了什么时间
						ShopCartCurrentTime currentTime = currentShopCartInfo.getDeliveryTime().getCurrentTime();
						currentTime.setDate(deliveryDay.getDate());
						currentTime.setDeliveryId(deliveryHour.getId());

						// 设置显示信息
						String message = String.format("%s%s%s-%s", deliveryDay.getDate(), deliveryDay.getWeek(),
								deliveryHour.getStartTime(), deliveryHour.getEndTime());
						mTextTime.setText(message);
						loadCart();
					}
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void onShopCartChange(int number) {
		// Reached through the observer registered in initView, so adapter plus, minus and delete
		// actions refresh the list and total from a new showCart reply.
		this.loadCart();
	}

	/**
	 * @Name 提交订单
	 */
	private Handler doSubmitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 提交订单
				ShopCartActivity.super.loadComplete();
				Bundle bundle = new Bundle();
				// Key and receive type come from the last cart reply shown.
				bundle.putString("orderKey", currentShopCartInfo.getKey());
				bundle.putInt("receiveType", currentShopCartInfo.getReceiveType());
				ActivityUtil.startActivity(ShopCartActivity.this, SubmitOrderActivity.class, bundle);
				break;
			case 9:
				// 修改订单中包含的商品
				ShopCartActivity.super.loadComplete();
				showProductError((DataResult<Object>) msg.obj);
				break;
			default:
				// Other codes go to the activity base error handling with the message's data
				// bundle.
				ShopCartActivity.super.httpCallBack(msg.what, msg.obj, msg.getData());
			}
			// This super is Handler's own handleMessage, not the activity's.
			super.handleMessage(msg);
		}
	};

	/** 提交给服务器检测 */
	private void toSubmit() {
		// 判断用户是否填写了地址
		if (currentShopCartInfo != null) {

			// The tag is hidden only for type 2 replies without an address, so that case stops
			// here with a toast.
			if (mTextAddressTag.getVisibility() != View.VISIBLE) {
				MyToast.show(this, R.string.shop_cart_not_address_msg_3);
			} else if (localStoreManager.getDefaultStore() == null) {
				// No store serves the chosen place (loadCart then sends no store code): no order.
				MyToast.show(this, R.string.address_no_service_message);
			} else {
				// 提交订单
				super.loadData();
				RemoteClient.getInstance().getOrderService()
						.checkCartProduct(localStoreManager.getDefaultStore().getStoreCode(),
								currentShopCartInfo.getKey(), getToken(), getUniqueDeviceId(), doSubmitHandler);
			}
		}
	}

	/**
	 * @Name 商品错误，重新显示
	 */
	private void showProductError(DataResult<Object> resultData) {
		// 信息弹窗
		MessageDialog dialog = MessageDialog.from(this, resultData.getMessage(), true);
		dialog.setMessageButton(MessageDialog.MessageButton.SINGLE_BUTTOM);
		dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {
			@Override
			public void onDialogResult(MessageDialog.MessageResult result) {
				ShopCartActivity.this.loadCart(); // 重新加载购物车信息
			}
		});
		dialog.show();
	}
}
