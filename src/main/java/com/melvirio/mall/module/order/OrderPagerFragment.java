/*
 * Hosts four OrderFragment lists (all, waiting payment, waiting receipt, complete) in a ViewPager
 * with clickable tab labels and a sliding underline cursor, or a not-logged-in panel when logged
 * out. showView picks between the two based on LoginManager. It runs from loadData and again
 * whenever the login observer registered in initView fires, and that observer is unregistered in
 * onDestroy. Pages are built on the first logged-in showView and dropped on logout. Tab clicks and
 * swipes both end in onPageSelected, which recolours the labels and animates the cursor.
 */
package com.melvirio.mall.module.order;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.util.DisplayUtil;
import com.melvirio.mall.util.ImageUtil;
import com.melvirio.mall.view.GdmFragmentPagerAdapter;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;

/**
 * @title：OrderPagerFragment
 * @describe：Tabbed pager of order lists
 */
public class OrderPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @XView(R.id.order_list_pager_view)
    private ViewPager mViewPager;
    @XView(R.id.order_list_pager_all_tab)
    private TextView mTextTabAll;
    @XView(R.id.order_list_pager_wait_pay_tab)
    private TextView mTextTabWaitPay;
    @XView(R.id.order_list_pager_wait_delivery_tab)
    private TextView mTextTabWaitDelivery;
    @XView(R.id.order_list_pager_complete_tab)
    private TextView mTextTabComplete;
    @XView(R.id.order_list_pager_cursor)
    private ImageView mCursor;

    @XView(R.id.order_list_pager_not_login)
    private ViewStub mViewStubNotLogin;
    private View mViewNotLogin;
    private Button mButtonNotLogin;

    /**
     * Half the width of one tab, in pixels, which is also the cursor bitmap's width.
     */
    int cursorWidth = 0;
    /**
     * Page last selected, used as the start point of the next cursor animation.
     */
    int currIndex = 0;
    private int tabSize;

    private Bitmap bm;

    /**
     * The label currently drawn in the highlight colour.
     */
    TextView currentTab;

    private GdmFragmentPagerAdapter mAdapter;

    private List<Fragment> mFragments;

    private int mScreenWidth;

    private LoginManager loginManager;

    private LoginManager.LoginContentObserver mLoginContentObserver;

    public static OrderPagerFragment newInstance() {
        Bundle args = new Bundle();
        OrderPagerFragment fragment = new OrderPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int getContentViewID() {
        return R.layout.order_list_pager;
    }

    @Override
    protected boolean isShowLoad() {
        return false;
    }

    @Override
    protected void initView() {
        // A limit of 3 keeps all the other pages alive, so with four pages none is destroyed while
        // swiping.
        mViewPager.setOffscreenPageLimit(3);
        mScreenWidth = DisplayUtil.getDisplayWidth(getActivity());
        loginManager = LoginManager.from(getActivity());
        // The handler re-runs showView with the current login state whenever the observer signals.
        mLoginContentObserver = loginManager.registerObserver(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showView(loginManager.isLogin());
            }
        });
    }

    private void createFragments() {
        mFragments = new ArrayList<>();
        mFragments.add(OrderFragment.newInstance(OrderFragment.ALL));
        mFragments.add(OrderFragment.newInstance(OrderFragment.WAIT_PAY));
        mFragments.add(OrderFragment.newInstance(OrderFragment.WAIT_RECEIPT));
        mFragments.add(OrderFragment.newInstance(OrderFragment.COMPLETE));

        tabSize = mFragments.size();
        // For example, a screen 1080 px wide with 4 tabs gives 1080 / 8 = 135 px.
        cursorWidth = mScreenWidth / (tabSize * 2);
        currIndex = 0;
        // When pages are rebuilt after a logout, the previously highlighted label is reset before
        // All is highlighted.
        if (currentTab != null && currentTab != mTextTabAll) {
            currentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.content_tab));
        }
        currentTab = mTextTabAll;
        currentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_style));
        // The cursor is a bar cursorWidth px wide and 5 px high, drawn in the highlight colour.
        bm = ImageUtil.getBitmap(cursorWidth, 5, ContextCompat.getColor(getActivity(), R.color.main_style));
        mCursor.setImageBitmap(bm);
        mCursor.setTranslationX(getOffset(currIndex));
    }

    @Override
    public void onDestroy() {
        loginManager.unregisterObserver(mLoginContentObserver);
        super.onDestroy();
    }

    private int getOffset(int tabIndex) {
        // Centres the cursor under the tab. With a width of 1080 and 4 tabs, each tab is 270 px
        // wide: index 0 gives 270 - 67 - 135 = 68, and index 1 gives 540 - 67 - 135 = 338. The 67
        // comes from integer division of 135 by 2.
        return (mScreenWidth / tabSize) * (tabIndex + 1) - ((mScreenWidth / tabSize) - cursorWidth) / 2 - cursorWidth;
    }

    @Override
    protected void bindEvent() {
        // Clearing first keeps this fragment from being registered twice if bindEvent runs again.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);

        // Each tag is the page index that onClick passes to setCurrentPager.
        mTextTabAll.setTag(0);
        mTextTabWaitPay.setTag(1);
        mTextTabWaitDelivery.setTag(2);
        mTextTabComplete.setTag(3);

        mTextTabAll.setOnClickListener(this);
        mTextTabWaitPay.setOnClickListener(this);
        mTextTabWaitDelivery.setOnClickListener(this);
        mTextTabComplete.setOnClickListener(this);
    }

    private void showView(boolean isLogin) {
        if (isLogin) {
            // The adapter is created once per login. Later calls while logged in only return to
            // the first page.
            if (mAdapter == null) {
                createFragments();
                mAdapter = new GdmFragmentPagerAdapter(getChildFragmentManager(), mFragments);
                mViewPager.setAdapter(mAdapter);
            } else {
                mViewPager.setCurrentItem(0);
            }
            if (mViewNotLogin != null) {
                mViewNotLogin.setVisibility(View.GONE);
            }
        } else {
            if (mViewNotLogin == null) {
                // The stub can only be inflated once, so later calls just toggle the panel's
                // visibility.
                mViewNotLogin = mViewStubNotLogin.inflate();
                mButtonNotLogin = (Button) mViewNotLogin.findViewById(R.id.order_not_login_button);
                mButtonNotLogin.setOnClickListener(this);
            } else {
                mViewNotLogin.setVisibility(View.VISIBLE);
            }
            // On logout the adapter is dropped and the fragment list emptied, so the next login
            // rebuilds fresh pages through createFragments.
            if (mAdapter != null) {
                mViewPager.setAdapter(null);
                mAdapter = null;
                mFragments.clear();
            }
        }
    }

    @Override
    protected void loadData() {
        showView(loginManager.isLogin());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_list_pager_all_tab:
            case R.id.order_list_pager_wait_pay_tab:
            case R.id.order_list_pager_wait_delivery_tab:
            case R.id.order_list_pager_complete_tab:
                // Changing the page triggers onPageSelected, which does the highlighting.
                setCurrentPager((Integer) v.getTag());
                break;
            case R.id.order_not_login_button:
                loginManager.showLogin(getActivity());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void setCurrentPager(int index) {
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears the old label's highlight and slides the cursor from the old tab's offset to the
        // new one's over 300 ms.
        currentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.content_tab));
        ObjectAnimator.ofFloat(mCursor, "translationX", getOffset(currIndex), getOffset(position)).setDuration(300).start();
        switch (position) {
            case 0:
                currentTab = mTextTabAll;
                break;
            case 1:
                currentTab = mTextTabWaitPay;
                break;
            case 2:
                currentTab = mTextTabWaitDelivery;
                break;
            case 3:
                currentTab = mTextTabComplete;
                break;
        }
        // Saved as the start point for the next animation.
        currIndex = position;
        currentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_style));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
