/*
 * Lists an order's log entries, each row showing the entry's created time and its notes, and
 * reuses inflated rows through a tagged view cache.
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
import com.melvirio.mall.entity.OrderLog;

import java.util.List;

public class OrderLogAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Held as passed in; null means zero rows.
	 */
	private List<OrderLog> mLogs = null;
	
	public OrderLogAdapter(Context context, List<OrderLog> logs){
		this.mContext = context;
		this.mLogs = logs;
	}
	
	@Override
	public int getCount() {
		return this.mLogs == null ? 0 : this.mLogs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry at the position, or the boxed value 0 when no list was given.
		return this.mLogs == null ? 0 : this.mLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Only new rows are inflated and given a cache; recycled rows keep theirs, so binding only
		// sets the two texts.
		if(contentView == null){
			contentView = LayoutInflater.from(this.mContext).inflate(R.layout.order_detail_list_log_item, null);
			
			ItemViewCache itemView = new ItemViewCache();
			itemView.mTime = (TextView) contentView.findViewById(R.id.order_detail_list_log_item_time);
			itemView.mNotes = (TextView) contentView.findViewById(R.id.order_detail_list_log_item_note);
			contentView.setTag(itemView);
		}
		
		ItemViewCache viewItem = (ItemViewCache) contentView.getTag();
		OrderLog log = this.mLogs.get(position);
		viewItem.mTime.setText(log.getCreatedTime());
		viewItem.mNotes.setText(log.getNotes());
		
		return contentView;
	}

	private class ItemViewCache {
		public TextView mTime;
		public TextView mNotes;
	}
	
}
