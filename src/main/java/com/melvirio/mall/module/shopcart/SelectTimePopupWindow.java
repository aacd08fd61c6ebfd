/*
 * Shows a popup with two wheel pickers, one for a day and one for a time slot, plus cancel and OK
 * buttons, filled from fixed string arrays. The constructor inflates the layout, wires both
 * buttons to this window's onClick, and sets content, full width, wrapped height, dialog
 * animation, background and focus. It then calls initView, which looks up the wheels inside the
 * inflated view and registers this window as their changing listener. Cancel dismisses the window.
 */
package com.melvirio.mall.module.shopcart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvirio.mall.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

@SuppressLint("InflateParams") 
public class SelectTimePopupWindow extends PopupWindow implements OnClickListener, OnWheelChangedListener{
	private Activity mContext = null;
	/**
	 * Root of the inflated layout. initView finds the wheels inside it, so it must be set before
	 * initView runs.
	 */
	private View mWindowView = null;
	public SelectTimePopupWindow(Activity context) {
		super(context);
		mContext = context;
		// Inflated with a null parent, which is why the InflateParams lint check is suppressed.
		// The popup's size comes from setWidth and setHeight below, not from the layout's root.
		mWindowView = LayoutInflater.from(mContext).inflate(R.layout.settlement_select_time, null);
		TextView btnCancel = (TextView)mWindowView.findViewById(R.id.smt_select_item_cancel);
		TextView btnOk = (TextView)mWindowView.findViewById(R.id.smt_select_item_ok);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		setContentView(mWindowView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(android.R.style.Animation_Dialog);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		// Focusable lets the popup take key input while it is shown.
		setFocusable(true);
		
		initView();
	}
	
	private void initView(){
		WheelView dayWheelView = (WheelView)mWindowView.findViewById(R.id.stm_select_item_day);
		WheelView hourWheelView = (WheelView)mWindowView.findViewById(R.id.stm_select_item_hour);
		dayWheelView.addChangingListener(this);
		hourWheelView.addChangingListener(this);
		// Seven rows show at once on each wheel. The day array has four entries and the hour array
		// five, so both are shorter than the visible area.
		dayWheelView.setVisibleItems(7);
		hourWheelView.setVisibleItems(7);
		String days[] = {"2015-08-05 今天 ", "2015-08-06 明天 ", "2015-08-07 后天","2015-08-08"};
		String hours[] = {"09:00-11:00", "11:00-13:00", "14:00-16:00", "16:00-18:00", "18:00-20:00"};
		dayWheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, days));
		hourWheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, hours));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.smt_select_item_cancel:
			dismiss();
			break;
		case R.id.smt_select_item_ok:
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}
}
