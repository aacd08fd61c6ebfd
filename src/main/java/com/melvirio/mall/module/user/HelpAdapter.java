/*
 * Supplies one title row per help entry to a list view, recycling rows through a tag that holds
 * the title view. bindDataSoures can swap the data list at any time and refreshes the view. A null
 * list counts as empty.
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
import com.melvirio.mall.entity.HelpInfo;

import java.util.List;

public class HelpAdapter extends BaseAdapter {

	private List<HelpInfo> mHelpInfos = null;

	private Context mContext;

	public HelpAdapter(Context context, List<HelpInfo> helpInfos) {
		mContext = context;
		mHelpInfos = helpInfos;
	}

	@Override
	public int getCount() {
		return mHelpInfos == null ? 0 : mHelpInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mHelpInfos == null ? null : mHelpInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only freshly inflated rows get a tag, so the cast below relies on every recycled row
		// having come from this branch.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.help_item, null);
			ItemViewCache itemView = new ItemViewCache();
			itemView.mTitle = (TextView) convertView
					.findViewById(R.id.help_item_title);
			convertView.setTag(itemView);
		}

		ItemViewCache viewItem = (ItemViewCache) convertView
				.getTag();
		HelpInfo info = mHelpInfos.get(position);
		viewItem.mTitle.setText(info.getTitle());
		return convertView;
	}

	public void bindDataSoures(List<HelpInfo> data) {
		// Replaces the list rather than appending to it, and keeps the given list by reference.
		mHelpInfos = data;
		notifyDataSetChanged();
	}

	private class ItemViewCache {
		public TextView mTitle;
	}
}
