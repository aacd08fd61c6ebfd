/*
 * Auto-advances a carousel one page each interval milliseconds through a Handler and mirrors the
 * current page in a row of dot views. bindData creates the adapter and listeners once and later
 * only replaces data; setAdapter starts the timer when there is more than one page and stops it
 * otherwise. Touch down or move pauses advancing, and lifting the finger restarts the timer.
 * Detaching removes pending ticks, and reattaching restarts them if the timer was running.
 */
package com.melvirio.mall.module.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melvirio.mall.entity.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager extends ViewPager {
	private Handler changeHandler = null; // 内置定时器

	private int interval = 4000; // 循环间隔时间

	private AdAdOnTouchListener mTouchListener; // 触摸事件监听器

	private AdOnPageChangeListener listener;

	private boolean mIsTouch = false; // 控件是否被控制了

	private AdPagerAdapter mAdPagerAdapter;

	private LinearLayout mLayoutTips;

	private int count = 0;
	
	private List<TipsView> mTipsView = new ArrayList<TipsView>();
	
	private TipsView currentTips;

	/**
	 * Each tick schedules the next one itself, so the chain ends when the handler is nulled or a
	 * tick finds the view touched; releasing the touch restarts it through startChange.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (null != changeHandler && !mIsTouch) {
				synchronized (BannerViewPager .this) {
					int current = getCurrentItem() + 1;
					// Wraps to page 0 only at the adapter's end, which the huge count from
					// AdPagerAdapter practically never reaches.
					if (current == getAdapter().getCount()) {
						current = 0;
					}
					setCurrentItem(current);
				}
				
				changeHandler.postDelayed(this, interval);
			}
		}
	};

	public BannerViewPager(Context context) {
		super(context);
	}

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// A single page has nothing to rotate to, so the handler is dropped, which also keeps
		// onAttachedToWindow from restarting it.
		if (adapter != null && adapter.getCount() > 1) {
			startChange();
		} else {
			if(null != changeHandler){
				changeHandler.removeCallbacks(runnable);
			}
			changeHandler = null;
		}
	}

	/**
	 * 初始化内部定时器
	 */
	private void startChange() {
		if (changeHandler == null) {
			changeHandler = new Handler();
		} else {
			// Pending ticks are removed before a new one is posted, so repeated calls leave a
			// single tick scheduled.
			changeHandler.removeCallbacks(runnable);
		}
		changeHandler = new Handler();
		changeHandler.postDelayed(runnable, interval);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Auto-scroll stopped at detach goes on once the view is shown again.
		if (null != changeHandler) {
			startChange();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (null != changeHandler) {
			changeHandler.removeCallbacks(runnable);
		}
		super.onDetachedFromWindow();
	}

	public void setTipsLayout(LinearLayout layout) {
		mLayoutTips = layout;
	}

	/**
	 * 绑定数据
	 * 
	 * @param context
	 * @param data
	 * @param imageLoader
	 */
	public void bindData(Activity context, List<Banner> data,
                         ImageLoader imageLoader) {

		if (listener == null) {
			listener = new AdOnPageChangeListener();
			addOnPageChangeListener(listener); // 设置监听器
		}
		
		if (null == mAdPagerAdapter) {
			if (null == mTouchListener) {
				mTouchListener = new AdAdOnTouchListener();
			}
			// 初始化适配器
			mAdPagerAdapter = new AdPagerAdapter(context, data, imageLoader);
			setOnTouchListener(mTouchListener); // 设置监听器
		} else {
			mAdPagerAdapter.setData(data);
		}
		
		setAdapter(mAdPagerAdapter);

		/**
		 * 设置提示点
		 */
		
		count = data != null ? data.size() : 0;
		if (count > 0 && null != mLayoutTips) {
			mLayoutTips.removeAllViews();
			mTipsView.clear();
			for (int i = 0; i < count; i++) {
				TipsView tipsView = new TipsView(getContext());
				LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each dot is 20 by 20 pixels with a 15-pixel left gap; these are raw pixels, not
				// density-scaled.
				rp.height = 20;
				rp.width = 20;
				rp.leftMargin = 15;
				tipsView.setLayoutParams(rp);
				mLayoutTips.addView(tipsView);
				mTipsView.add(tipsView);
			}
			// The first dot starts out focused.
			currentTips = mTipsView.get(0);
			currentTips.setTipsColor(currentTips.getFocusColor());
		}
	}

	/**
	 * 自定义广告栏的滚动监听器
	 * 
	 */
	private class AdOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if(null != mLayoutTips)
			{
				if(null != currentTips)
				{
					currentTips.setTipsColor(currentTips.getDefaultColor());
				}
				synchronized (BannerViewPager .this) {
					// Example: with 3 banners, page 7 lights dot 7 % 3 = 1.
					position = position % count;
					currentTips = mTipsView.get(position);
					currentTips.setTipsColor(currentTips.getFocusColor());
				}
			}
		}
	}

	/**
	 * 自定义广告栏的手势监听器
	 * 
	 */
	private class AdAdOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			synchronized (BannerViewPager .this) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					mIsTouch = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mIsTouch = false;
					startChange();
					break;
				default:
					break;
				}
			}
			// Returning false lets the pager still handle the touch for swiping.
			return false;
		}
	}
}
