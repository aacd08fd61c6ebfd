/*
 * Feeds a list view with AMap points of interest, one row per item showing its title and its
 * district name followed by its snippet. The owner swaps the whole list through setData, whose
 * flag decides whether row 0 is drawn as the highlighted nearby result or as a plain search row.
 */
package com.melvirio.mall.module.store;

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

/**
 * 用户搜索地址适配器
 */
public class SelectAddressAdapter extends BaseAdapter {
	private Context mContext;
	private List<PoiItem> mPoiItems = null;
	
	/**
	 * When false, the first row gets a marker icon and the main style colour.
	 */
	private boolean isSearch = false;
	
	public SelectAddressAdapter(Context context, List<PoiItem> items) {
		this.mContext = context;
		mPoiItems = items;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mPoiItems == null ? 0 : mPoiItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mPoiItems == null ? null : mPoiItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewCache viewItem = null;
		// Row views are recycled; the ItemViewCache holder is kept in the tag so findViewById runs
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_address_select_item, null);
			viewItem = new ItemViewCache();
			viewItem.mTitle = (TextView) convertView.findViewById(R.id.user_address_select_item_title);
			viewItem.mAddress = (TextView) convertView.findViewById(R.id.user_address_select_item_address);
			
			convertView.setTag(viewItem);
		} else {
			viewItem = (ItemViewCache) convertView.getTag();
		}
		
		PoiItem item = mPoiItems.get(position);
		viewItem.mTitle.setText(item.getTitle());
		viewItem.mAddress.setText(item.getAdName() + item.getSnippet());
		
		// Both branches set the icon and the colour because a recycled view may still carry the
		// style of its former position.
		if (position == 0 && !isSearch) {
			Drawable drawable  = mContext.getResources().getDrawable(R.drawable.gcoding_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			
			viewItem.mTitle.setCompoundDrawables(drawable, null, null, null);
			viewItem.mTitle.setTextColor(mContext.getResources().getColor(R.color.main_style));
		} else {
			viewItem.mTitle.setCompoundDrawables(null, null, null, null);
			viewItem.mTitle.setTextColor(mContext.getResources().getColor(R.color.content));
		}
		return convertView;
	}
	
	/**
	 * 设置搜索到的地址数据
	 * @param poiItems
	 */
	public void setData(List<PoiItem> poiItems, boolean isSearch) {
		this.isSearch = isSearch;
		// The list is stored by reference, not copied.
		mPoiItems = poiItems;
		notifyDataSetChanged();
	}
	
	/**
	 * 清除该适配器的数据源
	 */
	public void clearData() {
		// Clears the stored list object itself, which is the same list the caller passed to
		// setData; a null list is left alone.
		if (mPoiItems != null) {
			mPoiItems.clear();
			this.notifyDataSetChanged();
		}
	}
	
	private class ItemViewCache {
		public TextView mTitle;
		public TextView mAddress;
	}
}
