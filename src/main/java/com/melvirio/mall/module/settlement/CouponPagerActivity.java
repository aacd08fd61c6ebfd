/*
 * Lets the user pick a coupon from two ViewPager pages, each a CouponListFragment, with one for
 * AVAILABLE and one for UNAVAILABLE coupons. initView reads couponId and productAmount from the
 * intent and draws a cursor bitmap sized to a tab. loadData builds both fragments from those
 * values and registers itself as their listener. Tab clicks turn the tag into a page index, and
 * onPageSelected slides the cursor and recolours the tabs. onCount writes each list's count into
 * its tab label, and onItemSelected returns the chosen coupon as RESULT_OK and finishes.
 */
package com.melvirio.mall.module.settlement;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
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

public class CouponPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, CouponListFragment.OnCouponListFragmentListener {
	@XView(R.id.coupon_pager_cursor) private ImageView mCursor;
	@XView(R.id.coupon_pager_view) private ViewPager mViewPager;
	
	@XView(R.id.coupon_pager_available_tab) private TextView mTabAvailable;
	@XView(R.id.coupon_pager_unavailable_tab) private TextView mTabUnavailable;

  int offset = 0;
  int cursorWidth = 0;
  int screenWidth = 0;
  /**
   * Holds the page the cursor currently sits under; onPageSelected uses it as the start of the
   * next slide.
   */
  int currIndex = 0;
  private int mScreenWidth;
  /**
   * There are two tabs, so the cursor is a quarter of the screen width.
   */
  private int tabSize = 2;
	private Bitmap bm;
	
	private int couponId;
	private float money;

  private CouponListFragment mCouponListFragmentAvailable = null;
  private CouponListFragment mCouponListFragmentUnavailable = null;
  private String availableCoupon, unavailableCoupon;

  @Override
  protected int getContentViewID () {
    return R.layout.coupon_pager;
  }
  
  @Override
  protected boolean isShowLoad () {
  	return false;
  }

  @Override
  protected void initView () {
  	if(getIntent().getExtras()!=null){
  		couponId=getIntent().getExtras().getInt("couponId", 0);
  		money=getIntent().getExtras().getFloat("productAmount",0f);
  	}
  	getHeadTitle().setText(R.string.use_coupon);
  	// ViewPager raises a limit below 1 to 1, so with two pages both fragments stay alive.
  	mViewPager.setOffscreenPageLimit(0);
    mScreenWidth = DisplayUtil.getDisplayWidth(this);
    // For example, a 1080 pixel screen gives a 270 pixel cursor, 5 pixels high.
    cursorWidth = mScreenWidth / (tabSize * 2);
    bm = ImageUtil.getBitmap(cursorWidth, 5, ContextCompat.getColor(this, R.color.main_style));
    mCursor.setImageBitmap(bm); 
    mCursor.setTranslationX(getOffset(currIndex));
    // currentTab must match currIndex 0, because onPageSelected resets its colour first.
    currentTab = mTabAvailable;
  }
  
  private int getOffset (int tabIndex) {
    // This centres the cursor under a tab. With width 1080 and cursor 270, tab 0 gives 540 - 135 -
    // 270 = 135, spanning 135 to 405 inside 0 to 540. Tab 1 gives 1080 - 135 - 270 = 675.
    return ( mScreenWidth / tabSize * (tabIndex + 1) - (mScreenWidth / tabSize - cursorWidth) / 2 - cursorWidth);
  }
  
  @Override
  protected void bindEvent () {
    // Clearing first keeps a repeated bindEvent from adding this listener twice.
    mViewPager.clearOnPageChangeListeners();
    mViewPager.addOnPageChangeListener(this);
    
    // Each tag equals the page index of its list, because fragments are added in AVAILABLE,
    // UNAVAILABLE order.
    mTabAvailable.setTag(CouponListFragment.AVAILABLE);
    mTabUnavailable.setTag(CouponListFragment.UNAVAILABLE);
    
    mTabAvailable.setOnClickListener(this);
    mTabUnavailable.setOnClickListener(this);
  }
  
  @Override
  protected void loadData () {
  	availableCoupon = getResources().getString(R.string.available_coupon);
  	unavailableCoupon = getResources().getString(R.string.unavailable_coupon);
  	// Labels show 0 until each fragment's onCount arrives.
  	mTabAvailable.setText(String.format("%s(%d)", availableCoupon, 0));
  	mTabUnavailable.setText(String.format("%s(%d)", unavailableCoupon, 0));
  	
  	List<Fragment> fragments = new ArrayList<Fragment>();
  	mCouponListFragmentAvailable = new CouponListFragment(CouponListFragment.AVAILABLE, couponId, money);
  	mCouponListFragmentUnavailable = new CouponListFragment(CouponListFragment.UNAVAILABLE, couponId, money);
  	mCouponListFragmentAvailable.setOnCouponListFragmentListener(this);
  	mCouponListFragmentUnavailable.setOnCouponListFragmentListener(this);
  	// The order of adding sets the page index that the tab tags and onPageSelected rely on.
  	fragments.add(mCouponListFragmentAvailable);
  	fragments.add(mCouponListFragmentUnavailable);
  	mViewPager.setAdapter(new GdmFragmentPagerAdapter(getSupportFragmentManager(), fragments));
  }

  @Override
  public void onClick (View v) {
  	switch (v.getId()) {
  	case R.id.coupon_pager_available_tab:
  	case R.id.coupon_pager_unavailable_tab:
  		// The tag holds the Integer set in bindEvent.
  		setCurrentPager((Integer)v.getTag());
  		break;
		default:
			super.onClick(v);
			break;
  	}
  }

  private void setCurrentPager (int index) {
  	mViewPager.setCurrentItem(index);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  TextView currentTab;
  @Override
  public void onPageSelected(int position) {
  	currentTab.setTextColor(ContextCompat.getColor(this, R.color.content_tab));
  	// The slide starts from the old currIndex, so this must run before currIndex is updated below.
  	ObjectAnimator.ofFloat(mCursor, "translationX", getOffset(currIndex), getOffset(position)).setDuration(300).start();
    // Any position other than 0 or 1 leaves currentTab unchanged.
    switch (position) {
    case CouponListFragment.AVAILABLE:
    	currentTab = mTabAvailable;
    	break;
    case CouponListFragment.UNAVAILABLE:
    	currentTab = mTabUnavailable;
    	break;
    }
    currIndex = position;
    currentTab.setTextColor(ContextCompat.getColor(this, R.color.main_style));
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

	@Override
	public void onCount(boolean isAvailable, int count) {
		if (isAvailable) {
			mTabAvailable.setText(String.format("%s(%d)", availableCoupon, count));
		} else {
			mTabUnavailable.setText(String.format("%s(%d)", unavailableCoupon, count));
		}
	}

	@Override
	public void onItemSelected(int type, Coupon coupon) {
		Intent i=new Intent();
		// The caller reads the coupon back from the "coupon" extra of the result.
		i.putExtra("coupon", coupon);
		setResult(RESULT_OK, i);
		finish();
	}
}
