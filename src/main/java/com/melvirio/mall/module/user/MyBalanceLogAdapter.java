/*
 * Renders balance log entries as rows showing the transaction type, the date and time, and a
 * signed amount. AddData lets a caller append pages of entries. AddData appends to the list handed
 * to the constructor, so a caller holding that list sees the new entries too.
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
import com.melvirio.mall.entity.VipBalanceLog;

import java.util.ArrayList;
import java.util.List;

public class MyBalanceLogAdapter extends BaseAdapter {

	private List<VipBalanceLog> mBalanceLogs = null;

	private Context mContext;

	public MyBalanceLogAdapter(Context context, List<VipBalanceLog> balanceLogs) {
		mContext = context;
		mBalanceLogs = balanceLogs;
	}

	@Override
	public int getCount() {
		return mBalanceLogs == null ? 0 : mBalanceLogs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so rows cannot be looked up through this adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows get their three text views cached in the tag, and recycled rows reuse them.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_balance_log_item, null);
			ItemViewCache itemView = new ItemViewCache();
			itemView.mTranType = (TextView) convertView.findViewById(R.id.user_balance_log_item_context);
			itemView.mTime = (TextView) convertView.findViewById(R.id.user_balance_log_item_time);
			itemView.mAmount = (TextView) convertView.findViewById(R.id.user_balance_log_item_amount);
			convertView.setTag(itemView);
		}

		ItemViewCache viewItem = (ItemViewCache) convertView.getTag();
		VipBalanceLog log = mBalanceLogs.get(position);
		viewItem.mTranType.setText(log.getTranType());
		// The date and time are joined with one space.
		viewItem.mTime.setText(String.format("%s %s", log.getTranDate(), log.getTranTime()));
		// The type mark is printed before the amount, which has two decimals; for example, mark
		// "+" and total 5 give "+5.00".
		viewItem.mAmount.setText(String.format("%s%.2f", log.getTypeMark(), log.getTranTotal()));
		return convertView;
	}

	public void AddData(List<VipBalanceLog> logs) {
		if (mBalanceLogs == null) {
			mBalanceLogs = new ArrayList<VipBalanceLog>();
		}
		// A null list is replaced by a new one first. The logs argument itself must not be null.
		mBalanceLogs.addAll(logs);
		notifyDataSetChanged();
	}

	private class ItemViewCache {
		public TextView mTranType;
		public TextView mTime;
		public TextView mAmount;
	}
}
