/*
 * Binds an order detail's product lines to ListView rows. Each row shows the name with its
 * specification, the quantity, the unit price and an image loaded through the shared ImageLoader.
 * Products of type 1 are drawn as gifts, with a gift icon and no price. Child views are cached in
 * a holder kept as each row's tag. The context must be an Activity, because image display options
 * are taken from the application through an Activity cast.
 */
package com.melvirio.mall.module.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.entity.OrderProductDetail;
import com.melvirio.mall.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Used as given. A null list yields zero rows.
     */
    private List<OrderProductDetail> mOrderProcuts = null;
    private ImageLoader imageLoader = null;

    public OrderDetailAdapter(Context context, List<OrderProductDetail> orderProcuts, ImageLoader imageLoader) {
        this.mContext = context;
        this.mOrderProcuts = orderProcuts;
        this.imageLoader = imageLoader;
    }


    @Override
    public int getCount() {
        return (mOrderProcuts == null) ? 0 : mOrderProcuts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and caches child views only for a new row. Recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_detail_product_item, null);
            ItemViewCache itemView = new ItemViewCache();
            itemView.mIcon = (ImageView) convertView.findViewById(R.id.order_detail_product_item_icon);
            itemView.mTitle = (TextView) convertView.findViewById(R.id.order_detail_product_item_title);
            itemView.mPrice = (TextView) convertView.findViewById(R.id.order_detail_product_item_price);
            itemView.mNumber = (TextView) convertView.findViewById(R.id.order_detail_product_item_number);
            itemView.mLine = convertView.findViewById(R.id.order_detail_product_item_line);
            convertView.setTag(itemView);
        }

        ItemViewCache viewItem = (ItemViewCache) convertView.getTag();
        // The divider keeps its space (INVISIBLE) on the first row and takes no space (GONE) on
        // every other row.
        if(position == 0){
            viewItem.mLine.setVisibility(View.INVISIBLE);
        }else{
            viewItem.mLine.setVisibility(View.GONE);
        }
        OrderProductDetail item = mOrderProcuts.get(position);
        // For example, name "Tea" and specification "500g" give "Tea (500g)".
        viewItem.mTitle.setText(item.getName() + " " + "(" + item.getSpecification() + ")");
        // Quantity 3 shows as "x3".
        viewItem.mNumber.setText(String.format("x%d", item.getNumber()));
        viewItem.mPrice.setText(String.format("%s%.2f", StringUtil.getRMBSign(), item.getPrice()));

        // Gift rows show the icon at its intrinsic size left of the title and hide the price while
        // keeping its space. Other rows clear the icon and show the price, since a recycled row
        // may have been a gift.
        if(item.getProductType()==1) {
            Drawable left = ContextCompat.getDrawable(mContext, R.drawable.gift);
            viewItem.mTitle.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
            viewItem.mPrice.setVisibility(View.INVISIBLE);
        }else{
            viewItem.mTitle.setCompoundDrawables(null, null, null, null);
            viewItem.mPrice.setVisibility(View.VISIBLE);
        }
        /***set image****/
        this.imageLoader
                .displayImage(item.getPic(), viewItem.mIcon, MallApplication.getApplication((Activity) mContext).options);

        return convertView;
    }

    /**
     * Holder for one product row's views, stored as the row view's tag.
     */
    private class ItemViewCache {
        public ImageView mIcon;
        public TextView mTitle;
        public TextView mNumber;
        public TextView mPrice;
        public View mLine;
    }
}
