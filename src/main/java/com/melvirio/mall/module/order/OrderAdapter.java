/*
 * Binds a list of Order entities to ListView rows. Each row shows the time, the store or delivery
 * address, the amount, the status and a strip of product thumbnails. Every clickable view in a row
 * carries two tags: an action code and its Order. The single onClick reads them back and forwards
 * the tap to the one registered OnOrderAdapterClickListener. AddData and clearData change the held
 * list and refresh the view. setSuccess edits a matching order in place after a pay or cancel
 * finishes, so the row redraws with its new state.
 */
package com.melvirio.mall.module.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.entity.Address;
import com.melvirio.mall.entity.Order;
import com.melvirio.mall.entity.OrderProduct;
import com.melvirio.mall.util.DisplayUtil;
import com.melvirio.mall.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Reads the two tags that getView always sets together before attaching this listener, so both
     * casts find values. Taps are dropped while no listener is registered, and an unknown action
     * code matches no case.
     */
    @Override
    public void onClick(View v) {
        int action = (Integer) v.getTag(R.id.tag_action);
        Order data = (Order) v.getTag(R.id.tag_data);
        if (mOrderAdapterClickListener != null) {
            switch (action) {
                case PAY:
                    mOrderAdapterClickListener.onPay(data);
                    break;
                case ITEM:
                    mOrderAdapterClickListener.onClickItem(data);
                    break;
                case CANCEL:
                    mOrderAdapterClickListener.onCancel(data);
                    break;
            }
        }
    }

    /**
     * Callbacks for the three row actions, each given the Order bound to the tapped view.
     */
    public interface OnOrderAdapterClickListener{
        void onPay(Order data);

        void onClickItem(Order data);

        void onCancel(Order data);
    }

    /**
     * Action codes stored under R.id.tag_action and decoded in onClick. They only need to be
     * distinct.
     */
    private final static int PAY = 0;
    private final static int ITEM = 1;
    private final static int CANCEL = 2;

    private Context mContext;
    /**
     * The constructor stores the caller's list reference, so AddData and clearData change that
     * same list.
     */
    private List<Order> mOrders = null;
    private ImageLoader mImageLoader = null;
    private OnOrderAdapterClickListener mOrderAdapterClickListener = null;

    public OrderAdapter(Context context, List<Order> orders, ImageLoader imageLoader) {
        this.mContext = context;
        this.mOrders = orders;
        this.mImageLoader = imageLoader;
    }

    public void setOnOrderAdapterClickListener(OnOrderAdapterClickListener listener){
        mOrderAdapterClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (mOrders == null) ? 0 : mOrders.size();
    }

    /**
     * Creates the list on first use when the adapter was built with null. The argument must not be
     * null, because addAll would throw.
     */
    public void AddData(List<Order> list) {
        if (mOrders == null) {
            mOrders = new ArrayList<Order>();
        }
        mOrders.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * With no list there is nothing to clear and no refresh is sent.
     */
    public void clearData() {
        if (mOrders != null) {
            mOrders.clear();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return (mOrders == null) ? 0 : mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads mOrders directly. The ListView only asks for positions below getCount, so the list
        // is non-null here.
        final Order data = this.mOrders.get(position);
        // A row is inflated only when there is no recycled view. Its child views are cached in an
        // ItemViewCache held as the view's tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.order_list_item, null);
            ItemViewCache itemView = new ItemViewCache();
            itemView.mContentLayout = (LinearLayout) convertView.findViewById(R.id.order_list_item_layout);
            itemView.mImageLayout = (LinearLayout) convertView.findViewById(R.id.order_list_item_image_ll);
            itemView.mTime = (TextView) convertView.findViewById(R.id.my_order_item_time);
            itemView.mTagTime = (TextView) convertView.findViewById(R.id.order_list_item_time_tag);
            itemView.mTagStore = (TextView) convertView.findViewById(R.id.order_list_item_store_tag);
            itemView.mStore = (TextView) convertView.findViewById(R.id.order_list_item_store);
            itemView.mStatus = (TextView) convertView.findViewById(R.id.order_list_item_status);
            itemView.mGoPay = (TextView) convertView.findViewById(R.id.order_list_item_pay);
            itemView.mTextAmountTag = (TextView) convertView.findViewById(R.id.order_list_item_amount_tag);
            itemView.mAmount = (TextView) convertView.findViewById(R.id.order_list_item_amount);
            itemView.mCancel = (TextView) convertView.findViewById(R.id.order_list_item_cancel);
            convertView.setTag(itemView);
        }
        ItemViewCache viewItem = (ItemViewCache) convertView.getTag();
        // Joins day and time with one space, for example "Monday 10:00".
        viewItem.mTime.setText(String.format("%s %s", data.getBespokeDay(), data.getBespokeTime()));
        // Receive type 1 is pick-up and shows the store name. Type 2 is delivery and shows the
        // receiver's address. Any other value leaves these three views as they were.
        if (data.getReceiveType() == 1) {
            viewItem.mTagTime.setText(R.string.pick_up_time_tag);
            viewItem.mTagStore.setText(R.string.pick_up_tag);
            viewItem.mStore.setText(data.getStoreName());
        } else if (data.getReceiveType() == 2) {
            viewItem.mTagTime.setText(R.string.deliver_time_tag);
            viewItem.mTagStore.setText(R.string.deliver_address_tag);
            if (data.getReceive() != null) {
                Address addr = data.getReceive();
                // Name, then a space, then city, area, street and house number joined with no
                // separators.
                viewItem.mStore.setText(addr.getName() + " " + addr.getCityName() + addr.getAreaName() + addr.getAddress()
                        + addr.getHouseNumber());
            } else {
                viewItem.mStore.setText("null");
            }

        }
        // Currency sign followed by the amount at two decimals. For example, 12.5 becomes sign
        // plus "12.50".
        viewItem.mAmount.setText(String.format("%s%.2f", StringUtil.getRMBSign(), data.getPayAmount()));
        viewItem.mStatus.setText(data.getStatusName());

        // Clears thumbnails left from the previous order this recycled row showed, before adding
        // this order's.
        viewItem.mImageLayout.removeAllViews();
        // One LayoutParams is shared by every thumbnail in the row: a 60dp square with a 10 pixel
        // left margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        int imageSize = DisplayUtil.dip2px(mContext, 60);
        params.height = imageSize;
        params.width = imageSize;

        if (data.getProducts() != null) {
            for (OrderProduct item : data.getProducts()) {
                ImageView imageItem = new ImageView(mContext);
                imageItem.setLayoutParams(params);
                imageItem.setScaleType(ImageView.ScaleType.FIT_XY);
                viewItem.mImageLayout.addView(imageItem);
                // The context is cast to Activity to reach the application's display options, so
                // the adapter must be built with an Activity.
                mImageLoader.displayImage(item.getProductPic(), imageItem, MallApplication.getApplication((Activity) mContext).options);
            }
        }

        // Pay status 1 means paid: the pay button is hidden and the total label is used. Otherwise
        // the button is shown, tagged PAY and wired to onClick.
        if (data.getPayStatus() == 1) {
            viewItem.mGoPay.setVisibility(View.GONE);
            viewItem.mTextAmountTag.setText(R.string.price_total_tag_);
        } else {
            viewItem.mGoPay.setVisibility(View.VISIBLE);
            viewItem.mGoPay.setTag(R.id.tag_action, PAY);
            viewItem.mGoPay.setTag(R.id.tag_data, data);
            viewItem.mGoPay.setOnClickListener(this);

            viewItem.mTextAmountTag.setText(R.string.pay_amount_tag_);
        }

        // Status 2 hides the pay button whatever the pay status. setSuccess type 2 sets this
        // status, so a cancelled order loses its pay button.
        if (data.getStatus() == 2) {
            viewItem.mGoPay.setVisibility(View.GONE);
        }

        // Cancel is only shown and enabled when isCancel is 1. It is explicitly hidden otherwise,
        // because a recycled row may have shown it.
        if (data.getIsCancel() == 1) {
            viewItem.mCancel.setEnabled(true);
            viewItem.mCancel.setVisibility(View.VISIBLE);
            viewItem.mCancel.setTag(R.id.tag_action, CANCEL);
            viewItem.mCancel.setTag(R.id.tag_data, data);
            viewItem.mCancel.setOnClickListener(this);
        } else {
            viewItem.mCancel.setEnabled(false);
            viewItem.mCancel.setVisibility(View.GONE);
        }

        // Both the content layout and the image strip report ITEM with this row's order.
        viewItem.mContentLayout.setTag(R.id.tag_action, ITEM);
        viewItem.mContentLayout.setTag(R.id.tag_data, data);
        viewItem.mContentLayout.setOnClickListener(this);
        viewItem.mImageLayout.setTag(R.id.tag_action, ITEM);
        viewItem.mImageLayout.setTag(R.id.tag_data, data);
        viewItem.mImageLayout.setOnClickListener(this);
        return convertView;
    }

    /**
     * Holder for one row's child views, stored as the row view's tag.
     */
    private class ItemViewCache {

        public LinearLayout mContentLayout;

        public TextView mTime;
        public TextView mTagTime;
        public TextView mTagStore;
        public TextView mStore;
        public TextView mStatus;
        public TextView mTextAmountTag;
        public TextView mAmount;

        public TextView mGoPay;
        public TextView mCancel;

        public LinearLayout mImageLayout;

    }

    /**
     * Finds the first order whose id matches. Type 1 marks it paid, and type 2 marks it cancelled
     * (not cancellable, status 2). If no order matches, nothing changes and no refresh is sent. A
     * matched order with another type is refreshed unchanged.
     */
    public void setSuccess(int orderId, int type) {
        Order o = null;
        if(mOrders != null){
            for (Order item : mOrders) {
                if (item.getOrderId() == orderId) {
                    o = item;
                    break;
                }
            }

            if(o!=null) {
                switch (type) {
                    case 1:
                        //pay_success_status
                        o.setPayStatus(1);
                        o.setStatusName(mContext.getResources().getString(R.string.pay_success_status));
                        break;
                    case 2:
                        //cancel_success_status
                        o.setIsCancel(0);
                        o.setStatus(2);
                        o.setStatusName(mContext.getResources().getString(R.string.cancel_success_status));
                        break;
                }

                this.notifyDataSetChanged();
            }
        }
    }
}
