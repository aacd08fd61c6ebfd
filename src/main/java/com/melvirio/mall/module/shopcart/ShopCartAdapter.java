/*
 * Lists cart lines in a ListView, each row showing name, price and quantity with add and delete
 * icons. getView fills recycled rows through a view cache kept in the row's tag. It also tags both
 * icons with an action code and the row's product, so the single onClick handler can tell them
 * apart. A click sends a one-unit copy of the product to ShopCartManager and does not change
 * mProducts, so the shown rows change only when bindDataSource is handed new data.
 */
package com.melvirio.mall.module.shopcart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.OrderProduct;
import com.melvirio.mall.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopCartAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Action codes stored under R.id.tag_action on the two icons and read back in onClick to pick
	 * the cart operation.
	 */
	private final int ADD = 0;
	private final int DELETE = 1;
	private Activity mContext = null;
	private List<OrderProduct> mProducts = null;

	public ShopCartAdapter(Activity c, List<OrderProduct> data) {
		mContext = c;
		mProducts = data;
	}

	@Override
	public int getCount() {
		return mProducts == null ? 0 : mProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list has no view to recycle; its child views are stored
		// in the tag so later calls skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shop_cart_item, null);
			ItemViewCache itemView = new ItemViewCache();
			itemView.mTitle = (TextView) convertView
					.findViewById(R.id.shop_cart_item_title);
			itemView.mPrice = (TextView) convertView
					.findViewById(R.id.shop_cart_item_price);
			itemView.mNumber = (TextView) convertView
					.findViewById(R.id.shop_cart_item_number);
			itemView.mDelete = (ImageView) convertView
					.findViewById(R.id.shop_cart_item_delete);
			itemView.mAdd = (ImageView) convertView
					.findViewById(R.id.shop_cart_item_add);
			convertView.setTag(itemView);
		}
		ItemViewCache viewItem = (ItemViewCache) convertView.getTag();
		OrderProduct product = mProducts.get(position);
		viewItem.mTitle.setText(product.getProductName());
		// The price is the sign from StringUtil.getRMBSign() followed by two decimals, so a price
		// of 12.5 shows as that sign then 12.50.
		viewItem.mPrice.setText(String.format("%s%.2f",
				StringUtil.getRMBSign(), product.getPrice()));
		viewItem.mNumber.setText(String.format("%d", product.getNumber()));
		// Tags and listener are reset on every call, reused row or not, because a recycled row
		// still carries the product of the position it showed before.
		viewItem.mDelete.setTag(R.id.tag_action, DELETE);
		viewItem.mDelete.setTag(R.id.tag_data, product);
		viewItem.mDelete.setOnClickListener(this);
		viewItem.mAdd.setTag(R.id.tag_action, ADD);
		viewItem.mAdd.setTag(R.id.tag_data, product);
		viewItem.mAdd.setOnClickListener(this);
		return convertView;
	}

	/**
	 * The constructor keeps the caller's list, so this clears and refills that same list in place;
	 * given that very list, it copies it into a new one instead.
	 */
	public void bindDataSource(List<OrderProduct> data) {
		if (this.mProducts == null || this.mProducts == data) {
			this.mProducts = new ArrayList<OrderProduct>();
		} else {
			this.mProducts.clear();
		}
		this.mProducts.addAll(data);
		notifyDataSetChanged();
	}

	private class ItemViewCache {
		public TextView mTitle;
		public TextView mPrice;
		public TextView mNumber;
		public ImageView mDelete;
		public ImageView mAdd;
	}

	@Override
	public void onClick(View v) {
		// Both tags were set in getView; the action integer chooses between cartProductPlus and
		// cartProductMinus.
		int action = (Integer) v.getTag(R.id.tag_action);
		OrderProduct product = (OrderProduct) v.getTag(R.id.tag_data);
		ShopCartManager mgr = ShopCartManager.from(mContext);
		// a single unit of the clicked product is added or removed
		OrderProduct prod = new OrderProduct();
		prod.setProductId(product.getProductId());
		prod.setNumber(1);
		prod.setType(product.getType());
		prod.setProductName(product.getProductName());
		prod.setPrice(product.getPrice());
		switch (action) {
		case ADD:
			mgr.cartProductPlus(prod);
			break;
		case DELETE:
			mgr.cartProductMinus(prod);
			break;
		}
	}
}
