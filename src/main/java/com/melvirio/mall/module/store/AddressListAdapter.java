/*
 * Binds a list of Address entities to rows of the user_address_item layout and opens
 * EditAddressActivity when a row's edit icon is tapped. getView inflates a row once, keeps its
 * child views in an ItemViewCache stored as the row's tag, and on each bind sets the texts, the
 * top spacer, the border for the row whose id equals the id given at construction, and a
 * default-address icon. The tapped Address passes from getView to onClick on the edit icon's tag
 * under R.id.tag_data, and its id is sent as the "addressId" extra.
 */
package com.melvirio.mall.module.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.Address;
import com.melvirio.mall.util.ActivityUtil;

import java.util.List;

/**
 * 类名称：AddressListAdapter
 * 类描述：地址列表
 *
 */
public class AddressListAdapter extends BaseAdapter implements View.OnClickListener{
	
	/**
	 * Replaced by setDataSet; may be null, which getCount reports as zero rows.
	 */
	private List<Address> mAddressList;
	private Context mContext;
	/**
	 * Id of the row drawn with the selected border; the fragment passes -1 when no address is
	 * stored.
	 */
	private int currentId;
	
	public AddressListAdapter(Context context, List<Address> addressList, int id){
		mContext = context;
		mAddressList = addressList;
		currentId = id;
	}

	@Override
	public int getCount() {
		return mAddressList == null ? 0 : mAddressList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, not the address id.
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if(convertView == null){
			// Inflated with a null parent, so the root's layout_* attributes are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_address_item, null);
			ItemViewCache itemView = new ItemViewCache();
			itemView.mTopMargin = convertView.findViewById(R.id.user_address_item_top_margin);
			itemView.mName = (TextView) convertView.findViewById(R.id.user_address_item_name);
			itemView.mMobile = (TextView) convertView.findViewById(R.id.user_address_item_mobile);
			itemView.mAddress = (TextView) convertView.findViewById(R.id.user_address_item_address);
			itemView.mEdit = (ImageView) convertView.findViewById(R.id.user_address_item_edit);
			itemView.mLayout = (RelativeLayout) convertView.findViewById(R.id.user_address_item_layout);
			// Storing the cache as the tag lets recycled rows skip findViewById.
			convertView.setTag(itemView);
		}
		
		Address item = mAddressList.get(position);
		final ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
		// Only the first row shows the spacer; both branches set visibility because a recycled row
		// may carry the other state.
		if(position == 0){
			viewCache.mTopMargin.setVisibility(View.VISIBLE);
		}else{
			viewCache.mTopMargin.setVisibility(View.GONE);
		}
		
		// Both branches set the background, since a recycled row may have been the highlighted
		// one.
		if (item.getId() == currentId)
			viewCache.mLayout.setBackgroundResource(R.drawable.select_item_border_bg);
		else
			viewCache.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		
		if(item.isDefault() == 1){
			Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.address_default);
			// setCompoundDrawables draws nothing without bounds; the minimum size gives the
			// drawable its natural size.
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
			viewCache.mName.setCompoundDrawables(drawableLeft, null, null, null);
		}else{
			viewCache.mName.setCompoundDrawables(null, null, null, null);
		}
		viewCache.mName.setText(item.getName());
		viewCache.mMobile.setText(item.getMobile());
		// Street text and house number joined by one space, e.g. "Main Rd" and "5" give "Main Rd
		// 5".
		viewCache.mAddress.setText(String.format("%s %s", item.getAddress(), item.getHouseNumber()));
		// Reset on every bind so a recycled icon points at the current row's address.
		viewCache.mEdit.setTag(R.id.tag_data, item);
		viewCache.mEdit.setOnClickListener(this);
		
		return convertView;
	}
	
	public void setDataSet(List<Address> lists){
		this.mAddressList = lists;
		notifyDataSetChanged();
	}
	
	private class ItemViewCache{
		
		public View mTopMargin;
		public TextView mName;
		public TextView mMobile;
		public TextView mAddress;
		public ImageView mEdit;
		public RelativeLayout mLayout;

	}
	

	@Override
	public void onClick(View v) {
		// Reads the Address stored by getView; the context is cast to Activity, so the adapter
		// must be built with one.
		Address item = (Address) v.getTag(R.id.tag_data);
		Bundle bundle = new Bundle();
		bundle.putInt("addressId", item.getId());
		ActivityUtil.startActivity((Activity) mContext, EditAddressActivity.class, bundle);
	}


}
