/*
 * Feeds a wheel picker with a list it holds by reference, rendering delivery days or delivery
 * hours. getItem binds one row: a day shows its date and weekday, and an hour shows its time range
 * plus any discount, prefixed by the discount_return string. For SelectTimeDialog, getItemIndex
 * and getItemByIndex convert between a value and a wheel position. The observer methods keep the
 * list of wheel observers that the notify methods call.
 */
package com.melvirio.mall.module.shopcart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.DeliveryDay;
import com.melvirio.mall.entity.DeliveryHour;
import com.melvirio.mall.util.StringUtil;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class SelectTimeAdapter<T> implements WheelViewAdapter {
	private Context mContext = null;
	private LayoutInflater inflater = null;

	private List<T> mData = null;
	private String returnTag;

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Created on the first registration; the same observer added twice is stored twice.
	 */
	private List<DataSetObserver> datasetObservers;

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onChanged();
			}
		}
	}

	protected void notifyDataInvalidatedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onInvalidated();
			}
		}
	}

	public SelectTimeAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
		inflater = LayoutInflater.from(mContext);

		// Looked up once here so getItem does not read resources on every row.
		returnTag = mContext.getResources().getString(R.string.discount_return);
	}

	/**
	 * Days match when their date strings are equal and hours match by id; for example, with dates
	 * [A, B] a probe dated B returns 1. The result is -1 for an empty list, a value that is not
	 * found, or any other type.
	 */
	public int getItemIndex(T t) {
		if (getItemsCount() == 0) {
			return -1;
		}

		for (int i = 0; i < mData.size(); i++) {
			T item = mData.get(i);

			if (t instanceof DeliveryDay) {
				if (((DeliveryDay) item).getDate().equals(((DeliveryDay) t).getDate())) {
					return i;
				}
			} else if (t instanceof DeliveryHour) {
				if (((DeliveryHour) item).getId() == ((DeliveryHour) t).getId()) {
					return i;
				}
			} else {
				return -1;
			}
		}

		return -1;
	}

	public T getItemByIndex(int index) {
		// A non-empty list requires an index from 0 to size - 1, otherwise List.get throws.
		return getItemsCount() == 0 ? null : mData.get(index);
	}

	@Override
	public int getItemsCount() {
		return mData == null ? 0 : mData.size();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		ItemViewCache itemView = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_time_item, null);
			itemView = new ItemViewCache();
			itemView.mTitle = (TextView) convertView.findViewById(R.id.select_time_item_title);
			itemView.mTag = (TextView) convertView.findViewById(R.id.select_time_item_tag);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewCache) convertView.getTag();
		}

		T t = mData.get(index);
		if (t instanceof DeliveryDay) {
			DeliveryDay item = (DeliveryDay) t;
			itemView.mTitle.setText(item.getDate());
			itemView.mTag.setText(item.getWeek());
			itemView.mTag.setTextColor(mContext.getResources().getColor(R.color.head_text));
		} else if (t instanceof DeliveryHour) {
			DeliveryHour item = (DeliveryHour) t;
			
			// With no end time only the start is shown, otherwise the row shows start-end.
			if(StringUtil.isEmpty(item.getEndTime())) {
				itemView.mTitle.setText(String.format("%s", item.getStartTime()));
			}else {
				itemView.mTitle.setText(String.format("%s-%s", item.getStartTime(), item.getEndTime()));
			}
			
			if(StringUtil.isEmpty(item.getDiscount())) {
				// A space replaces any text left over from a recycled row.
				itemView.mTag.setText(" ");
			}else {
				itemView.mTag.setText(String.format("%s%s", returnTag, item.getDiscount()));	
			}
			
			// setTextSize(float) uses scaled pixels, so this is 11sp.
			itemView.mTag.setTextSize(11);
			itemView.mTag.setTextColor(mContext.getResources().getColor(R.color.red));
		}

		return convertView;
	}

	private class ItemViewCache {
		public TextView mTitle;
		public TextView mTag;
	}
}
