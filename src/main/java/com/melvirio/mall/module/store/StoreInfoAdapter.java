/*
 * Backs a list of stores in which each row shows the store name and its distance with a km suffix.
 * The row whose store id matches currentStoreInfo is drawn in the main style colour. Rows reuse
 * their child views through an ItemViewCache kept in the view tag. Tapping a row's image opens
 * StoreDetailActivity with that row's StoreInfo, which getView attaches to the image.
 */
package com.melvirio.mall.module.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.util.ActivityUtil;

import java.util.List;

/**
 * 门店列表
 * 
 */
public class StoreInfoAdapter extends BaseAdapter implements View.OnClickListener {
	private Activity mContext;
	/**
	 * May be null, and then getCount reports 0; getItem and getView assume the list is set.
	 */
	private List<StoreInfo> mStoreInfoList;
	/**
	 * Only its store id is compared; null means no row is highlighted.
	 */
	private StoreInfo currentStoreInfo;

	public StoreInfo getCurrentStoreInfo() {
		return currentStoreInfo;
	}

	public void setCurrentStoreInfo(StoreInfo currentStoreInfo) {
		this.currentStoreInfo = currentStoreInfo;
	}

	public StoreInfoAdapter(Activity context, List<StoreInfo> storeList) {
		super();
		this.mContext = context;
		this.mStoreInfoList = storeList;
	}

	@Override
	public int getCount() {
		return mStoreInfoList == null ? 0 : mStoreInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mStoreInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows inflate and look up their children; recycled rows reuse the cache held in
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.store_info_item, null);
			ItemViewCache itemView = new ItemViewCache();
			itemView.mTextViewTitle = (TextView) convertView.findViewById(R.id.store_info_item_title);
			itemView.mTextViewRange = (TextView) convertView.findViewById(R.id.store_info_item_range);
			itemView.mImageView = (ImageView) convertView.findViewById(R.id.store_info_item_image);
			convertView.setTag(itemView);
		}
		StoreInfo item = mStoreInfoList.get(position);
		ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
		viewCache.mTextViewTitle.setText(item.getStoreName());
		// The distance is appended as it is, so 2.5 shows as "2.5km".
		viewCache.mTextViewRange.setText(item.getDistance() + "km");
		viewCache.mImageView.setTag(R.id.tag_data, item);
		viewCache.mImageView.setOnClickListener(this);
		// Both branches set a colour, because a recycled row may still carry the highlight from
		// another store.
		if (this.currentStoreInfo != null && item.getStoreId() == this.currentStoreInfo.getStoreId()) {
			viewCache.mTextViewTitle.setTextColor(mContext.getResources().getColor(R.color.main_style));
		} else {
			viewCache.mTextViewTitle.setTextColor(mContext.getResources().getColor(R.color.title));
		}
		return convertView;
	}

	public void setDataSet(List<StoreInfo> storeList) {
		this.mStoreInfoList = storeList;
		// Keeps the list passed in instead of copying it, so later edits to that list show on the
		// next redraw.
		this.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Reads the StoreInfo that getView put on this image under tag_data.
		StoreInfo item = (StoreInfo) v.getTag(R.id.tag_data);
		Bundle bundle = new Bundle();
		bundle.putSerializable("store", item);
		ActivityUtil.startActivity(mContext, StoreDetailActivity.class, bundle);
	}

	private class ItemViewCache {
		public TextView mTextViewTitle;
		public TextView mTextViewRange;
		public ImageView mImageView;
	}
}
