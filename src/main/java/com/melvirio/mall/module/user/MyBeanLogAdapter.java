/*
 * Backs the bean history list. getView binds each BalanceLog to a recycled row whose three text
 * views are cached in the view tag, and AddData appends a further page to the held list and
 * refreshes the view.
 */
package com.melvirio.mall.module.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.BalanceLog;

import java.util.ArrayList;
import java.util.List;

public class MyBeanLogAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<BalanceLog> mBalanceLogs = null;

	public MyBeanLogAdapter(Context c, List<BalanceLog> data) {
		mContext = c;
		mBalanceLogs = data;
	}

	@Override
	public int getCount() {
		return mBalanceLogs == null ? 0 : mBalanceLogs.size();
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
		// Inflation and findViewById happen only for new rows; reused rows take their cached views
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.user_bean_log_item, null);
			ItemViewCache itemView = new ItemViewCache();
			itemView.mNumber = (TextView) convertView
					.findViewById(R.id.user_bean_log_item_context);
			itemView.mTime = (TextView) convertView
					.findViewById(R.id.user_bean_log_item_time);
			itemView.mAmount = (TextView) convertView
					.findViewById(R.id.user_bean_log_item_amount);
			convertView.setTag(itemView);
		}
		ItemViewCache viewItem = (ItemViewCache) convertView.getTag();
		BalanceLog log = mBalanceLogs.get(position);
		viewItem.mNumber.setText(log.getOrderSn());
		viewItem.mTime.setText(log.getCreatedTime());
		// A balance type of 1 gets a minus sign and any other type a plus; the amount is printed
		// with no decimals, so type 1 with 12.4 shows -12.
		viewItem.mAmount.setText(String.format("%s%.0f", log
				.getBalanceType() == 1 ? "-" : "+", log.getChangeAmount()));
		return convertView;
	}

	/**
	 * Appends rather than replaces, so pages accumulate in arrival order; the list is created here
	 * only when the constructor was given null.
	 */
	public void AddData(List<BalanceLog> data) {
		if (this.mBalanceLogs == null) {
			this.mBalanceLogs = new ArrayList<BalanceLog>();
		}
		this.mBalanceLogs.addAll(data);
		notifyDataSetChanged();
	}

	private class ItemViewCache {
		public TextView mNumber;
		public TextView mTime;
		public TextView mAmount;
	}
}
