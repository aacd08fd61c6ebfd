/*
 * Lists help topics and opens a detail screen for the tapped one. loadData starts the help request
 * and installs an adapter over an empty list. The response replaces that list through
 * bindDataSoures. A tap passes the chosen HelpInfo to the detail screen.
 */
package com.melvirio.mall.module.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.HelpInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心
 */
public class HelpActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@XView(R.id.help_list_view)
	private ListView mListView;

	private HelpAdapter adapter = null;

	@Override
	protected int getContentViewID() {
		return R.layout.help;
	}

	@Override
	protected void bindEvent() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initView() {
		getHeadTitle().setText(R.string.help);
	}

	@Override
	protected void loadData() {
		super.loadData();
		RemoteClient.getInstance().getMemberService().getHelp(httpCallback);
		List<HelpInfo> data = new ArrayList<HelpInfo>();
		adapter = new HelpAdapter(this, data);
		// The empty adapter gives the response handler a target and keeps the list view valid
		// until data arrives.
		mListView.setAdapter(adapter);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0:
			DataResult<List<HelpInfo>> result = (DataResult<List<HelpInfo>>) obj;
			adapter.bindDataSoures(result.getData());
			break;
		}
		super.httpCallBack(what, obj, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HelpInfo info = (HelpInfo) adapter.getItem(position);
		Bundle bundle = new Bundle();
		// This key must match the one HelpDetailActivity reads; otherwise the detail screen shows
		// a failure toast and closes.
		bundle.putSerializable("helpInfo", info);
		ActivityUtil.startActivity(
				this, HelpDetailActivity.class, bundle);
	}
}
