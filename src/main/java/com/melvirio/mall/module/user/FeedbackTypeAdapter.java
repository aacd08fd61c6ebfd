/*
 * Backs the feedback type grid. Each cell shows a type name. The cell whose type id matches the
 * selected item gets the main border and main text color, and every other cell gets the sub style.
 * The selection lives in this adapter and changes through setCurrentItem, which triggers a redraw
 * so the highlight moves.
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
import com.melvirio.mall.entity.FeedbackType;

import java.util.List;

/**
 * 反馈内容类型适配器
 */
public class FeedbackTypeAdapter extends BaseAdapter {

	private Context mContext = null;

	private List<FeedbackType> mTypes = null;

	private LayoutInflater inflater = null;

	/**
	 * The selected type, null until a cell is tapped.
	 */
	private FeedbackType currentItem = null;

	public FeedbackTypeAdapter(Context context, List<FeedbackType> types) {
		mContext = context;
		mTypes = types;
		inflater = LayoutInflater.from(mContext);
	}

	public FeedbackType getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(FeedbackType type) {
		currentItem = type;
		// Redraws the visible cells so the old highlight clears and the new one appears.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTypes == null ? 0 : mTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return mTypes == null ? null : mTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewCache itemCache = null;
		// A cell is inflated only when there is no recycled view. Its title view is stored in the
		// tag so that reused cells skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feedback_type, null);
			itemCache = new ItemViewCache();
			itemCache.mTitle = (TextView) convertView
					.findViewById(R.id.feedback_type_title);
			convertView.setTag(itemCache);
		} else {
			itemCache = (ItemViewCache) convertView.getTag();
		}

		FeedbackType type = mTypes.get(position);
		// Matches by type id, not by object, so a different instance with the same id still counts
		// as selected.
		if (currentItem != null && currentItem.getTypeId() == type.getTypeId()) {
			itemCache.mTitle.setBackgroundResource(R.drawable.button_main_border);
			itemCache.mTitle.setTextColor(mContext.getResources().getColor(R.color.main_style));
		} else {
			itemCache.mTitle.setBackgroundResource(R.drawable.button_sub_border);
			itemCache.mTitle.setTextColor(mContext.getResources().getColor(R.color.button_sub));
		}
		itemCache.mTitle.setText(type.getTypeName());
		return convertView;
	}

	private class ItemViewCache {
		public TextView mTitle;
	}
}
