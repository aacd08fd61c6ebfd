/*
 * List adapter that shows one balance-log entry per row with its order number, time and signed
 * amount. It keeps the caller's list reference, counts zero rows while that list is null, and
 * AddData creates or appends to it before refreshing. Rows are reused through an ItemViewCache
 * stored in each view's tag.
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

public class MyBalanceAdapter extends BaseAdapter {
	private List<BalanceLog> mBalanceLogs = null;
	private Context mContext;
	public MyBalanceAdapter(Context mContext,
			List<BalanceLog> mBalanceLogs) {
		super();
		this.mContext = mContext;
		this.mBalanceLogs = mBalanceLogs;
	}
	
	@Override
	public int getCount() {
		return null == mBalanceLogs ? 0 :mBalanceLogs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item; callers read rows by position only.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its three text views cached in the tag once; reused rows skip
		// the lookups.
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_balance_item,null);
			ItemViewCache itemView = new ItemViewCache();
			itemView.mNumber = (TextView)convertView.findViewById(R.id.my_balance_item_number);
			itemView.mTime = (TextView)convertView.findViewById(R.id.my_balance_item_time);
			itemView.mAmount = (TextView)convertView.findViewById(R.id.my_balance_item_amount);
			convertView.setTag(itemView);
		}
		ItemViewCache viewItem = (ItemViewCache) convertView.getTag();
		BalanceLog balanceLog = mBalanceLogs.get(position);
		viewItem.mNumber.setText(balanceLog.getOrderSn());
		viewItem.mTime.setText(balanceLog.getCreatedTime());
		// Balance type 1 gets "-", any other type "+"; %.0f rounds to a whole number, so type 1
		// with 25.0 shows "-25".
		viewItem.mAmount.setText(String.format("%s%.0f",
				balanceLog.getBalanceType() == 1 ? "-" : "+",
				balanceLog.getChangeAmount()));
		return convertView;
	}
	
	/**
	 * 添加数据,刷新
	 * @param balanceLog
	 */
	public void AddData(List<BalanceLog> balanceLog){
		// Creates the list on first use so data can be added to an adapter built with null.
		if(null ==mBalanceLogs){
			mBalanceLogs = new ArrayList<BalanceLog>();
		}
		mBalanceLogs.addAll(balanceLog);
		notifyDataSetChanged();
	}
	
	private class ItemViewCache {
		public TextView mNumber;
		public TextView mTime;
		public TextView mAmount;
	}
}
