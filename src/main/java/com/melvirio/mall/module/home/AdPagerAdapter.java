/*
 * Supplies banner ImageViews to a ViewPager and reports an almost endless page count for two or
 * more banners, so the pager can keep scrolling forward. Each page position maps to a banner by
 * modulo. instantiateItem builds a new full-size ImageView for that banner, caches it by banner
 * index and adds it to the pager. setData replaces the banners and clears the cached views, and
 * POSITION_NONE makes the pager rebuild its pages.
 */
package com.melvirio.mall.module.home;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.entity.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdPagerAdapter extends PagerAdapter {
	/**
	 * 列表数据
	 */
	private List<Banner> mBanners = null;
	/**
	 * 主Activity
	 */
	private Activity mContext = null;
	/**
	 * 主页面View列表
	 */
	private SparseArray<ImageView> mViewList = null;
	/**
	 * 图片异步加载
	 */
	private ImageLoader mImageLoader = null;
	/**
	 * 自动滚动数量
	 */
	private static final int COUNT = Integer.MAX_VALUE;
	
	public AdPagerAdapter(Activity context, 
			   List<Banner> banners, 
			   ImageLoader imageLoader) {
		   mBanners = banners;
		   mContext = context;
		   mViewList = new SparseArray<ImageView>();
		   mImageLoader = imageLoader;
	}

	/**
	 * 页面数量
	 */
	@Override
	public int getCount() {
		// An empty or null list gives 0 pages; one banner gives exactly 1 page, so it cannot be
		// swiped; two or more give Integer.MAX_VALUE.
		int count = 0;
		if (mBanners != null && !mBanners.isEmpty()) {
			if (mBanners.size() == 1) {
				count = mBanners.size();
			} else {
			    count = COUNT;
			}
		}
		return count;
	}

	/**
	 * 实例化的视图与关键字是不是代表同一个实例化
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Pages are rebuilt after setData, so they show the new banners.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * 摧毁指定位置的项
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		// 移除该位置实例化时返回的视图
		((ViewPager) container).removeView((View) object);
	}
	
	/**
	 * 实例化一个视图
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		// Maps a virtual position to a banner: with 3 banners, position 7 shows banner 7 % 3 = 1.
		int index = position % (mBanners != null ? mBanners.size() : 0);
		loadImageView(index);
		((ViewPager) container).addView(mViewList.get(index), 0);
		return mViewList.get(index);
	}
	

    /**
     * 展示图片
     * 
     * @param position
     */
	private void loadImageView(int position) {
		 // A new view is made on each call and overwrites the cached entry for that index; FIT_XY
		 // stretches the picture to fill the page.
		 ImageView mImageView = new ImageView(mContext);
		 LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		 mImageView.setScaleType(ScaleType.FIT_XY);
		 mImageView.setLayoutParams(params);
		 mImageLoader.displayImage(mBanners.get(position).getBannerPicture(), mImageView, MallApplication.getApplication(mContext).options);
		 mViewList.put(position, mImageView);
	}
	
	public void setData(List<Banner> banners) {
		if (mBanners == null) {
			mBanners = new ArrayList<Banner>();
		} else {
			// Because the adapter keeps the list passed to its constructor, clearing here also
			// empties that list before the new banners are copied in.
			mBanners.clear();
			mViewList.clear();
		}
		mBanners.addAll(banners);
		notifyDataSetChanged();
	}

}
