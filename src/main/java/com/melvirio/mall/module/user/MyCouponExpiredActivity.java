/*
 * Shows the user's expired coupons in a paged list, appending each page from the member service to
 * a coupon adapter in its expired style. initData builds the adapter over an empty list and
 * registers for load-more, loadData requests the current page, and each onLoadMore asks for the
 * next one. Responses come back through httpCallBack, where showData records the last page number
 * and the end flag that gate further requests.
 */
package com.melvirio.mall.module.user;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.Coupon;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.PagerList;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.PagerConfig;
import com.melvirio.mall.view.PageListView;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的过期的优惠卷页面
 * 
 */
public class MyCouponExpiredActivity extends BaseActivity implements
		PageListView.OnPageListener {

	@XView(R.id.user_coupon_list)
	private PageListView mListView;
	private MyCouponAdapter adapter = null;
	private List<Coupon> mCouponList = null;
	private int currentPage = PagerConfig.DEFAULT_PAGE;
	private int pageSize = PagerConfig.PAGE_SIZE;
	private boolean isEnd = false;

	@Override
	protected int getContentViewID() {
		return R.layout.user_expired_coupon;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initView() {
		getHeadTitle().setText(R.string.expired_coupon);
		super.initView();
	}

	@Override
	protected void initData() {
		mCouponList = new ArrayList<Coupon>();
		// Passing 0 as the current id and true for expired gives every row the grey style, with
		// none highlighted.
		adapter = new MyCouponAdapter(this, mCouponList, 0, true);
		mListView.setAdapter(adapter);
		mListView.setOnPageListener(this);
		super.initData();
	}

	@Override
	protected void loadData() {
		super.loadData();
		loadPager(currentPage);
	}

	private void loadPager(int newPage) {
		// Once the server has reported the last page, no further request is sent.
		if (!isEnd) {
			// 加载指定页的数据
			RemoteClient
					.getInstance()
					.getMemberService()
					.getExpireCouponList(newPage, pageSize, getToken(),
							getUniqueDeviceId(), httpCallback);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		// Message code 0x00 carries a page result; any other code goes to the base handler and
		// re-applies the stored end flag to the list.
		case 0x00:
			DataResult<PagerList<List<Coupon>>> result = (DataResult<PagerList<List<Coupon>>>) obj;
			showData(result.getData());
			break;
		default:
			super.httpCallBack(what, obj, data);
			mListView.setLoadEnd(isEnd);
			break;
		}
	}

	private void showData(PagerList<List<Coupon>> pagerList) {
		if (pagerList != null && pagerList.getList() != null) {
			// Page 1 decides between the empty view and the first rows; later pages only append.
			if (pagerList.getPage() == 1) {
				super.loadComplete();
				// 列表数据为空
				if (pagerList.getList() == null
						|| pagerList.getList().size() == 0) {
					super.loadEmpty();
					// 停止加载
					mListView.setLoadEnd(true);
				} else {
					isEnd = pagerList.isEnd();
					mListView.setLoadEnd(isEnd);
					currentPage = pagerList.getPage();
					adapter.AddData(pagerList.getList());
				}
				// 允许显示Dialog
				isDialogLoadView = true;

			} else {
				isEnd = pagerList.isEnd();
				mListView.setLoadEnd(isEnd);
				currentPage = pagerList.getPage();
				adapter.AddData(pagerList.getList());
			}
		} else {
			super.loadEmpty();
			// 停止加载
			mListView.setLoadEnd(true);
		}
	}

	@Override
	public void onLoadMore() {
		// currentPage holds the last page received, so once page 1 has arrived this asks for page
		// 2.
		loadPager(currentPage + 1);
	}

}
