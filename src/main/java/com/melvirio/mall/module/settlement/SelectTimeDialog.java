/*
 * A bottom dialog with a day wheel and an hour wheel for choosing a delivery slot. from() builds
 * it with the delivery days, the current date and the delivery id, and keeps it in a static field.
 * show() rebuilds both wheels, then stretches the window to screen width at the bottom. A change
 * on the day wheel rebuilds the hour adapter from that day's slots. OK passes the chosen day and
 * hour to the listener and dismisses.
 */
package com.melvirio.mall.module.settlement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.DeliveryDay;
import com.melvirio.mall.entity.DeliveryHour;
import com.melvirio.mall.util.DisplayUtil;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class SelectTimeDialog extends Dialog implements OnWheelChangedListener, View.OnClickListener {
	private Activity mContext = null;
	private TextView btnCancel;
  private TextView btnOk;
  private WheelView dayWheelView;
  private WheelView hourWheelView;
  private OnSelectTimeListener mOnSelectTimeListener = null;
  
  private SelectTimeAdapter<DeliveryDay> dayAdapter = null;
  private SelectTimeAdapter<DeliveryHour> hourAdapter = null;
  
  private String date;
  private int deliveryId;
  private List<DeliveryDay> mDeliveryDay;

  /**
   * Only the dialog from the latest from() call is kept, until it is dismissed. close() dismisses
   * that one only, and only while it is showing.
   */
  private static SelectTimeDialog dialog = null;
  
  /**
   * The context must be an Activity, or the cast throws.
   */
  private SelectTimeDialog (Context context, int theme) {
    super(context, theme);
    mContext = (Activity)context;
  }
  
  public void setOnSelectTimeListener (OnSelectTimeListener l) {
    mOnSelectTimeListener = l;
  }

  public static SelectTimeDialog from (Context context, List<DeliveryDay> deliveryDay, String date, int deliveryId) {
    // This replaces the static reference without dismissing any earlier dialog.
    dialog = new SelectTimeDialog(context, R.style.dialog);
    // The content is set before show, so loadView can find its views.
    dialog.setContentView(R.layout.settlement_select_time);
    dialog.mDeliveryDay = deliveryDay;
    dialog.date = date;
    dialog.deliveryId = deliveryId;
    return dialog;
  }
  
  public static void close () {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  @Override
  protected void onStop () {
    super.onStop();
    // Once dismissed, the dialog no longer holds its activity through the static field.
    if (dialog == this) dialog = null;
  }

  private void loadView () {
  	btnCancel = (TextView) findViewById(R.id.smt_select_item_cancel);
    btnOk = (TextView) findViewById(R.id.smt_select_item_ok);
    dayWheelView = (WheelView) findViewById(R.id.stm_select_item_day);
    hourWheelView = (WheelView) findViewById(R.id.stm_select_item_hour);
    // Only the day wheel is watched; the hour position is read when OK is pressed.
    dayWheelView.addChangingListener(this);
    btnCancel.setOnClickListener(this);
    btnOk.setOnClickListener(this);
    dayWheelView.setVisibleItems(7);
		hourWheelView.setVisibleItems(7);
		dayAdapter = new SelectTimeAdapter<DeliveryDay>(mContext, mDeliveryDay);
		dayWheelView.setViewAdapter(dayAdapter);
		DeliveryDay currentDay = new DeliveryDay();
		currentDay.setDate(date);
		// A date that is not in the list gives index -1 from getItemIndex.
		dayWheelView.setCurrentItem(dayAdapter.getItemIndex(currentDay));
		updateHours();
  }

  private void updateHours () {
  	DeliveryDay day = dayAdapter.getItemByIndex(dayWheelView.getCurrentItem());
  	// no delivery days: nothing to show in the hour wheel
  	if (day == null) {
  		return;
  	}
  	// Each day change builds a new hour adapter from that day's delivery list.
  	hourAdapter = new SelectTimeAdapter<DeliveryHour>(mContext, day.getDelivery());
		hourWheelView.setViewAdapter(hourAdapter);
		// The given delivery id is preselected only on the given date; any other day starts at its
		// first slot.
		if (day.getDate().equals(date)) {
			DeliveryHour hour = new DeliveryHour();
			hour.setId(deliveryId);
			hourWheelView.setCurrentItem(hourAdapter.getItemIndex(hour));
		} else {
			hourWheelView.setCurrentItem(0);
		}
	}

  @Override
  public void show() {
    // loadView runs on every show, so showing again rebuilds the adapters and reselects the given
    // date and slot.
    loadView();
    Window window = getWindow();
    WindowManager.LayoutParams wm = window.getAttributes();
    wm.gravity = Gravity.BOTTOM;
    // Width is the full display width, and gravity BOTTOM docks the dialog at the bottom.
    wm.width = DisplayUtil.getDisplayWidth(mContext);
    super.show();
  }

  @Override
  public void onChanged(WheelView wheel, int oldValue, int newValue) {
  	updateHours();
  }

  @Override
	public void onClick(View v) {
  	switch (v.getId()) {
  	case R.id.smt_select_item_cancel:
  		dismiss();
  		break;
  	case R.id.smt_select_item_ok:
  		onOk();
  		break;
  	}
	}

	private void onOk() {
		// With no days, or a selected day without slots, the dialog closes without calling the
		// listener.
		if (dayAdapter.getItemsCount() == 0) {
			dismiss();
		} else {
			DeliveryDay day = dayAdapter.getItemByIndex(dayWheelView.getCurrentItem());
			// When the day list is not empty, updateHours has already set hourAdapter. hour is
			// null when that day has no slots.
			DeliveryHour hour = hourAdapter.getItemByIndex(hourWheelView.getCurrentItem());
			if (mOnSelectTimeListener != null && hour != null)
				mOnSelectTimeListener.onChanged(day, hour);
			dismiss();
		}
	}

  public interface OnSelectTimeListener {
    public void onChanged (DeliveryDay day, DeliveryHour hour);
  }
}
