/*
 * Backs the address picker list with PoiItem rows, each showing a title and then the area name
 * followed by the snippet. setData swaps in a whole list, and its flag marks keyword results; for
 * nearby results, the first row is drawn as the current position. Row views are recycled through a
 * holder kept in each row's tag.
 */
package com.melvirio.mall.module.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.melvirio.mall.R;

import java.util.List;

public class SelectAddressAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Null counts as an empty list; the list passed in is held by reference.
	 */
	private List<PoiItem> mPoiItems = null;
	/**
	 * False for nearby results and true for keyword results; it decides whether row 0 is
	 * highlighted.
	 */
	private boolean isSearch = false;
	
	public SelectAddressAdapter(Context context,List<PoiItem> poiItems){
		super();
		mContext = context;
		mPoiItems = poiItems;
	}
	
	@Override
	public int getCount() {
		return mPoiItems==null?0:mPoiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mPoiItems == null? null : mPoiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewCache itemView = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_address_select_item, null);
			itemView = new ItemViewCache();
			itemView.mTitle = (TextView) convertView.findViewById(R.id.user_address_select_item_title);
			itemView.mAddress = (TextView) convertView.findViewById(R.id.user_address_select_item_address);
			// The holder lives in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewCache) convertView.getTag();
		}
		// Rows are requested only for positions below getCount, so the list is non-null here.
		PoiItem item = mPoiItems.get(position);
		itemView.mTitle.setText(item.getTitle());
		// Area name and snippet are joined with no separator.
		itemView.mAddress.setText(item.getAdName()+item.getSnippet());
		// the first entry of a location result is highlighted as the current position
		if(position == 0 && !isSearch){
			Drawable leftIcon = mContext.getResources().getDrawable(R.drawable.gcoding_small);
			leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());  
			itemView.mTitle.setCompoundDrawables(leftIcon, null, null, null);
			itemView.mTitle.setTextColor(mContext.getResources().getColor(R.color.select_address_item_text_current));
		} else {
			// A recycled view may still carry the highlight from an earlier row 0, so the icon and
			// colour are reset explicitly.
			itemView.mTitle.setCompoundDrawables(null, null, null, null);
			itemView.mTitle.setTextColor(mContext.getResources().getColor(R.color.select_address_item_text));
		}
		
		return convertView;
	}

	
	public void setData(List<PoiItem> poiItems,boolean isSearch) {
		// The flag is set before notifying so the redraw uses the new mode.
		this.isSearch = isSearch;
		mPoiItems = poiItems;
		notifyDataSetChanged();
	}
	
	public void clearData() {
		if(mPoiItems!=null){
			// Empties the held list in place, so any other holder of the same list instance sees
			// it emptied too.
			mPoiItems.clear();
			notifyDataSetChanged();
		}
	}
	
	private class ItemViewCache {
		public TextView mTitle;
		public TextView mAddress;
	}
	
	
	
}
