/*
 * Supplies rows to a wheel view from a list of either DeliveryDay or DeliveryHour items. Each row
 * view holds a title and a tag, cached in the view's tag for reuse. Day rows show date and
 * weekday. Hour rows show a time range and a discount prefixed by a string resource. getItemIndex
 * finds a row by date or by id for preselection, and registered observers are kept for the wheel
 * and told about changes through the notify methods.
 */
package com.melvirio.mall.module.settlement;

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

public class SelectTimeAdapter<T> implements WheelViewAdapter  {

  private Context mContext = null;
  private LayoutInflater inflater = null;
  private List<T> mData = null;
  private String returnTag;
  
  private List<DataSetObserver> datasetObservers;

  @Override
  public View getEmptyItem(View convertView, ViewGroup parent) {
    // No view is supplied for empty positions.
    return null;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
      // The observer list is created on the first registration, so the notify methods must handle
      // null.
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
  
  /**
   * Calls onChanged on every registered observer; it does nothing if none have registered.
   */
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

  public SelectTimeAdapter (Context context, List<T> data) {
    mContext = context;
    mData = data;
    inflater = LayoutInflater.from(mContext);
    returnTag = mContext.getResources().getString(R.string.discount_return);
  }

  public int getItemIndex (T t) {
  	// Null or empty data gives -1.
  	if (getItemsCount() == 0) return -1;
  	for (int i = 0; i < mData.size(); i++) {
  		T item = mData.get(i);
  		// The argument's class decides the comparison, and every item is cast to that class. The
  		// list must hold only that type, or the cast throws.
  		if (t instanceof DeliveryDay) {
  			DeliveryDay _new = (DeliveryDay)t;
  			DeliveryDay _old = (DeliveryDay) item;
  			// Days match by date string. A match at index 2 returns 2.
  			if (_old.getDate().equals(_new.getDate())) return i;
  		} else if (t instanceof DeliveryHour) {
  			DeliveryHour _new = (DeliveryHour)t;
  			DeliveryHour _old = (DeliveryHour) item;
  			if (_new.getId() == _old.getId()) return i;
  		} else {
  			// An argument of any other type returns -1 on the first item without scanning.
  			return -1;
  		}
  	}
  	return -1;
  }

  public T getItemByIndex (int index) {
  	// Null or empty data gives null. Otherwise the index must be within range, or List.get throws.
  	if (getItemsCount() == 0) return null;
  	return mData.get(index);
  }

  @Override
  public int getItemsCount() {
    return mData == null ? 0 : mData.size();
  }

  @SuppressLint("InflateParams")
	@Override
  public View getItem(int index, View convertView, ViewGroup parent) {
  	ItemViewCache itemView;
    // A recycled row already carries its ItemViewCache in its tag, so views are looked up only
    // when a row is first inflated.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.select_time_item, null);
      itemView = new ItemViewCache();
      itemView.mTitle = (TextView)convertView.findViewById(R.id.select_time_item_title);
      itemView.mTag = (TextView)convertView.findViewById(R.id.select_time_item_tag);
      convertView.setTag(itemView);
    } else {
    	itemView = (ItemViewCache)convertView.getTag();
    }
    T t = mData.get(index);
    if (t instanceof DeliveryDay) {
    	DeliveryDay item = (DeliveryDay)t;
    	itemView.mTitle.setText(item.getDate());
    	itemView.mTag.setText(item.getWeek());
    	itemView.mTag.setTextColor(mContext.getResources().getColor(R.color.content_sub));
    } else if (t instanceof DeliveryHour) {
    	DeliveryHour item = (DeliveryHour)t;
    	// Without an end time only the start shows, for example "09:00" instead of "09:00-11:00".
    	if (StringUtil.isEmpty(item.getEndTime()))
    		itemView.mTitle.setText(String.format("%s", item.getStartTime()));
    	else
    		itemView.mTitle.setText(String.format("%s-%s", item.getStartTime(), item.getEndTime()));
    	if (StringUtil.isEmpty(item.getDiscount()))
    		itemView.mTag.setText(" ");
    	else
    		itemView.mTag.setText(String.format("%s%s", returnTag, item.getDiscount()));
    	// Size is set only on hour rows; day rows change the tag colour only.
    	itemView.mTag.setTextSize(11);
    	itemView.mTag.setTextColor(mContext.getResources().getColor(R.color.info_hot));
    }
    return convertView;
  }

  private class ItemViewCache {
  	public TextView mTitle;
  	public TextView mTag;
  }
}
