/*
 * Adapts the list of recharge amounts for a grid and highlights the single selected amount. The
 * selection is matched by id rather than by object identity, and setCurrentItem triggers a redraw
 * so getView restyles every cell; a null selection leaves all cells grey.
 */
package com.melvirio.mall.module.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.RechargeAmount;

import java.util.List;

public class RechargeAmountAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<RechargeAmount> mAmounts = null;
	private LayoutInflater inflater = null;
	/**
	 * The selected amount, read by the activity when it submits; it stays null until
	 * setCurrentItem is called.
	 */
	private RechargeAmount currentItem = null;

	public RechargeAmountAdapter(Context context, List<RechargeAmount> amounts) {
		super();
		this.mContext = context;
		this.mAmounts = amounts;
		inflater = LayoutInflater.from(mContext);
	}

	public RechargeAmount getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(RechargeAmount type) {
		currentItem = type;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAmounts == null ? 0 : mAmounts.size();
	}

	@Override
	public Object getItem(int position) {
		return mAmounts == null ? null : mAmounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, while the selection is matched by the entity's own
		// id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewCache itemCache;
		if (convertView == null) {
			// Inflated without a parent; the holder is built and tagged only for new cells, and
			// recycled cells take it back from their tag.
			convertView = inflater.inflate(R.layout.user_recharge_item, null);
			itemCache = new ItemViewCache();
			itemCache.mTextTitle = (TextView) convertView
					.findViewById(R.id.user_recharge_item_title);
			itemCache.mTextLable = (TextView) convertView
					.findViewById(R.id.user_recharge_item_lable);
			itemCache.mLayoutContext = (LinearLayout) convertView
					.findViewById(R.id.user_recharge_item_layout);
			convertView.setTag(itemCache);
		} else {
			itemCache = (ItemViewCache) convertView.getTag();
		}

		RechargeAmount item = mAmounts.get(position);
		// Both branches set the background and both text colours, so a recycled cell never keeps
		// the style of the amount it showed before.
		if (currentItem != null && currentItem.getId() == item.getId()) {

			itemCache.mLayoutContext
					.setBackgroundResource(R.drawable.corners_main_style);
			itemCache.mTextTitle.setTextColor(ContextCompat.getColor(mContext,
					R.color.white));
			itemCache.mTextLable.setTextColor(ContextCompat.getColor(mContext,
					R.color.white));
		} else {
			itemCache.mLayoutContext
					.setBackgroundResource(R.drawable.button_gray_border);
			itemCache.mTextTitle.setTextColor(ContextCompat.getColor(mContext,
					R.color.button_gray));
			itemCache.mTextLable.setTextColor(ContextCompat.getColor(mContext,
					R.color.button_gray));
		}

		// The title shows the amount's name and the label its pay name, whichever style was
		// applied.
		itemCache.mTextTitle.setText(item.getName());
		itemCache.mTextLable.setText(item.getPayName());
		return convertView;
	}

	private class ItemViewCache {
		public TextView mTextLable;
		public TextView mTextTitle;
		public LinearLayout mLayoutContext;
	}
}
