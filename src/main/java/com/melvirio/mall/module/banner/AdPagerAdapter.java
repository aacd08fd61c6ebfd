/*
 * Runs a banner carousel in which each page is an ImageView built on demand for the banner at
 * position modulo the list size. Views are cached by page position until the pager destroys them.
 * With two or more banners the page count is huge, so the pager can keep moving forward. A tap
 * reads the banner from the view's tag and opens a product or web screen.
 */
package com.melvirio.mall.module.banner;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.entity.Banner;
import com.melvirio.mall.module.product.ProductDetailActivity;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdPagerAdapter extends PagerAdapter implements View.OnClickListener {

	// 循环次数,设置成很大，基本可以看成无限循环
	private static final int COUNT = Integer.MAX_VALUE;

	private List<Banner> mBanners = null;

	private Activity mContext = null;

	private SparseArray<ImageView> mViewList = null;
	private ImageLoader mImageLoader = null;

	public AdPagerAdapter(Activity context, List<Banner> banners,
                          ImageLoader imageLoader) {
		mBanners = banners;
		mContext = context;
		mViewList = new SparseArray<ImageView>();
		mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// One banner gives exactly one page, so it cannot be swiped; a null or empty list gives no
		// pages.
		int count = 0;
		if (null == mBanners || mBanners.isEmpty()) {
			count = 0;
		} else if (mBanners.size() == 1) {
			count = mBanners.size();
		} else {
			count = COUNT;
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only views still held in the cache are removed; setData clears the cache, so positions
		// created before it are skipped here.
		if (mViewList.indexOfKey(position) >= 0) {
			container.removeView(mViewList.get(position));
			mViewList.remove(position);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with 3 banners, page 7 shows banner 7 % 3 = 1.
		int index = position % (mBanners != null ? mBanners.size() : 0);
		loadImageView(index, position);

		// The view is read back from the cache that loadImageView just filled for this position.
		container.addView(mViewList.get(position), 0);

		return mViewList.get(position);
	}

	/**
	 * 加载指定位置的图片
	 * @param index 图片数据下标
	 * @param position 页面位置
	 */
	private void loadImageView(int index, int position) {
		Banner item = mBanners.get(index); // 获取对应的图片数据

		ImageView view = new ImageView(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(params);
		view.setTag(item);
		view.setOnClickListener(this);
		String url = item.getPicture();
		if (!StringUtil.isEmpty(url))
			mImageLoader.displayImage(url, view, MallApplication.getApplication(
					mContext).options);

		mViewList.put(position, view);
	}

	@Override
	public void onClick(final View view) {

		Banner item = (Banner) view.getTag();
		if (item != null) {
			Bundle bundle = new Bundle();
			// Type 2 banners carry a product serial and go straight to the product screen; other
			// types open only when they have a URL.
			if (item.getType() == 2) {
				bundle.putString("productSn", item.getProductSn());
				ActivityUtil.startActivity(mContext,
						ProductDetailActivity.class, bundle);
			} else {
				if (!StringUtil.isEmpty(item.getUrl())) {
					bundle.putSerializable("data", item);
					ActivityUtil.startActivity(mContext, BannerActivity.class,
							bundle);
				}
			}

		}
		return;
	}
	
	public void setData(List<Banner> newData)
	{
		if (null == mBanners) {
			mBanners = new ArrayList<Banner>();
		}else{
			mBanners.clear();
			mViewList.clear();
		}
		// Entries are copied into the held list rather than keeping newData itself.
		mBanners.addAll(newData);
		notifyDataSetChanged();
	}

}
