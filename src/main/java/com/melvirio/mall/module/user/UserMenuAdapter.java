/*
 * Adapter that draws the side-menu rows from a list of UserMenu. Each row shows a title, an icon
 * and optional right-hand text. The row whose title id matches currentSelected gets the selected
 * icon, text colour and background. setCurrentSelected triggers a redraw. Row views are looked up
 * once and cached in an ItemViewCache stored as the view's tag.
 */
package com.melvirio.mall.module.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.UserMenu;
import com.melvirio.mall.util.StringUtil;

import java.util.List;

public class UserMenuAdapter extends BaseAdapter {

	private List<UserMenu> mMenu = null;
	private Context mContext;

	/**
	 * Matched against rows by title id rather than identity, so an equal-id UserMenu object also
	 * highlights that row.
	 */
	private UserMenu currentSelected;

	public UserMenu getCurrentSelected() {
		return currentSelected;
	}

	public void setCurrentSelected(UserMenu currentSelected) {
		this.currentSelected = currentSelected;
		notifyDataSetChanged();
	}

	/**
	 * Colour resource ids, resolved through the context's resources each time a row is bound.
	 */
	private int item_background=android.R.color.transparent;
	private int item_background_selected=R.color.user_menu_item_bg;
	private int item_text=R.color.user_menu_item_text;
	private int item_text_selected=R.color.main_green ;
	
	
	public UserMenuAdapter(Context context, List<UserMenu> menu) {
		this.mContext = context;
		this.mMenu = menu;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return mMenu == null ? 0 : mMenu.size();
	}

	@Override
	public Object getItem(int position) {

		// Always null, so callers must read items from their own list rather than through the
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		// The row id is the title string id, so the id passed to item-click listeners equals the
		// entry's title resource.
		return mMenu.get(position).getTitleId();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated with a null parent, hence the SuppressLint; the layout's root layout
			// parameters are therefore not applied from the parent.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.user_menu_item, null);

			ItemViewCache itemView = new ItemViewCache();
			itemView.mLayout = (RelativeLayout) convertView
					.findViewById(R.id.user_menu_item_layout);
			itemView.mTextViewTitle = (TextView) convertView
					.findViewById(R.id.user_menu_item_title);
			itemView.mTextViewRight = (TextView) convertView
					.findViewById(R.id.user_menu_item_right_text);
			itemView.mIcon = (ImageView) convertView
					.findViewById(R.id.user_menu_item_icon);
			convertView.setTag(itemView);
		}

		// Both branches set text colour, icon and background because a recycled row may still show
		// the other state.
		ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
		UserMenu item = mMenu.get(position);
		viewCache.mTextViewTitle.setText(item.getTitleId());
		if (currentSelected!=null&&item.getTitleId() == currentSelected.getTitleId()) {
			viewCache.mTextViewTitle.setTextColor(mContext.getResources().getColor(item_text_selected));
			viewCache.mIcon.setImageResource(item.getIconSelected());
			viewCache.mLayout.setBackgroundColor(mContext.getResources().getColor(item_background_selected));
		} else {
			viewCache.mTextViewTitle.setTextColor(mContext.getResources().getColor(item_text));
			viewCache.mIcon.setImageResource(item.getIcon());
			viewCache.mLayout.setBackgroundColor(mContext.getResources().getColor(item_background));
		}

		// 右侧文字显示
		if (StringUtil.isEmpty(item.getRightText())) {
			// GONE removes the right-hand text from the layout when it is empty; its old text is
			// left but not shown.
			viewCache.mTextViewRight.setVisibility(View.GONE);
		} else {
			viewCache.mTextViewRight.setText(item.getRightText());
			viewCache.mTextViewRight.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Row holder that spares findViewById calls when ListView recycles a row.
	 */
	private class ItemViewCache {
		public RelativeLayout mLayout;
		public TextView mTextViewTitle;
		public TextView mTextViewRight;

		public ImageView mIcon;
	}
}
