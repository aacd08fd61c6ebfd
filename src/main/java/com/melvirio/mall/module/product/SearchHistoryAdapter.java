/*
 * Backs the search-history ListView with a list of SearchKey, showing each key's text in an
 * inflated row; setData swaps in a new list and asks the list view to redraw. A null list counts
 * as empty: no rows, a null item and an id of -1.
 */
package com.melvirio.mall.module.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.SearchKey;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<SearchKey> mHistory;
	public SearchHistoryAdapter(Context mContext,List<SearchKey> mHistory) {
		super();
		this.mContext = mContext;
		this.mHistory = mHistory;
	}
	
	public void setData(List<SearchKey> history){
		this.mHistory = history;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mHistory != null ? mHistory.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Null when no list is set; SearchActivity.onItemClick checks for this.
		return mHistory != null ? mHistory.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the SearchKey's own id, or -1 when no list is set.
		return mHistory == null ? -1 : mHistory.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hView;
		// Rows are recycled: the holder is stored as the view's tag so a reused row skips
		// findViewById.
		if (convertView == null) {
			hView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, null);
			hView.mTextName = (TextView) convertView.findViewById(R.id.search_history_item_text);
			convertView.setTag(hView);
		} else {
			hView = (HolderView) convertView.getTag();
		}
		// getView is only asked for positions below getCount, so the list is non-null here.
		SearchKey item = mHistory.get(position);
		hView.mTextName.setText(item.getKey());
		return convertView;
	}
	class HolderView {
		public TextView mTextName;
	}

}
