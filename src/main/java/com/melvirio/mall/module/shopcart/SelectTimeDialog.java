/*
 * A dialog anchored at the bottom of the screen, with two wheels for choosing a delivery day and
 * an hour within that day. from builds the dialog with the days, the previously chosen date and
 * hour id, and keeps it in a static field so that close can dismiss it from elsewhere. show must
 * be called afterwards, because show is what binds the views and adapters through loadView.
 * Turning the day wheel rebuilds the hour adapter through updateHours, and OK reports the selected
 * day and hour to the listener before the dialog closes.
 */
package com.melvirio.mall.module.shopcart;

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

public class SelectTimeDialog extends Dialog implements View.OnClickListener,
		OnWheelChangedListener {
	private TextView btnCancel;
	private TextView btnOk;

	private WheelView dayWheelView;
	private WheelView hourWheelView;

	private Activity mContext = null;
	/**
	 * One static instance until it is dismissed; each call to from replaces it, and close dismisses
	 * only the latest one.
	 */
	private static SelectTimeDialog dialog = null;
	private OnSelectTimeListener mOnSelectTimeListener = null;

	private SelectTimeAdapter<DeliveryDay> dayAdapter = null;
	private SelectTimeAdapter<DeliveryHour> hourAdapter = null;

	private List<DeliveryDay> mDeliveryDay;
	private String date;
	private int deliveryId;

	private SelectTimeDialog(Context context, int theme) {
		super(context, theme);
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		mContext = (Activity) context;
	}

	public void setOnSelectTimeListener(OnSelectTimeListener listener) {
		mOnSelectTimeListener = listener;
	}

	public static SelectTimeDialog from(Context context,List<DeliveryDay> deliveryDay,String date,int deliveryId) {
		dialog = new SelectTimeDialog(context, R.style.dialog);
		dialog.setContentView(R.layout.settlement_select_time);
		//initialize
		dialog.mDeliveryDay = deliveryDay;
		dialog.date = date;
		dialog.deliveryId = deliveryId;
		return dialog;
	}

	public static void close() {
		if ((dialog != null) && (dialog.isShowing()))
			dialog.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Once dismissed, the dialog no longer holds its activity through the static field.
		if (dialog == this)
			dialog = null;
	}

	private void loadView() {
		btnCancel = (TextView) findViewById(R.id.smt_select_item_cancel);
		btnOk = (TextView) findViewById(R.id.smt_select_item_ok);
		dayWheelView = (WheelView) findViewById(R.id.stm_select_item_day);
		hourWheelView = (WheelView) findViewById(R.id.stm_select_item_hour);

		dayWheelView.addChangingListener(this);
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		// Both wheels show seven rows at a time.
		dayWheelView.setVisibleItems(7);
		hourWheelView.setVisibleItems(7);
		dayAdapter = new SelectTimeAdapter<DeliveryDay>(mContext, mDeliveryDay);
		dayWheelView.setViewAdapter(dayAdapter);
		DeliveryDay currentDay = new DeliveryDay();
		currentDay.setDate(date);
		dayWheelView.setCurrentItem(dayAdapter.getItemIndex(currentDay));
		// Runs after the day has been restored, so the hour wheel lists the hours of that day.
		updateHours();
	}

	private void updateHours() {
		DeliveryDay day = dayAdapter.getItemByIndex(dayWheelView
				.getCurrentItem());
		// no delivery days to show hours for
		if (day == null) {
			return;
		}
		hourAdapter = new SelectTimeAdapter<DeliveryHour>(mContext,
				day.getDelivery());
		hourWheelView.setViewAdapter(hourAdapter);
		
		// The previous hour is restored only on the originally chosen day; any other day starts at
		// its first hour.
		if(day.getDate().equals(date)) {
			DeliveryHour hour = new DeliveryHour();
			hour.setId(deliveryId);
			hourWheelView.setCurrentItem(hourAdapter.getItemIndex(hour));
		}else {
			hourWheelView.setCurrentItem(0);
		}
	}

	@Override
	public void show() {
		// The views are bound here rather than at creation, so each show re-reads them and builds
		// new adapters.
		loadView();
		Window window = getWindow();
		WindowManager.LayoutParams wm = window.getAttributes();
		// The window sits at the bottom of the screen and spans the full display width.
		wm.gravity = Gravity.BOTTOM;
		wm.width = DisplayUtil.getDisplayWidth(mContext);
		super.show();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Any change to the day rebuilds the list of hours and resets the hour selection.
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
		default:
			break;
		}
	}

	private void onOk() {
		// With no days there is nothing to report, so OK just closes the dialog.
		if (dayAdapter.getItemsCount() == 0) {
			dismiss();
			return;
		}

		DeliveryDay day = dayAdapter.getItemByIndex(dayWheelView
				.getCurrentItem());
		// hour is null when the selected day has no delivery hours; then nothing is chosen.
		DeliveryHour hour = hourAdapter.getItemByIndex(hourWheelView
				.getCurrentItem());

		if (mOnSelectTimeListener != null && hour != null) {
			mOnSelectTimeListener.onChanged(day, hour);
		}
		dismiss();
	}

	public interface OnSelectTimeListener {
		public void onChanged(DeliveryDay day, DeliveryHour hour);
	}
}
