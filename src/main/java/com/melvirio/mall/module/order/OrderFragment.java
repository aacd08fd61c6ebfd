/*
 * Shows one category of the user's orders as a paged list fed by the remote order service, with
 * pull-to-refresh, load-more, paying, cancelling and opening an order's detail. The category comes
 * from the fragment arguments. Every page request goes through loadPager and its reply arrives in
 * httpCallBack, which hands a successful result to showData. showData either replaces or extends
 * the adapter's rows and records currentPage and isEnd. Pay and cancel update the affected row in
 * place through adapter.setSuccess instead of reloading the list, while any refresh re-requests
 * page 1.
 */
package com.melvirio.mall.module.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;

import com.melvirio.mall.R;
import com.melvirio.mall.common.PayHelper;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.Order;
import com.melvirio.mall.entity.PagerList;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.view.MessageDialog;
import com.melvirio.mall.view.PageListView;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;

/**
 * Order list fragment.
 */
public class OrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OrderAdapter.OnOrderAdapterClickListener, PageListView.OnPageListener {
    // 所有订单
    public static final int ALL = 4;
    // 待支付订单
    public static final int WAIT_PAY = 1;
    // 待收货订单
    public static final int WAIT_RECEIPT = 2;
    // 已完成订单
    public static final int COMPLETE = 3;

    @XView(R.id.order_list_view)
    private PageListView mListView;

    @XView(R.id.order_list_swipeRefreshLayout)
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Created empty in initView, and filled only by showData.
     */
    private OrderAdapter adapter = null;

    /**
     * Stays ALL when no arguments were supplied; sent with every page request.
     */
    private int orderType = ALL;

    /**
     * Page number of the last page shown, as reported by the server; load-more asks for the page
     * after it.
     */
    private int currentPage = 1;

    private int pageSize = 10;

    /**
     * Last isEnd reported by the server, re-applied to the list after a failed request so the
     * footer state is kept.
     */
    private boolean isEnd = false;

    /**
     * The "orderType" key stored here is the one initView reads back.
     */
    public static OrderFragment newInstance(int orderType) {
        Bundle args = new Bundle();
        args.putInt("orderType", orderType);
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewID() {
        return R.layout.order_list;
    }

    @Override
    protected void initView() {
        // Without arguments the fragment lists all orders.
        if (getArguments() != null) {
            orderType = getArguments().getInt("orderType", ALL);
        }
        setRefreshLayoutScheme(mSwipeRefreshLayout);
        mListView.setloadText(R.string.more_refresh_info_order);
        List<Order> orders = new ArrayList<>();
        adapter = new OrderAdapter(mActivity, orders, imageLoader);
        adapter.setOnOrderAdapterClickListener(this);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void bindEvent() {
        mListView.setOnPageListener(this);
        // Passes the list's current scroll listener along with the list itself to the base helper.
        setListViewImageLoaderScrollListener(mListView, mListView.getOnScrollListener());
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The first load always starts at page 1.
        loadPager(1);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isDialogLoadView becomes true only once showData has handled a first result, so becoming
        // visible triggers a refresh only after the initial load has finished.
        if (getUserVisibleHint() && isDialogLoadView) {
            onRefreshData();
        }
    }

    private void loadPager(int page) {
        // Replies go to the base httpCallback and end up in httpCallBack below.
        RemoteClient.getInstance().getOrderService().getOrderHistory(orderType, page, pageSize, getToken(), getDeviceId(), httpCallback);
    }

    @Override
    protected void httpCallBack(int what, Object obj, Bundle data) {
        switch (what) {
            // A what of 0 is a successful reply carrying a paged order list.
            case 0:
                DataResult<PagerList<List<Order>>> dataResult = (DataResult<PagerList<List<Order>>>) obj;
                showData(dataResult.getData());
                break;
            default:
                // On any other result the base class handles the error, and the list's load-end
                // flag is restored from the last known isEnd.
                super.httpCallBack(what, obj, data);
                mListView.setLoadEnd(isEnd);
                break;
        }
        // Stops the spinner after every reply, whatever the outcome, posting the change to the
        // layout's message queue.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onRefreshData() {
        // Waits 200 ms, shows the spinner if it is not already running, then reloads page 1, which
        // showData uses to replace the rows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
                loadPager(1);
            }
        }, 200);
    }

    @Override
    protected int getEmptyView() {
        return R.layout.order_list_empty;
    }

    private void showData(PagerList<List<Order>> data) {
        // A null payload counts as a failure and leaves currentPage and isEnd unchanged.
        if (data == null) {
            super.loadFailure();
            return;
        }
        // Page 1 replaces the current rows. If it is empty, the empty view is shown and the method
        // returns before currentPage and isEnd are updated.
        if (data.getPage() == 1) {
            adapter.clearData();
            if (data.getList() == null || data.getList().size() == 0) {
                super.loadEmpty();
                if (!isDialogLoadView) {
                    isDialogLoadView = true;
                }
                return;
            }
            if (data != null && data.getList() != null) {
                adapter.AddData(data.getList());
            }
        } else {
            // An empty later page shows the empty view only when no rows exist yet. Otherwise
            // nothing is appended and the code falls through to record the page and its end flag.
            if ((data.getList() == null || data.getList().size() == 0) && adapter.getCount() == 0) {
                super.loadEmpty();
                if (!isDialogLoadView) {
                    isDialogLoadView = true;
                }
                return;
            }
            if (data != null && data.getList() != null) {
                adapter.AddData(data.getList());
            }
        }
        // For example, after page 2 arrives with isEnd false, currentPage becomes 2 and the next
        // onLoadMore requests page 3.
        isEnd = data.isEnd();
        mListView.setLoadEnd(isEnd);
        currentPage = data.getPage();
        super.loadComplete();
        // Marks the first load as done, which enables the refresh in setUserVisibleHint.
        if (!isDialogLoadView) {
            isDialogLoadView = true;
        }
    }

    @Override
    public void onLoadMore() {
        loadPager(currentPage + 1);
    }

    @Override
    public void onRefresh() {
        // A swipe reloads from page 1; showData clears the old rows when that page arrives.
        loadPager(1);
    }

    @Override
    public void onClickItem(Order order) {
        Bundle bundle = new Bundle();
        // The detail screen is keyed by the order's sn.
        bundle.putString("order_sn", order.getOrderSn());
        ActivityUtil.startActivity(mActivity, OrderDetailActivity.class, bundle);
    }

    @Override
    public void onPay(final Order order) {
        // Pays by order sn. On success the row's state is set to 1 locally, and the returned
        // message is toasted in both cases.
        PayHelper
                .from(mActivity)
                .setOnListener(new PayHelper.OnPayHelperListener() {
                    @Override
                    public void onPayResult(boolean isComplete, String msg) {
                        if (isComplete) {
                            adapter.setSuccess(order.getOrderId(), 1);
                        }
                        MyToast.show(getActivity(), msg);
                    }
                })
                .pay(order.getOrderSn());
    }

    @Override
    public void onCancel(final Order order) {
        // Asks for confirmation; only the RIGHT button goes on to cancel.
        final MessageDialog dialog = MessageDialog.from(mActivity, getResources().getString(R.string.order_cancel_msg), true);
        dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {
            @Override
            public void onDialogResult(MessageDialog.MessageResult click) {
                if (click == MessageDialog.MessageResult.RIGHT) {
                    cancelOrder(order);
                }
            }
        });
        dialog.show();
    }

    private void cancelOrder(final Order order) {
        // Calls the base loadData directly, not this class's override, which would also request
        // page 1.
        super.loadData();
        RemoteClient.getInstance().getOrderService().cancelOrder(order.getOrderSn(), getToken(), getDeviceId(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Ends the loading state for every reply before the result is examined.
                OrderFragment.super.loadComplete();
                switch (msg.what) {
                    case 0:
                        // On success the row's state is set to 2 locally, without reloading the
                        // list.
                        adapter.setSuccess(order.getOrderId(), 2);
                        break;
                    default:
                        OrderFragment.super.httpCallBack(msg.what, msg.obj, msg.getData());
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }
}
