/*
 * Lists the user's orders, filtered by an orderType read from the launching intent. loadData
 * builds the adapter and requests the first page, onLoadMore requests the next one, and showData
 * appends each reply and tracks currentPage and isEnd. Row actions come back through
 * OrderAdapter's listener. Paying goes through PayHelper, cancelling asks for confirmation and
 * then calls the order service, and both mark the order in the adapter by id rather than
 * reloading; tapping a row opens OrderDetailActivity.
 */
package com.melvirio.mall.module.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melvirio.mall.R;
import com.melvirio.mall.common.PayHelper;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.Order;
import com.melvirio.mall.entity.PagerList;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.PagerConfig;
import com.melvirio.mall.view.MessageDialog;
import com.melvirio.mall.view.PageListView;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements
		OrderAdapter.OnOrderAdapterClickListener,PageListView.OnPageListener {

	/**
	 * Filter codes sent to getOrderHistory; ALL is used when the intent carries no orderType
	 * extra.
	 */
	public static final int WAIT_PAY = 1;
	public static final int WAIT_RECEIPT = 2;
	public static final int COMPLETE = 3;
	public static final int ALL = 4;

	@XView(R.id.user_my_order_listview)
	private PageListView mListView;

	private String token;
	private OrderAdapter adapter = null;
	private int orderType = ALL;
	private int currentPage = PagerConfig.DEFAULT_PAGE;
	private int pageSize = PagerConfig.PAGE_SIZE;
	private boolean isEnd = false;
	
	@Override
	protected int getContentViewID() {
		return R.layout.user_my_order;
	}

	@Override
	protected void initView() {
		getHeadTitle().setText(R.string.my_order);
		token = getToken();
		if (getIntent().getExtras() != null) {
			// Only the three specific filters change the title; ALL or any other value keeps the
			// my_order title set above.
			orderType = getIntent().getExtras().getInt("orderType", ALL);
			switch (orderType) {
			case WAIT_PAY:
				getHeadTitle().setText(R.string.order_wait_pay);
				break;
			case WAIT_RECEIPT:
				getHeadTitle().setText(R.string.order_wait_delivery);
				break;
			case COMPLETE:
				getHeadTitle().setText(R.string.order_complete);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void bindEvent() {
		mListView.setOnPageListener(this);
		setListViewImageLoaderScrollListener(mListView,mListView.getOnScrollListener());
	}

	@Override
	protected void loadData() {
		super.loadData();
		List<Order> orders = new ArrayList<Order>();
		adapter = new OrderAdapter(this,orders,imageLoader);
		adapter.setOnOrderAdapterClickListener(this);
		mListView.setAdapter(adapter);
		loadPager(currentPage);
	}
	
	/**
	 * Requests stop once a reply has set isEnd; filter, page and size go to the order service, and
	 * the reply returns to httpCallBack.
	 */
	private void loadPager(int page) {
		if(!isEnd){
			RemoteClient
			.getInstance()
			.getOrderService()
			.getOrderHistory(orderType, page, pageSize, token,getUniqueDeviceId(), httpCallback);
		}
	}
	
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0:
			@SuppressWarnings("unchecked")
			DataResult<PagerList<List<Order>>> rst = (DataResult<PagerList<List<Order>>>) obj;
			this.showData(rst.getData());
			break;
		default:
			super.httpCallBack(what, obj, data);
			mListView.setLoadEnd(isEnd);
			break;
		}
	};

	private void showData(PagerList<List<Order>> data) {
		if (data == null || data.getList() == null)
			super.loadEmpty();
		else {
			// As in the bean log, an empty first page shows the empty state and ends paging, while
			// later pages are appended as received.
			if (data.getPage() == 1) {
				super.loadComplete();
				if (data.getList() == null || data.getList().size() == 0) {
					super.loadEmpty();
					mListView.setLoadEnd(true);
				} else {
					isEnd = data.isEnd();
					mListView.setLoadEnd(isEnd);
					currentPage = data.getPage();
					adapter.AddData(data.getList());
				}
				isDialogLoadView = true;
			} else {
				isEnd = data.isEnd();
				mListView.setLoadEnd(isEnd);
				currentPage = data.getPage();
				adapter.AddData(data.getList());
			}
		}
	}

	@Override
	public void onLoadMore() {
		loadPager(currentPage+1);
	}

	@Override
	public void onPay(final Order order) {
		PayHelper.from(this).setOnListener(new PayHelper.OnPayHelperListener() {
			@Override
			public void onPayResult(boolean isComplete, String msg) {
				if (isComplete) {
					// state 1: order paid
					adapter.setSuccess(order.getOrderId(), 1);
				}
				// The message is shown whether or not payment completed; only a completed payment
				// updates the row.
				MyToast.show(MyOrderActivity.this, msg);
			}
		}).pay(order.getOrderSn());
	}

	@Override
	public void onCancel(final Order order) {
		MessageDialog dialog = MessageDialog.from(this, getResources()
				.getString(R.string.order_cancel_msg), true);
		dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {
			@Override
			public void onDialogResult(MessageDialog.MessageResult click) {
				// Only the right button confirms; any other choice leaves the order untouched.
				if (click == MessageDialog.MessageResult.RIGHT) {
					cancelOrder(order);
				}
			}
		});
		dialog.show();
	}

	private void cancelOrder(final Order order) {
		// This calls the base loadData, not this class's override, so the list and adapter are not
		// rebuilt; it is paired with loadComplete at the top of the handler below.
		super.loadData();
		RemoteClient.getInstance().getOrderService()
				.cancelOrder(order.getOrderSn(), getToken(), getUniqueDeviceId(), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						MyOrderActivity.super.loadComplete();
						switch (msg.what) {
						case 0:
							// state 2: order canceled
							adapter.setSuccess(order.getOrderId(), 2);
							break;
						default:
							MyOrderActivity.super.httpCallBack(msg.what,
									msg.obj, msg.getData());
							break;
						}
						super.handleMessage(msg);
					}
				});
	}

	@Override
	public void onClickItem(Order order) {
		Bundle bundle = new Bundle();
		// The detail screen receives only the order serial number, under the key order_sn.
		bundle.putString("order_sn", order.getOrderSn());
		ActivityUtil.startActivity(this, OrderDetailActivity.class, bundle);
	}

}
