/*
 * Pages through the user's bean balance history. loadData builds the adapter over an empty list
 * and requests the first page, and onLoadMore asks for the page after currentPage. httpCallBack
 * hands each reply to showData, which appends rows and records the page number and end flag that
 * later requests rely on. Once isEnd is set, loadPager issues no further requests.
 */
package com.melvirio.mall.module.user;

import android.os.Bundle;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.BalanceLog;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.PagerList;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.PagerConfig;
import com.melvirio.mall.view.PageListView;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;

public class MyBeanLogFragment extends BaseFragment implements PageListView.OnPageListener {

	@XView(R.id.user_bean_log_listview)
	private PageListView mListView;

	private String token;
	/**
	 * Holds the last page the server returned, not the last one requested, so it advances only
	 * when a reply arrives.
	 */
	private int currentPage = PagerConfig.DEFAULT_PAGE;
	private int pageSize = PagerConfig.PAGE_SIZE;
	private boolean isEnd = false;
	private List<BalanceLog> dataList = null;
	private MyBeanLogAdapter adapter = null;
	
	@Override
	protected int getContentViewID() {
		return R.layout.user_bean_log;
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
		this.token = getToken();
		dataList = new ArrayList<BalanceLog>();
		adapter = new MyBeanLogAdapter(mActivity, dataList);
		mListView.setAdapter(adapter);
		loadPager(currentPage);
	}

	private void loadPager(int page) {
		if (!isEnd) {
			RemoteClient
					.getInstance()
					.getMemberService()
					.getBalanceHistory(page, pageSize, token, getDeviceId(),
							httpCallback);
		}
	}

	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0:
			@SuppressWarnings("unchecked")
			DataResult<PagerList<List<BalanceLog>>> rst = (DataResult<PagerList<List<BalanceLog>>>) obj;
			this.showData(rst.getData());
			break;
		default:
			// On an error result the base class handles the message, and the list is given the
			// current end state again.
			super.httpCallBack(what, obj, data);
			mListView.setLoadEnd(isEnd);
			break;
		}
	};

	private void showData(PagerList<List<BalanceLog>> data) {
		if (data == null || data.getList() == null)
			super.loadEmpty();
		else {
			// An empty first page marks the whole list empty and ends paging; later pages are
			// appended without that emptiness check.
			if (data.getPage() == 1) {
				super.loadComplete();
				if (data.getList() == null || data.getList().size() == 0) {
					super.loadEmpty();
					mListView.setLoadEnd(true);
				} else {
					isEnd = data.isEnd();
					mListView.setLoadEnd(isEnd);
					currentPage = data.getPage();
					adapter.AddData(data.getList());
					loadComplete();
				}
				isDialogLoadView = true;
			} else {
				isEnd = data.isEnd();
				mListView.setLoadEnd(isEnd);
				currentPage = data.getPage();
				adapter.AddData(data.getList());
				loadComplete();
			}
		}
	}

	@Override
	public void onLoadMore() {
		loadPager(currentPage + 1);
	}


}
