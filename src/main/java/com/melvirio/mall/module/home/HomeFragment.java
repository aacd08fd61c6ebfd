/*
 * Builds the home screen: a pull-to-refresh list whose header holds a banner carousel and four
 * shortcut entries, and whose rows are fed to HomeListAdapter by four remote requests. loadAllData
 * fires the banner, promotion bar, activity and product requests. The banner, activity and product
 * requests raise a busy flag before sending and clear it in their reply handler, and onloadEnd
 * stops the refresh spinner only once all three flags are down. The promotion bar has no flag, so
 * it never holds the spinner, and only the banner request is sent while no default store is known.
 * A back-to-top button fades in once the list scrolls past the header and fades out when it
 * returns.
 */
package com.melvirio.mall.module.home;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.entity.Banner;
import com.melvirio.mall.entity.BannerExt;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.Product;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.banner.BannerViewPager;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.module.product.SuperDiscountActivity;
import com.melvirio.mall.module.user.RechargeActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.DisplayUtil;
import com.melvirio.mall.util.LogUtil;
import com.melvirio.mall.util.MainAction;
import com.melvirio.mall.util.MyToast;
import com.melvirio.xquick.XView;

import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    // 下拉刷新
    @XView(R.id.home_swipeRefreshLayout)
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    @XView(R.id.home_listview)
    private ListView mListView = null;

    @XView(R.id.home_go_top)
    private ImageView mImageTop = null;


    /**
     * Header inflated in loadTopView and added to the list, so the banner and shortcut entries
     * scroll together with the product rows.
     */
    private View mTopView = null;

    // banner 图
    private FrameLayout mLayoutBanner = null;
    private BannerViewPager mViewPagerBanner = null;
    private LinearLayout mLayoutTips = null;

    // 订单查询
    private TextView mTextOrderQuery = null;
    // 充值入口
    private TextView mTextRecharge = null;
    // 超级特惠
    private TextView mTextSuperDiscount = null;
    // 商品分类
    private TextView mTextCategory = null;


    /**
     * Footer view inflated from its own layout and appended after the adapter rows.
     */
    private View mListViewFooter = null;

    /**
     * Receives product, activity banner and promotion bar data from the three non-banner replies;
     * the banner carousel is fed separately.
     */
    private HomeListAdapter mHomeListAdapter = null;
    private LocalStoreManager mLocalStoreManager = null;

    // 加载完成标识
    private boolean isLoadBanner = false;
    /**
     * The activity and product flags stay false when no default store exists, so onloadEnd does
     * not wait for requests that were never sent.
     */
    private boolean isLoadAd = false;
    private boolean isLoadProduct = false;


    @Override
    protected int getContentViewID() {
        return R.layout.home;
    }

    @Override
    protected void initView() {
        super.isDialogLoadView = true;
        loadTopView();
        // The header is added before setAdapter, as older Android versions require for
        // addHeaderView.
        mListView.addHeaderView(mTopView);
        mHomeListAdapter = new HomeListAdapter(getActivity(), imageLoader);
        mListView.setAdapter(mHomeListAdapter);
        mListViewFooter = LayoutInflater.from(getActivity()).inflate(R.layout.home_list_footer, null);
        mListView.addFooterView(mListViewFooter);
        setRefreshLayoutScheme(mSwipeRefreshLayout);
        mLocalStoreManager = LocalStoreManager.from(getActivity());
        // 监听购物车变化
        registerShopCartObserver();

        // The button starts hidden and disabled; onScroll uses isEnabled as its shown/hidden
        // state, so each fade runs once per transition.
        mImageTop.setVisibility(View.INVISIBLE);
        mImageTop.setEnabled(false);
    }

    private void loadTopView() {
        mTopView = LayoutInflater.from(getActivity()).inflate(R.layout.home_top,
                null);
        mLayoutBanner = (FrameLayout) mTopView.findViewById(R.id.home_top_banner_layout);
        mViewPagerBanner = (BannerViewPager) mTopView.findViewById(R.id.home_top_banner);
        mLayoutTips = (LinearLayout) mTopView.findViewById(R.id.home_top_banner_tips);


        mTextOrderQuery = (TextView) mTopView.findViewById(R.id.home_order_query);
        mTextRecharge = (TextView) mTopView.findViewById(R.id.home_recharge);
        mTextSuperDiscount = (TextView) mTopView.findViewById(R.id.home_super_discount);
        mTextCategory = (TextView) mTopView.findViewById(R.id.home_category);

        // The banner area is a third of the screen width tall, e.g. a 1080 px wide display gives a
        // 360 px banner.
        int height = DisplayUtil.getDisplayWidth(mActivity) / 3;
        ViewGroup.LayoutParams params = mLayoutBanner.getLayoutParams();
        params.height = height;
        mLayoutBanner.setLayoutParams(params);
    }

    @Override
    protected void bindEvent() {
        super.bindEvent();
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mTextOrderQuery.setOnClickListener(this);
        mTextRecharge.setOnClickListener(this);
        mTextSuperDiscount.setOnClickListener(this);
        mTextCategory.setOnClickListener(this);
        mImageTop.setOnClickListener(this);

        // This fragment is passed as the list's scroll listener, so onScroll below drives the
        // back-to-top button.
        setListViewImageLoaderScrollListener(mListView, this);
        mViewPagerBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtil.d("onPageScrolled >>>>> position = " + position
                    + " positionOffset=" + positionOffset
                    + " positionOffsetPixels=" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d("onPageSelected >>>> position = " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtil.d("onPageScrollStateChanged >>>> state = " + state);

                // The disable is skipped while a refresh is running, so an active refresh keeps
                // its layout enabled.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // 开始拖动时，关闭下拉刷新功能
                    mSwipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setEnabled(false);
                            }
                        }
                    });
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Only re-enables when the dragging branch actually disabled the layout, so an
                    // idle state with nothing to undo posts nothing.
                    if (!mSwipeRefreshLayout.isEnabled()) {
                        mSwipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setEnabled(true);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_go_top:
                // Position 0 is the header, so this jumps back to the banner.
                mListView.setSelection(0);
                break;

            case R.id.home_order_query:
                enterMain(MainAction.ORDER);
                break;

            case R.id.home_recharge:
                ActivityUtil.startActivityByCheckLogin(mActivity, RechargeActivity.class);
                break;

            case R.id.home_super_discount:
                // The discount screen opens only once a default store is known; otherwise
                // checkStore shows a locating message.
                if (checkStore()) {
                    ActivityUtil.startActivity(mActivity, SuperDiscountActivity.class);
                }
                break;

            case R.id.home_category:
                enterMain(MainAction.CATEGORY);
                break;

            default:
                super.onClick(v);
                break;
        }
    }
    /**
     * 校验门店
     */
    private boolean checkStore() {
        // Returns false and shows a toast while LocalStoreManager has no default store; it does
        // not wait for one.
        boolean canDo = true;
        StoreInfo mStoreInfo = mLocalStoreManager.getDefaultStore();
        if (mStoreInfo == null) {
            canDo = false;
            MyToast.show(getActivity(), "定位中，请稍后...");
        }
        return canDo;
    }

    @Override
    protected void loadData() {
        // The spinner is shown through post, so it is set from the layout's message queue rather
        // than in the middle of the load call.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        loadAllData();
    }

    private void loadAllData() {
        // The banner request does not depend on a store; the other three return without sending
        // when there is no default store.
        loadBanner();
        loadPromotionBar();
        loadAd();
        loadProduct();
    }

    private void onloadEnd() {
        // The spinner stops only after the last of the banner, activity and product replies has
        // cleared its flag, e.g. banner and product done while activity is pending leaves it
        // spinning.
        synchronized (this) {
            if (!isLoadProduct && !isLoadAd && !isLoadBanner) {
                // Nothing is posted when the spinner is already off.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        }
    }

    private void loadBanner() {
        synchronized (this) {
            isLoadBanner = true;
        }
        // The reply arrives in adHandler below.
        RemoteClient.getInstance().getMemberService().getFocusPictures(adHandler);
    }

    /**
     * A what of 0 carries the banner list; any other what still clears the banner flag, so a
     * failed request does not leave the spinner running.
     */
    private Handler adHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DataResult<List<Banner>> result = (DataResult<List<Banner>>) msg.obj;
                    // The tips layout is attached on every reply, but bindData runs only for a
                    // non-empty list, so an empty or null list leaves the carousel as it was.
                    mViewPagerBanner.setTipsLayout(mLayoutTips);
                    if (null != result.getData() && result.getData().size() > 0) {
                        // 启动banner图片轮播
                        mViewPagerBanner.bindData(getActivity(), result.getData(),
                            imageLoader);
                    }
                    break;
                default:
                    break;
            }
            isLoadBanner = false;
            onloadEnd();
        }
    };

    private void loadPromotionBar() {
        // Without a default store no request is sent and the adapter keeps its previous promotion
        // bar data.
        StoreInfo mStoreInfo = mLocalStoreManager.getDefaultStore();
        if (mStoreInfo != null) {
            if (mLocalStoreManager.getDefaultStore() != null) {
                RemoteClient.getInstance().getStoreService()
                        .getPromotionBar(mStoreInfo.getStoreCode(), promotionBarhandler);
            }
        }
    }

    /**
     * Handles only a what of 0 and never touches the busy flags or calls onloadEnd.
     */
    private Handler promotionBarhandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DataResult<List<BannerExt>> bannerExts = (DataResult<List<BannerExt>>) msg.obj;
                    mHomeListAdapter.setBannerExt(bannerExts.getData());
                    break;
            }
        }
    };

    private void loadAd() {
        StoreInfo mStoreInfo = mLocalStoreManager.getDefaultStore();
        if (mStoreInfo != null) {
            if (mLocalStoreManager.getDefaultStore() != null) {
                synchronized (this) {
                    isLoadAd = true;
                }
                RemoteClient
                        .getInstance()
                        .getStoreService()
                        .getActivity(mStoreInfo.getStoreCode(), getToken(), getDeviceId(),
                            activityhandler);
            }
        }
    }

    /**
     * A what of 0 passes the activity banners to the adapter; every reply clears isLoadAd and may
     * stop the spinner.
     */
    private Handler activityhandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DataResult<List<Banner>> result = (DataResult<List<Banner>>) msg.obj;
                    mHomeListAdapter.setBanners(result.getData());
                    break;
            }
            isLoadAd = false;
            onloadEnd();
        }
    };

    private void loadProduct() {
        StoreInfo mStoreInfo = mLocalStoreManager.getDefaultStore();
        if (mStoreInfo != null) {
            if (mLocalStoreManager.getDefaultStore() != null) {
                synchronized (this) {
                    isLoadProduct = true;
                }
                // The base class's httpCallback delivers the reply to httpCallBack below.
                RemoteClient.getInstance().getStoreService().getProductByStore(mStoreInfo.getStoreCode(), getToken(), getDeviceId(),
                    httpCallback);
            }
        }
    }

    /**
     * A what of 0 hands the product list to the adapter; any reply clears isLoadProduct before
     * checking whether all loads are done.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void httpCallBack(int what, Object obj, Bundle data) {
        switch (what) {
            case 0:
                DataResult<List<Product>> result = (DataResult<List<Product>>) obj;
                mHomeListAdapter.setProducts(result.getData());
                break;
            default:
                break;
        }
        isLoadProduct = false;
        onloadEnd();
    }

    @Override
    public void onRefreshData() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        mListView.setSelection(0);
        loadAllData();
    }

    @Override
    protected void onShopCartChange(int numberTotal) {
        mHomeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        loadAllData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // firstVisibleItem 0 means the header is at the top; e.g. scrolling until item 1 is first
        // enables and fades the button in, and returning to 0 fades it out and disables it.
        if (firstVisibleItem == 0 && mImageTop.isEnabled()) {
            mImageTop.setEnabled(false);
            ObjectAnimator oa = ObjectAnimator.ofFloat(mImageTop, "alpha", 1f, 0f);
            oa.setDuration(300);
            oa.start();
            mImageTop.setVisibility(View.INVISIBLE);
        } else if (firstVisibleItem > 0 && !mImageTop.isEnabled()) {
            mImageTop.setEnabled(true);
            mImageTop.setVisibility(View.VISIBLE);
            ObjectAnimator oa = ObjectAnimator.ofFloat(mImageTop, "alpha", 0f, 1f);
            oa.setDuration(300);
            oa.start();
        }
    }
}
