/*
 * Feeds the category list with one row per category showing its name, drawing the selected row
 * white and the rest gray. The fragment moves the selection through setSelection, which redraws
 * the rows; the index starts at 0, so the first category is highlighted before any selection is
 * made.
 */
package com.melvirio.mall.module.category;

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

@SuppressLint("InflateParams")
public class ProductCategoryGroupAdapter extends BaseAdapter implements View.OnClickListener {
    private OnProductCategoryListener mOnProductCategoryListener = null;
    private List<CategoryProduct> mGroup = null;
    private Activity mContext;
    LayoutInflater inflater;
    
    /**
     * Index of the highlighted category; it is not checked against the count, so an index past the
     * end highlights no row.
     */
    private int currentIndex;

    public interface OnProductCategoryListener {
        public void onClickCategory(int index);
    }

    public ProductCategoryGroupAdapter(Activity context, List<CategoryProduct> group) {
    	mContext = context;
    	inflater= LayoutInflater.from(mContext);
        mGroup = group;
    }

    public void setOnProductCategoryListener(OnProductCategoryListener listener) {
        mOnProductCategoryListener = listener;
    }

    @Override
    public int getCount() {
        return mGroup == null ? 0 : mGroup.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroup != null ? mGroup.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // HolderView caches the title view so findViewById runs only when a row is inflated, not
        // on every rebind.
        if (convertView == null) {
        	HolderView holderView = new HolderView();
        	convertView = inflater.inflate(R.layout.category_product_group_item, null);

            holderView.mTextTitle = (TextView) convertView.findViewById(R.id.category_product_group_item_text);

            convertView.setTag(holderView);
        }

        HolderView holderView = (HolderView) convertView.getTag();
        
        // Both branches set the background, since a recycled row may still carry the other color.
        if(currentIndex == position){
        	convertView.setBackgroundColor(Color.rgb(255, 255, 255));
        }else{
        	convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
        }
        holderView.mTextTitle.setText(mGroup.get(position).getName());
        return convertView;
    }

    @Override
	public void onClick(View v) {
		Integer index = (Integer)v.getTag(R.id.tag_data);
        if (mOnProductCategoryListener != null) {
            mOnProductCategoryListener.onClickCategory(index);
        }
	}
	class HolderView {
        public TextView mTextTitle;
    }
	
	/**
	 * Called by the fragment on category taps and product-list scrolls; notifyDataSetChanged makes
	 * getView repaint the colors.
	 */
	public void setSelection(int index){
		currentIndex = index;
		notifyDataSetChanged();
	}
}
