/*
 * Supplies the pages of an image carousel: each page is a full-size ImageView created on demand
 * and kept in a SparseArray keyed by pager position until the pager destroys it. With more than
 * one URL the page count is Integer.MAX_VALUE and each position maps back to a URL by taking it
 * modulo the list size, so the pager keeps scrolling in one direction and wraps round the images.
 * A single URL gives a single page, and setData replaces the URLs in place and asks the pager to
 * rebuild.
 */
package com.melvirio.mall.module.product;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	/**
	 * Page count reported for two or more URLs, large enough that scrolling never reaches the end.
	 */
	private static final int COUNT = Integer.MAX_VALUE;
	private List<String> mUrl = null;
	private Activity mContext = null;
	/**
	 * Views currently attached to the pager, keyed by pager position rather than URL index, so two
	 * positions showing the same URL hold separate ImageViews.
	 */
	private SparseArray<ImageView> mViewList = null;
	private ImageLoader mImageLoader = null;

	public ImagePagerAdapter(Activity context, List<String> url,ImageLoader imageLoader) {
		this.mUrl = url;
		this.mContext = context;
		this.mViewList = new SparseArray<ImageView>();
		this.mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// A null list gives 0 pages and one URL gives 1 page with no wrapping; any other size
		// gives COUNT.
		return mUrl == null ? 0 : mUrl.size() == 1 ? mUrl.size() : COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Positions no longer in the cache, for example after setData cleared it, are skipped.
		if ((mViewList.indexOfKey(position) >= 0)) {
			container.removeView(mViewList.get(position));
			mViewList.remove(position);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Maps the virtual position to a URL index; with three URLs, position 7 gives 7 % 3 = 1,
		// the second image.
		int index = position % (mUrl != null ? mUrl.size() : 0);
		loadImageView(index, position);
		// The ImageView itself is returned as the page key, which isViewFromObject matches by
		// identity.
		container.addView(mViewList.get(position), 0);
		return mViewList.get(position);
	}

	private void loadImageView(int index, int position) {
		String url = mUrl.get(index);
		ImageView imageView = new ImageView(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(params);
		// An empty URL still leaves a blank ImageView, so the page exists and is cached.
		if (!StringUtil.isEmpty(url)) {
			mImageLoader.displayImage(url, imageView, MallApplication.getApplication(mContext).options);
		}
		mViewList.put(position, imageView);
	}

	/**
	 * The first call allocates a new list; later calls empty the existing list object, which is
	 * the one handed to the constructor, and drop cached views before copying the new URLs in.
	 */
	public void setData(List<String> url) {
		if(mUrl==null){
			mUrl = new ArrayList<String>();
		}else{
			this.mUrl.clear();
			this.mViewList.clear();
		}
		this.mUrl.addAll(url);
		notifyDataSetChanged();
	}
}
