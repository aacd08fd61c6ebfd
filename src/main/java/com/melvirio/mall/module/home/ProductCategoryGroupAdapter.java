/*
 * Feeds the category name list. The row at currentIndex gets a white background and all other rows
 * the product_category color; setSelection changes that index and redraws the list. A holder in
 * each row's tag keeps its title view so that recycled rows skip the lookup. A listener interface
 * is called from onClick with the Integer index kept in a view's tag_data.
 */
package com.melvirio.mall.module.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.CategoryProduct;

import java.util.List;

public class ProductCategoryGroupAdapter extends BaseAdapter implements View.OnClickListener
{
	public interface OnProductCategoryListener
	{
		public void onClickCategory (int index);
	}
	private Activity                 mContext   = null;
	private OnProductCategoryListener mOnProductCategoryListener       = null;
	private List<CategoryProduct>    mGroup   = null;
    /**
     * It defaults to 0, so the first category is highlighted before any selection is made.
     */
    private int						currentIndex;
	LayoutInflater inflater;
	public ProductCategoryGroupAdapter (Activity context,
			List<CategoryProduct> group)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mGroup = group;
	}

	public void setOnProductCategoryListener (
			OnProductCategoryListener listener)
	{
		mOnProductCategoryListener = listener;
	}

	@Override
	public int getCount ()
	{
		return (mGroup == null) ? 0 : mGroup.size();
	}

	@Override
	public Object getItem (int position)
	{
		return (mGroup != null) ? mGroup.get(position) : null;
	}

	@Override
	public long getItemId (int position)
	{
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		HolderView holderView;
		if (convertView == null)
		{
			holderView = new HolderView ();
			// The layout is inflated with a null parent, so the root layout parameters of the row
			// layout are not applied.
			convertView = inflater.inflate(R.layout.category_product_group_item, null);
			holderView.mTextTitle = (TextView) convertView
					.findViewById(R.id.category_product_group_item_text);
			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView) convertView.getTag();
		}
		// The background is set in both branches because a recycled row may still carry the
		// highlight from another position.
		if(currentIndex == position){
			convertView.setBackgroundColor(Color.rgb(255, 255, 255));
		}else{
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.product_category));
		}
		holderView.mTextTitle.setText(mGroup.get(position).getName());
		return convertView;
	}

	/**
	 * It only moves the highlight; scrolling the list to the row is left to the caller.
	 */
	public void setSelection(int index)
	{
		this.currentIndex = index;
		notifyDataSetChanged();
	}
	@Override
	public void onClick (View v)
	{
		Integer index = (Integer) v.getTag(R.id.tag_data);
		if (mOnProductCategoryListener != null)
		{
			mOnProductCategoryListener.onClickCategory(index);
		}
	}

	class HolderView
	{
		public TextView mTextTitle;
	}

}
