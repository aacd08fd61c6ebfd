/*
 * Binds each product of an order to a row showing its image, its name with the specification in
 * parentheses, the quantity and the price. Inflated rows are reused through a tagged view cache.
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
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.entity.OrderProductDetail;
import com.melvirio.mall.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

	private Context mContext = null;
	private ImageLoader imageLoader = null;
	/**
	 * Held as the caller passed it, not copied; null gives zero rows.
	 */
	private List<OrderProductDetail> mOrderProcuts = null;
	
	public OrderDetailAdapter(Context context, List<OrderProductDetail> orderProcuts,ImageLoader imageLoader){
		this.mContext = context;
		this.mOrderProcuts = orderProcuts;
		this.imageLoader = imageLoader;
	}
	
	@Override
	public int getCount() {
		return this.mOrderProcuts == null ? 0 : this.mOrderProcuts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so products cannot be read back through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if(contentView == null){
			contentView = LayoutInflater.from(this.mContext).inflate(R.layout.order_detail_product_item, null);
			
			ItemViewCache itemView = new ItemViewCache();
			itemView.mIcon = (ImageView) contentView.findViewById(R.id.order_detail_product_item_icon);
			itemView.mTitle = (TextView) contentView.findViewById(R.id.order_detail_product_item_title);
			itemView.mPrice = (TextView) contentView.findViewById(R.id.order_detail_product_item_price);
			itemView.mNumber = (TextView) contentView.findViewById(R.id.order_detail_product_item_number);
			itemView.mLine = contentView.findViewById(R.id.order_detail_product_item_line);
			
			contentView.setTag(itemView);
		}
		
		ItemViewCache viewItem = (ItemViewCache) contentView.getTag();
		// The first row's divider is INVISIBLE and keeps its space, while every other row's is
		// GONE and takes none.
		if(position == 0){
			viewItem.mLine.setVisibility(View.INVISIBLE);
		} else {
			viewItem.mLine.setVisibility(View.GONE);
		}
		OrderProductDetail item = this.mOrderProcuts.get(position);
		// For example, name Tea and specification 500ml show as Tea (500ml).
		viewItem.mTitle.setText(item.getName() + " (" + item.getSpecification() + ")");
		// %d expects an integer quantity, so 3 shows as x3.
		viewItem.mNumber.setText(String.format("x%d", item.getNumber()));
		viewItem.mPrice.setText(String.format("%s%.2f", StringUtil.getRMBSign(), item.getPrice()));
		// The context must be an Activity because it is cast to one to read the shared image
		// options.
		this.imageLoader.displayImage(item.getPic(), viewItem.mIcon, MallApplication.getApplication((Activity)this.mContext).options);
		
		return contentView;
	}
	
	private class ItemViewCache {
		public TextView mTitle;
		public TextView mNumber;
		public TextView mPrice;
		public ImageView mIcon;
		public View mLine;
	}

}
