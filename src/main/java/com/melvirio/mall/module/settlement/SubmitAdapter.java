/*
 * Binds the product lines of a settlement to the order confirmation list. setProducts swaps in a
 * new list and refreshes the view. getView then fills each row with name, specification,
 * "x"-prefixed quantity and a price formatted by StringUtil.getRMBMoney, plus an optional gift
 * section. Recycled rows keep their child view references in a HolderProduct stored as the row's
 * tag.
 */
package com.melvirio.mall.module.settlement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.ShopCartProduct;
import com.melvirio.mall.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SubmitAdapter extends BaseAdapter {

    /**
     * Context the inflater is created from in the constructor.
     */
    private Activity mContext;
    /**
     * Stays null until the first setProducts call; getCount and getItem treat null as an empty
     * list.
     */
    private List<ShopCartProduct> mProducts;
    LayoutInflater inflater;

    public SubmitAdapter(Activity context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return mProducts != null ? mProducts.size() : 0;
    }

    /**
     * Copies the given elements into a list this adapter owns, so later changes to the caller's
     * list do not show here; a null argument makes addAll throw NullPointerException.
     */
    public void setProducts(List<ShopCartProduct> products) {
        if (mProducts == null) {
            mProducts = new ArrayList<ShopCartProduct>();
        } else {
            mProducts.clear();
        }
        mProducts.addAll(products);
        notifyDataSetChanged();
    }

    /**
     * An index outside the list throws from List.get rather than returning null.
     */
    public Object getItem(int position) {
        return mProducts != null ? mProducts.get(position) : null;
    }

    /**
     * The position doubles as the id, so ids change whenever setProducts reorders or replaces
     * rows.
     */
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderProduct holderProduct;
        // A fresh row is inflated and its views are looked up once and cached in the tag; a
        // recycled row only reads the tag back.
        if (convertView == null) {
            holderProduct = new HolderProduct();
            convertView = inflater.inflate(R.layout.submit_order_product_item, null);
            holderProduct.mTextName = (TextView) convertView.findViewById(R.id.submit_order_product_item_name);
            holderProduct.mTextSpec = (TextView) convertView.findViewById(R.id.submit_order_product_item_spec);
            holderProduct.mTextNumber = (TextView) convertView.findViewById(R.id.submit_order_product_item_number);
            holderProduct.mTextPrice = (TextView) convertView.findViewById(R.id.submit_order_product_item_price);
            holderProduct.mLayoutGift = (LinearLayout) convertView.findViewById(R.id.submit_order_product_item_gift_layout);
            holderProduct.mTextGiftName = (TextView) convertView.findViewById(R.id.submit_order_product_item_gift_name);
            holderProduct.mTextGiftSpec = (TextView) convertView.findViewById(R.id.submit_order_product_item_gift_spec);
            holderProduct.mTextGiftNumber = (TextView) convertView.findViewById(R.id.submit_order_product_item_gift_number);
            convertView.setTag(holderProduct);
        } else {
            holderProduct = (HolderProduct) convertView.getTag();
        }

        // Safe to index directly because the list asks for rows only while getCount is above zero,
        // which requires mProducts to be set.
        ShopCartProduct product = mProducts.get(position);
        holderProduct.mTextName.setText(product.getName());
        holderProduct.mTextSpec.setText(product.getSpecification());
        // A number of 3 is shown as "x3".
        holderProduct.mTextNumber.setText("x" + product.getNumber());
        holderProduct.mTextPrice.setText(StringUtil.getRMBMoney(product.getPrice()));

        // Visibility is set in both branches because a recycled row may still show the gift
        // section from the product it displayed before.
        if (product.getGift() != null) {
            holderProduct.mLayoutGift.setVisibility(View.VISIBLE);
            holderProduct.mTextGiftName.setText(product.getGift().getName());
            holderProduct.mTextGiftSpec.setText(product.getGift().getSpecification());
            holderProduct.mTextGiftNumber.setText("x" + product.getGift().getNumber());
        } else {
            holderProduct.mLayoutGift.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Per-row cache of child views so findViewById runs only when a row is first inflated.
     */
    class HolderProduct {
        public TextView mTextName;
        public TextView mTextSpec;
        public TextView mTextNumber;
        public TextView mTextPrice;
        public LinearLayout mLayoutGift;
        public TextView mTextGiftName;
        public TextView mTextGiftSpec;
        public TextView mTextGiftNumber;
    }
}
