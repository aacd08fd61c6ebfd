/*
 * Lets the user choose a payment mode in an ExpandableListView. Its single group row shows the
 * icon for currentMode and an arrow that reflects whether the group is expanded. The two child
 * rows always offer WeCart first and Alipay second, whatever the current mode is. Each child view
 * stores its mode under R.id.tag_data and sends its clicks to this adapter. onClick stores that
 * mode, redraws the rows and collapses the group if setExpandableListView was called. Callers read
 * the result with getCurrentMode or preset it with setCurrentMode.
 */
package com.melvirio.mall.module.shopcart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.PaymentMode;

public class PaymentExpandableListAdapter extends BaseExpandableListAdapter
		implements View.OnClickListener {
	/**
	 * WeCart is the mode in effect until the user or a caller changes it.
	 */
	private PaymentMode currentMode = PaymentMode.WeCart;
	private Context mContext = null;
	private ExpandableListView mListView;

	public PaymentExpandableListAdapter(Context context) {
		mContext = context;
	}

	public PaymentMode getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(PaymentMode currentMode) {
		this.currentMode = currentMode;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 2;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return currentMode;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns whichever mode is not current, regardless of childPosition; the content of each
		// row is decided only in getChildView.
		return currentMode == PaymentMode.WeCart ? PaymentMode.Alipay
				: PaymentMode.WeCart;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are plain positions, so they are not reported as stable.
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The child views are looked up once per inflated row and kept in the row's tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.payment_mode, null);
			GroupView itemView = new GroupView();
			itemView.mIcon = (ImageView) convertView
					.findViewById(R.id.payment_mode_icon);
			itemView.mMore = (ImageView) convertView
					.findViewById(R.id.payment_mode_more);
			convertView.setTag(itemView);
		}

		GroupView viewItem = (GroupView) convertView.getTag();

		// Any mode other than WeCart shows the Alipay icon.
		if (currentMode == PaymentMode.WeCart) {
			viewItem.mIcon.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.weixinzhifu));
		} else {
			viewItem.mIcon.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.zhifubao));
		}

		if (isExpanded) {
			viewItem.mMore.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.more_down));
		} else {
			viewItem.mMore.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.more));
		}

		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.payment_mode_child, null);
			ChildView itemView = new ChildView();
			itemView.mTitle = (TextView) convertView
					.findViewById(R.id.payment_mode_child_name);
			itemView.mIcon = (ImageView) convertView
					.findViewById(R.id.payment_mode_child_icon);
			convertView.setTag(itemView);
		}

		ChildView viewItem = (ChildView) convertView.getTag();

		if (childPosition == 0) {
			viewItem.mIcon.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.weixinzhifu));
			viewItem.mTitle.setText(R.string.wecart_pay);
			// The keyed tag is stored separately from the holder set with setTag(Object), so the
			// two do not overwrite each other.
			convertView.setTag(R.id.tag_data, PaymentMode.WeCart);
		} else if (childPosition == 1) {
			convertView.setTag(R.id.tag_data, PaymentMode.Alipay);
			viewItem.mIcon.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.zhifubao));
			viewItem.mTitle.setText(R.string.alipay);

		}
		// Clicks are handled here rather than through the list's child-click callback, which fits
		// isChildSelectable returning false.
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Reads the mode that getChildView attached to the tapped row.
		PaymentMode mode = (PaymentMode) v.getTag(R.id.tag_data);
		currentMode = mode;
		notifyDataSetChanged();

		if (mListView != null) {
			// Group 0 is the only group, so this closes the menu after a choice.
			mListView.collapseGroup(0);
		}
	}

	public void setExpandableListView(ExpandableListView list) {
		mListView = list;
	}

	private class GroupView {
		public ImageView mIcon;
		public ImageView mMore;
	}

	private class ChildView {
		public ImageView mIcon;
		public TextView mTitle;
	}
}
