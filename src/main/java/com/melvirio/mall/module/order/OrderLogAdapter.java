/*
 * Turns a list of order log entries into rows that show each entry's creation time and notes.
 * Recycled row views are reused through a holder kept in the view's tag. A null list is treated as
 * empty.
 */
package com.melvirio.mall.module.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.OrderLog;

import java.util.List;

/**
 * @title：OrderLogAdapter
 * @describe：OrderLogAdapter
 */
public class OrderLogAdapter extends BaseAdapter {

    private Context mContext = null;

    private List<OrderLog> mLogs = null;

    public OrderLogAdapter(Context context, List<OrderLog> logs) {
        mContext = context;
        mLogs = logs;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for a row in that case.
        return mLogs == null ? 0 : mLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return mLogs == null ? 0 : mLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewCache viewItem = null;
        // Rows are inflated only when no recycled view is offered, and the holder saved as the tag
        // spares later calls the findViewById lookups.
        if (convertView == null) {
            // Inflates without a parent, which is why the lint warning is suppressed above.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_detail_list_log_item, null);
            viewItem = new ItemViewCache();

            viewItem.mTime = (TextView) convertView.findViewById(R.id.order_detail_list_log_item_time);
            viewItem.mNotes = (TextView) convertView.findViewById(R.id.order_detail_list_log_item_note);

            convertView.setTag(viewItem);
        } else {
            viewItem = (ItemViewCache) convertView.getTag();
        }

        // Safe to index here because getCount returned a non-zero count, so mLogs is not null.
        OrderLog log = mLogs.get(position);

        viewItem.mTime.setText(log.getCreatedTime());
        viewItem.mNotes.setText(log.getNotes());

        return convertView;
    }

    /**
     * Caches the two text views of one row.
     */
    private class ItemViewCache {

        public TextView mTime, mNotes;
    }
}
