/*
 * Shows an image carousel through ImagePagerAdapter and keeps a row of indicator dots in step with
 * it. setTipsLayout must be called before bindData for dots to be built; bindData then creates or
 * refreshes the adapter, rebuilds one TipsView per URL in that layout and highlights the first. A
 * private page-change listener, registered by bindData, moves the highlight by reducing the
 * selected position modulo the URL count, because the adapter reports far more pages than there
 * are images.
 */
package com.melvirio.mall.module.product;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melvirio.mall.module.banner.TipsView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPager extends ViewPager {
	private ImagePagerAdapter mPagerAdapter;
	private List<TipsView> mTipsView;// 提示点
	/**
	 * Number of URLs from the last bindData; the divisor the listener uses to map a page to a dot.
	 */
	private int count = 0;// 图像个数
	/**
	 * The dot drawn in focus color, switched back to its default color when another page is
	 * selected.
	 */
	private TipsView currentTips;// 当前提示点
	private LinearLayout mLayoutTips;
	private AdOnPageChangeListener listener = new AdOnPageChangeListener();
	public ImageViewPager(Context context) {
		super(context);
		mTipsView = new ArrayList<TipsView>();
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTipsView = new ArrayList<TipsView>();
	}

	public void setTipsLayout(LinearLayout layoutTips){
		mLayoutTips = layoutTips;
	}

	public void bindData(Activity context,List<String> urls,ImageLoader imageLoader) {
		// Clearing first keeps repeated bindData calls from stacking the same listener; it also
		// drops any listener added from outside.
		clearOnPageChangeListeners();
		addOnPageChangeListener(listener);
		if (mPagerAdapter == null){
			mPagerAdapter = new ImagePagerAdapter(context, urls,imageLoader);
		} else {
			mPagerAdapter.setData(urls);
		}
		this.setAdapter(mPagerAdapter);
		count = (urls != null ? urls.size() : 0);
		// With no URLs or no dot layout, the dots from an earlier bind stay as they were.
		if (count > 0 && mLayoutTips != null) {
			mLayoutTips.removeAllViews();
			mTipsView.clear();
			// 添加提示点
			for (int i = 0; i < count; i++) {
				TipsView tipsView = new TipsView(context);
				LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each dot is 20 by 20 pixels with a 15-pixel left margin, so three dots take 3 ×
				// (20 + 15) = 105 pixels of width.
				int dotSize = 20;
				linearLayoutParams.height = dotSize;
				linearLayoutParams.width = dotSize;
				linearLayoutParams.leftMargin = 15;
				tipsView.setLayoutParams(linearLayoutParams);
				mLayoutTips.addView(tipsView);
				mTipsView.add(tipsView);
			}
			// The first dot starts highlighted, matching the pager's initial page 0.
			currentTips = mTipsView.get(0);
			currentTips.setTipsColor(currentTips.getFocusColor());
		}

	}

	private class AdOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (mLayoutTips != null) {
				if (currentTips != null){
					currentTips.setTipsColor(currentTips.getDefaultColor());
				}
				synchronized (ImageViewPager.this) {
					// Maps the virtual page to a dot; with four images, page 10 selects dot 10 % 4
					// = 2, the third dot.
					int index = position % count;
					currentTips = mTipsView.get(index);
					currentTips.setTipsColor(currentTips.getFocusColor());
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
