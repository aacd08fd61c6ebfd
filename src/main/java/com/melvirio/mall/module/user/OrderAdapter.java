/*
 * Feeds a ListView with one row per order. Each row shows the booked time, pick-up or delivery
 * labels, the amount, the status and a strip of product thumbnails. Pay, cancel and row taps
 * become calls on a listener. getView stores an action code and the order as tags on each
 * clickable view, and the single onClick reads them back to choose onPay, onClickItem or onCancel.
 * AddData appends to the order list and setSuccess edits a matching order in place. Both then call
 * notifyDataSetChanged, so visible rows are rebuilt from the changed data.
 */
package com.melvirio.mall.module.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.entity.Address;
import com.melvirio.mall.entity.Order;
import com.melvirio.mall.entity.OrderProduct;
import com.melvirio.mall.util.DisplayUtil;
import com.melvirio.mall.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Used for inflating, resources and dp conversion, and also cast to Activity when reading the
	 * image options, so it must be an Activity.
	 */
	private Context mContext = null;
	/**
	 * Held as the caller passed it, not copied; it may be null until AddData creates a list.
	 */
	private List<Order> mOrders = null;
	private ImageLoader mImageLoader = null;
	/**
	 * May stay null, and onClick then ignores every tap.
	 */
	private OnOrderAdapterClickListener mOrderAdapterClickListener = null;
	
	/**
	 * Action codes stored under R.id.tag_action on clickable views and matched in onClick.
	 */
	private static final int PAY = 0;
	private static final int ITEM = 1;
	private static final int CANCEL = 2;
	
	public OrderAdapter(Context context, List<Order> orders, ImageLoader imageLoader){
		this.mContext = context;
		this.mOrders = orders;
		this.mImageLoader = imageLoader;
	}
	
	public void setOnOrderAdapterClickListener(OnOrderAdapterClickListener listener){
		mOrderAdapterClickListener = listener;
	}
	
	@Override
	public int getCount() {
		return mOrders == null ? 0 : mOrders.size();
	}

	/**
	 * Appends a page of orders, first creating the backing list if the adapter was built with
	 * null; a null argument makes addAll throw.
	 */
	public void AddData(List<Order> list){
		if(this.mOrders == null){
			this.mOrders = new ArrayList<Order>();
		}
		this.mOrders.addAll(list);
		this.notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		return mOrders == null ? 0 : mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Read before any view reuse, so the row always binds this position's order.
		Order data = mOrders.get(position);
		// Recycled rows already carry their ItemViewCache tag, so the findViewById lookups run
		// once per inflated row.
		if(contentView == null){
			contentView = LayoutInflater.from(mContext).inflate(R.layout.user_my_order_list_item, null);
			
			ItemViewCache itemView = new ItemViewCache();
			itemView.mContentLayout = (LinearLayout) contentView.findViewById(R.id.user_my_order_item_layout);
			itemView.mImageLayout = (LinearLayout) contentView.findViewById(R.id.my_order_item_image_ll);
			itemView.mTime = (TextView) contentView.findViewById(R.id.my_order_item_time);
			itemView.mTagTime = (TextView) contentView.findViewById(R.id.my_order_item_time_tag);
			itemView.mTagStore = (TextView) contentView.findViewById(R.id.my_order_item_store_tag);
			itemView.mStore = (TextView) contentView.findViewById(R.id.my_order_item_store);
			itemView.mStatus = (TextView) contentView.findViewById(R.id.my_order_item_status);
			itemView.mGoPay = (TextView) contentView.findViewById(R.id.my_order_item_pay);
			itemView.mAmount = (TextView) contentView.findViewById(R.id.my_order_item_amount);
			itemView.mCancel = (TextView) contentView.findViewById(R.id.my_order_item_cancel);
			
			contentView.setTag(itemView);
		}
		
		ItemViewCache viewItem = (ItemViewCache) contentView.getTag();
		viewItem.mTime.setText(String.format("%s %s", data.getBespokeDay(), data.getBespokeTime()));
		// Type 1 uses the pick-up labels and the store name; type 2 uses the delivery labels and
		// the receiver's address.
		if(data.getReceiveType() == 1){
			viewItem.mTagTime.setText(R.string.pick_up_time_tag);
			viewItem.mTagStore.setText(R.string.pick_up_tag);
			viewItem.mStore.setText(data.getStoreName());
		} else if(data.getReceiveType() == 2){
			viewItem.mTagTime.setText(R.string.deliver_time_tag);
			viewItem.mTagStore.setText(R.string.deliver_address_tag);
			if(data.getReceive() != null){
				Address addr = data.getReceive();
				// The name is followed by a space, while city, area, street and house number are
				// joined with no separator.
				viewItem.mStore.setText(addr.getName() + " " + addr.getCityName() + addr.getAreaName() + addr.getAddress() + addr.getHouseNumber());
			} else {
				viewItem.mStore.setText("null");
			}
		} 
		// %.2f prints the pay amount with two decimals after the currency sign, e.g. 12.5 becomes
		// 12.50.
		viewItem.mAmount.setText(String.format("%s%.2f", StringUtil.getRMBSign(), data.getPayAmount()));
		viewItem.mStatus.setText(data.getStatusName());
		// Cleared first because a recycled row still holds the thumbnails of the order it showed
		// before.
		viewItem.mImageLayout.removeAllViews();
		
		// One params object is shared by every thumbnail in this row: a 60dp square with a 10px
		// left margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
	    );
		params.leftMargin = 10;
		int width = DisplayUtil.dip2px(mContext, 60);
		params.height = width;
		params.width = width;
		
		if(data.getProducts() != null ){
			for(OrderProduct item : data.getProducts()){
				ImageView imageItem = new ImageView(mContext);
				imageItem.setLayoutParams(params);
				imageItem.setScaleType(ImageView.ScaleType.FIT_XY);
				viewItem.mImageLayout.addView(imageItem);
				// The context is cast to Activity to read the application's shared display
				// options; the image arrives in each new ImageView asynchronously.
				mImageLoader.displayImage(item.getProductPic(), imageItem, MallApplication.getApplication((Activity)mContext).options);
			}
		}
		
		// The pay button shows only when status is 1 and payStatus is 0; otherwise GONE removes it
		// from the layout.
		if(data.getStatus() == 1 && data.getPayStatus() == 0){
			viewItem.mGoPay.setVisibility(View.VISIBLE);
			// Tags and listener are set again on every bind because a recycled button still
			// carries the previous order in tag_data.
			viewItem.mGoPay.setTag(R.id.tag_action, PAY);
			viewItem.mGoPay.setTag(R.id.tag_data, data);
			viewItem.mGoPay.setOnClickListener(this);
		} else {
			viewItem.mGoPay.setVisibility(View.GONE);
		}
		
		//设置取消按钮
		if(data.getIsCancel() == 1){
			// An isCancel of 1 enables and shows cancel; otherwise it is disabled and INVISIBLE,
			// keeping its space so the row layout does not shift.
			viewItem.mCancel.setEnabled(true);
			viewItem.mCancel.setVisibility(View.VISIBLE);
			viewItem.mCancel.setTag(R.id.tag_action, CANCEL);
			viewItem.mCancel.setTag(R.id.tag_data, data);
			viewItem.mCancel.setOnClickListener(this);
		} else {
			viewItem.mCancel.setEnabled(false);
			viewItem.mCancel.setVisibility(View.INVISIBLE);
		}
		
		// Both the content layout and the thumbnail strip report ITEM, so tapping the images opens
		// the same order as tapping the row.
		viewItem.mContentLayout.setTag(R.id.tag_action, ITEM);
		viewItem.mContentLayout.setTag(R.id.tag_data, data);
		viewItem.mContentLayout.setOnClickListener(this);
		
		viewItem.mImageLayout.setTag(R.id.tag_action, ITEM);
		viewItem.mImageLayout.setTag(R.id.tag_data, data);
		viewItem.mImageLayout.setOnClickListener(this);

		return contentView;
	}
	
	/**
	 * Kept as the row's tag so binding a recycled row skips the view lookups.
	 */
	private class ItemViewCache {
		public TextView mTime;
		public TextView mTagTime;
		public TextView mStore;
		public TextView mTagStore;
		public TextView mStatus;
		public TextView mAmount;
		public TextView mGoPay;
		public LinearLayout mImageLayout;
		public LinearLayout mContentLayout;
		public TextView mCancel;
	}

	@Override
	public void onClick(View v) {
		// Each view given this listener has had both tags set in getView, which the Integer
		// unboxing here relies on.
		int action = (Integer) v.getTag(R.id.tag_action);
		Order data = (Order) v.getTag(R.id.tag_data);
		// Taps are dropped when no listener is set, and a code outside the three actions matches
		// no case.
		if(mOrderAdapterClickListener != null){
			switch(action){
			case PAY : mOrderAdapterClickListener.onPay(data); break;
			case ITEM : mOrderAdapterClickListener.onClickItem(data); break;
			case CANCEL : mOrderAdapterClickListener.onCancel(data); break;
			}
		}
	}

	/**
	 * Each callback receives the Order that getView stored on the tapped view.
	 */
	public static interface OnOrderAdapterClickListener{
		public void onPay(Order data);
		public void onClickItem(Order data);
		public void onCancel(Order data);
	}
	
	/**
	 * Scans linearly for the first order with this id and updates it after payment (type 1) or
	 * cancellation (type 2). Both types set payStatus to 1. Type 2 also sets isCancel to 0, so the
	 * next bind hides the cancel button. If no id matches, nothing changes; a found order with
	 * another type is left as is but still triggers a refresh.
	 */
	public void setSuccess(int orderId, int type){
		if(mOrders != null){
			Order o = null;
			for(Order item : mOrders){
				if(item.getOrderId() == orderId){
					o = item;
					break;
				}
			}
			if(o != null){
				switch(type){
				case 1: 
					o.setPayStatus(1);
					// The status text is taken from local resources and stays until the list is
					// loaded again.
					o.setStatusName(mContext.getResources().getString(R.string.pay_success_status));
					break;
				case 2: 
					o.setPayStatus(1);
					o.setIsCancel(0);
					o.setStatusName(mContext.getResources().getString(R.string.cancel_success_status));
					break;
				}
				notifyDataSetChanged();
			}
		}
	}
}
