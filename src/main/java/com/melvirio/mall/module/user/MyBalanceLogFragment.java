/*
 * Loads the balance log into a paging list view inside the balance screen. loadData installs an
 * adapter over a fresh list and requests the log. A non-empty reply is appended and marks the list
 * as ended, while a null or empty reply shows the empty state. Scrolling to the end calls
 * onLoadMore, which goes through loadPager.
 */
package com.melvirio.mall.module.user;

import android.os.Bundle;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.VipBalanceLog;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.PagerConfig;
import com.melvirio.mall.view.PageListView;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;

public class MyBalanceLogFragment extends BaseFragment implements
		PageListView.OnPageListener {

	// 余额日志
	@XView(R.id.user_balance_log_listview)
	private PageListView mListView;

	private int currentPage = PagerConfig.DEFAULT_PAGE;

	/**
	 * Becomes true after the first non-empty reply and is not reset in this class, so loadPager
	 * sends no further requests after that.
	 */
	private boolean isEnd = false;

	private List<VipBalanceLog> dataList = null;

	private MyBalanceLogAdapter adapter = null;

	@Override
	protected int getContentViewID() {
		return R.layout.user_balance_log;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void bindEvent() {
		mListView.setOnPageListener(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
		dataList = new ArrayList<VipBalanceLog>();
		adapter = new MyBalanceLogAdapter(mActivity, dataList);
		mListView.setAdapter(adapter);
		loadPager(currentPage);
	}

	private void loadPager(int page) {
		if (!isEnd) {
			RemoteClient.getInstance().getMemberService()
					.getUserAmountList(getToken(), getDeviceId(), httpCallback);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0:
			// 用户余额列表
			DataResult<List<VipBalanceLog>> result = (DataResult<List<VipBalanceLog>>) obj;
			showData(result.getData());
			break;
		default:
			super.httpCallBack(what, obj, data);
			// Errors and other codes go to the base handler, which then tells the list whether
			// more pages remain.
			mListView.setLoadEnd(isEnd);
			break;
		}
	}

	/**
	 * 显示余额日志
	 * 
	 * @param data
	 *            日志
	 */
	private void showData(List<VipBalanceLog> data) {
		if (data == null || data.size() == 0) {
			super.loadEmpty();
		} else {
			isEnd = true;
			mListView.setLoadEnd(isEnd);
			adapter.AddData(data);
			loadComplete();
			isDialogLoadView = true;
		}
	}

	@Override
	public void onLoadMore() {
		loadPager(currentPage + 1);
	}
}
