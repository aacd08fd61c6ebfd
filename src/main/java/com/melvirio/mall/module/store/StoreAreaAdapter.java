/*
 * Lists store areas by name, giving the selected one a white background and the others a grey one.
 * setCurrentStoreArea changes the selection and redraws. It must have received a non-null area
 * before the list draws, since every row compares its id with it.
 */
package com.melvirio.mall.module.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.StoreArea;

import java.util.List;

public class StoreAreaAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Selected area, matched against rows by getId.
	 */
	private StoreArea currentStoreArea;

	public StoreArea getCurrentStoreArea() {
		return currentStoreArea;
	}

	public void setCurrentStoreArea(StoreArea currentStoreArea) {
		this.currentStoreArea = currentStoreArea;
		this.notifyDataSetChanged();
	}

	/**
	 * 地址范围
	 */
	private List<StoreArea> mStoreAreaList;

	/**
	 * @param context
	 * @param areaList
	 */
	public StoreAreaAdapter(Context context, List<StoreArea> areaList) {
		mContext = context;
		mStoreAreaList = areaList;
	}

	@Override
	public int getCount() {

		// A null list gives zero rows.
		return mStoreAreaList == null ? 0 : mStoreAreaList.size();
	}

	@Override
	public Object getItem(int position) {

		return mStoreAreaList == null ? 0 : mStoreAreaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewCache itemView = null;
		// New rows are inflated and their holder saved as the tag; the tag is then read below for
		// both new and recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.store_area_item, null);

			itemView = new ItemViewCache();

			itemView.mLayout = (RelativeLayout) convertView.findViewById(R.id.store_area_item_layout);
			itemView.mTextViewTitle = (TextView) convertView.findViewById(R.id.store_area_item_title);

			convertView.setTag(itemView);
		}
		
		StoreArea item = mStoreAreaList.get(position);
		ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
		viewCache.mTextViewTitle.setText(item.getAreaName());
		// Only the row whose id equals the selected area's id turns white; every other row is
		// reset to grey so a recycled view keeps no old highlight.
		if (item.getId() == currentStoreArea.getId()) {
			viewCache.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		} else {
			viewCache.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
		}
		return convertView;
	}

	/**
	 * item对应的缓存
	 */
	private class ItemViewCache {

		/**
		 * 控件布局
		 */
		public RelativeLayout mLayout;

		/**
		 * 标题
		 */
		public TextView mTextViewTitle;
	}

}
