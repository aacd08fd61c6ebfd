/*
 * Feeds a list view with coupon rows, each showing the coupon name, its validity range, a
 * whole-number amount with the RMB sign and a display name. Rows are inflated once, their child
 * views are cached in a tag holder, and every getView call rebinds them from the coupon list. Two
 * values fixed at construction drive the styling: the expired flag greys out every row, and
 * otherwise the row whose coupon id equals the given current id gets an orange border while the
 * others get a grey one. AddData appends and setData replaces, and both then call
 * notifyDataSetChanged so the list redraws.
 */
package com.melvirio.mall.module.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.Coupon;
import com.melvirio.mall.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券adapter类
 * 
 */
public class MyCouponAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the caller's list by reference, so appends made here also show up in the list the
	 * caller passed in; a null list is tolerated by the count and item methods.
	 */
	List<Coupon> mCouponList = null;
	private boolean isExpired = false;
	/**
	 * Compared against each coupon id to highlight one row; a value that matches no coupon id
	 * leaves every non-expired row grey.
	 */
	private int currentCouponId;

	public MyCouponAdapter(Context context, List<Coupon> couponList,
			int currentId, boolean isExpired) {
		super();
		this.mContext = context;
		this.mCouponList = couponList;
		this.isExpired = isExpired;
		this.currentCouponId = currentId;
	}

	/**
	 * Appends to the current list, creating it first if none was given; the argument must be
	 * non-null because addAll rejects null.
	 */
	public void AddData(List<Coupon> couponList) {
		if (mCouponList == null) {
			mCouponList = new ArrayList<Coupon>();
		}
		mCouponList.addAll(couponList);
		notifyDataSetChanged();
	}

	public void setData(List<Coupon> couponList) {
		if (mCouponList == null) {
			mCouponList = new ArrayList<Coupon>();
		}
		mCouponList.clear();
		mCouponList.addAll(couponList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCouponList != null ? mCouponList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCouponList != null ? mCouponList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.user_coupon_item, null);
			ItemViewCache view = new ItemViewCache();
			view.mTextMoney = (TextView) convertView
					.findViewById(R.id.user_coupon_item_money);
			view.mTextShowName = (TextView) convertView
					.findViewById(R.id.user_coupon_item_show_name);
			view.mImageLine = (ImageView) convertView
					.findViewById(R.id.user_coupon_item_image_line);
			view.mTextTitle = (TextView) convertView
					.findViewById(R.id.user_coupon_item_title);
			view.mTextTime = (TextView) convertView
					.findViewById(R.id.user_coupon_item_time);
			view.mLayoutLeft = (FrameLayout) convertView
					.findViewById(R.id.user_coupon_item_left_layout);
			view.mLayoutRight = (LinearLayout) convertView
					.findViewById(R.id.user_coupon_item_right_layout);
			convertView.setTag(view);
		}

		// Reused rows skip inflation, so the holder stored with setTag is the only route to their
		// child views.
		ItemViewCache viewItem = (ItemViewCache) convertView.getTag();
		Coupon coupon = mCouponList.get(position);
		viewItem.mTextTitle.setText(coupon.getName());

		String time = String.format("有效期:%s - %s", coupon.getStartTime(),
				coupon.getEndTime());
		viewItem.mTextTime.setText(time);
		// %.0f drops the fraction with rounding, so an amount of 20.0 shows as the sign followed
		// by 20, and 9.5 as the sign followed by 10.
		viewItem.mTextMoney.setText(String.format("%s%.0f",
				StringUtil.getRMBSign(), coupon.getMoney()));
		viewItem.mTextShowName.setText(coupon.getShowName());
		if (isExpired) {
			viewItem.mImageLine.setImageResource(R.drawable.coupon_border_2);
			viewItem.mLayoutLeft.setBackgroundColor(mContext.getResources()
					.getColor(R.color.info_sub));
			viewItem.mLayoutRight
					.setBackgroundResource(R.drawable.coupon_item_right_light_grey_border);
			viewItem.mTextMoney.setTextColor(mContext.getResources().getColor(
					R.color.white));
			viewItem.mTextShowName.setTextColor(mContext.getResources()
					.getColor(R.color.white));
		} else {
			if (coupon.getId() == currentCouponId) {
				viewItem.mLayoutRight
						.setBackgroundResource(R.drawable.coupon_item_right_orange_border);
			} else {
				viewItem.mLayoutRight
						.setBackgroundResource(R.drawable.coupon_item_right_grey_border);
			}
		}

		return convertView;
	}

	private class ItemViewCache {
		public TextView mTextMoney;
		public TextView mTextShowName;
		public ImageView mImageLine;
		public TextView mTextTitle;
		public TextView mTextTime;
		public FrameLayout mLayoutLeft;
		public LinearLayout mLayoutRight;
	}
}
