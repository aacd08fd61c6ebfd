/*
 * Hosts the two coupon pages in a ViewPager under a tab bar with a sliding green cursor, and
 * returns the coupon the user picks to the caller. initView reads the applied coupon id and the
 * order amount from the intent extras and sizes the cursor. loadData then creates one
 * CouponListFragment per type, with this activity as the listener. A tap on a tab moves the pager
 * through the page index stored in the tab's tag, and onPageSelected recolours the tabs and
 * animates the cursor. The fragments write their counts into the tab titles through onCount, and a
 * selection ends the activity with RESULT_OK.
 */
package com.melvirio.mall.module.shopcart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.Coupon;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.util.DisplayUtil;
import com.melvirio.mall.util.ImageUtil;
import com.melvirio.mall.view.GdmFragmentPagerAdapter;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;

public class CouponPagerActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, CouponListFragment.OnCouponListFragmentListener {
	@XView(R.id.coupon_pager_view)
	private ViewPager mViewPager = null;

	@XView(R.id.coupon_pager_available_tab)
	private TextView mTabAvailable = null;

	@XView(R.id.coupon_pager_unavailable_tab)
	private TextView mTabUnavailable = null;

	@XView(R.id.coupon_pager_cursor)
	private ImageView mCursor;

	/**
	 * The tab currently shown in green; onPageSelected turns it grey before switching to the new
	 * tab.
	 */
	TextView currentTab;

	int offset = 0;// 动画图片偏移量
	int cursorWidth = 0;// 动画图片宽度
	int screenWidth = 0;
	/**
	 * The page selected last, used as the start position of the next cursor animation.
	 */
	int currIndex = 0;// 当前页卡编号
	private Bitmap bm;

	/**
	 * Number of tabs; the screen width is divided by it to get the cursor width.
	 */
	private int tabSize = 2;
	
	private int couponId;
	private float money;
	
	@Override
	protected int getContentViewID() {
		return R.layout.coupon_pager;
	}

	private CouponListFragment mCouponListFragmentAvailable = null;
	private CouponListFragment mCouponListFragmentUnavailable = null;

	@Override
	protected boolean isShowLoad() {
		return false;
	}

	@Override
	protected void initView() {
		if (getIntent().getExtras() != null) {
			// Both extras default to 0 when they are missing; the amount is passed on to the
			// fragments and from there to the server.
			couponId = getIntent().getExtras().getInt("couponId", 0);
			money = getIntent().getExtras().getFloat("couponOldMoney", 0);
		}
		getHeadTitle().setText(R.string.use_coupon);
		mViewPager.setOffscreenPageLimit(0);
		int screenWidth = DisplayUtil.getDisplayWidth(CouponPagerActivity.this);
		cursorWidth = screenWidth / tabSize;
		// A solid bar 5 pixels high, one tab wide, in the main green colour.
		bm = ImageUtil.getBitmap(cursorWidth, 5, getResources().getColor(R.color.main_green));
		mCursor.setImageBitmap(bm);
		// For example, on a 1080-pixel screen cursorWidth is 540, so offset is (540 - 540) / 2 = 0
		// and the cursor starts flush with the first tab.
		offset = ((screenWidth / 2) - cursorWidth) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mCursor.setImageMatrix(matrix);// 设置动画初始位置
		currentTab = mTabAvailable;
	}

	@Override
	protected void bindEvent() {
		mViewPager.clearOnPageChangeListeners();
		mViewPager.addOnPageChangeListener(this);
		
		// The tags are page indices; onClick reads them back and passes them straight to the
		// pager.
		mTabAvailable.setTag(Integer.valueOf(CouponListFragment.AVAILABLE));
		mTabUnavailable
				.setTag(Integer.valueOf(CouponListFragment.UNAVAILABLE));

		mTabAvailable.setOnClickListener(this);
		mTabUnavailable.setOnClickListener(this);
	}
	
	private String availableCoupon;
	private String unavailableCoupon;
	
	@Override
	protected void loadData() {
		availableCoupon = getResources().getString(R.string.available_coupon);
		unavailableCoupon = getResources().getString(R.string.unavailable_coupon);
		
		// Both titles show a count of 0 until each fragment reports its own count through onCount.
		mTabAvailable.setText(String.format("%s(%d)", availableCoupon,0));
		mTabUnavailable.setText(String.format("%s(%d)", unavailableCoupon,0));
		
		List<Fragment> list = new ArrayList<Fragment>();
		// couponId and money reach each fragment through its arguments, so the values survive if
		// the system recreates the fragment.
		mCouponListFragmentAvailable = new CouponListFragment(CouponListFragment.AVAILABLE,couponId,money);
		mCouponListFragmentUnavailable = new CouponListFragment(CouponListFragment.UNAVAILABLE,couponId,money);
		mCouponListFragmentAvailable.setOnCouponListFragmentListener(this);
		mCouponListFragmentUnavailable.setOnCouponListFragmentListener(this);
		
		list.add(mCouponListFragmentAvailable);
		list.add(mCouponListFragmentUnavailable);

		mViewPager.setAdapter(new GdmFragmentPagerAdapter(getSupportFragmentManager(), list));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_pager_available_tab:
		case R.id.coupon_pager_unavailable_tab: {
			int current = (Integer) v.getTag();
			setCurrentPager(current);
			break;
		}
		default:
			super.onClick(v);
			break;
		}
	}

	private void setCurrentPager(int index) {
		mViewPager.setCurrentItem(index);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Animation animation = null;
		// With the 1080-pixel example, one = 0 * 2 + 540 = 540, which is the cursor's x position
		// under the second tab.
		int one = offset * 2 + cursorWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		currentTab.setTextColor(getResources().getColor(R.color.info_grey));
		switch (position) {
		case CouponListFragment.AVAILABLE: {
			// Returning to the first page slides the cursor from the second tab's position back to
			// 0.
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			}

			currentTab = mTabAvailable;
			break;
		}
		case CouponListFragment.UNAVAILABLE:
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, one, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}
			currentTab = mTabUnavailable;
			break;
		}

		// Updated before the animation starts, so the next selection animates from this page.
		currIndex = position;
		// Without fill-after the cursor would jump back to its matrix position when the animation
		// ended.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		mCursor.startAnimation(animation);
		currentTab.setTextColor(getResources().getColor(R.color.main_green));
	}

	@Override
	public void onCount(boolean isAvailable, int count) {
		if(isAvailable) {
			mTabAvailable.setText(String.format("%s(%d)", availableCoupon,count));
		}else {
			mTabUnavailable.setText(String.format("%s(%d)", unavailableCoupon,count));
		}
	}

	@Override
	public void onItemSelected(int type, Coupon coupon) {
		Intent intent = new Intent();
		intent.putExtra("coupon", coupon);
		setResult(RESULT_OK, intent);
		finish();
	}
}
