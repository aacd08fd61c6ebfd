/*
 * Collects a feedback submission. On load it fetches the list of feedback types into a grid, and
 * the header's right text becomes visible only once that list arrives. Tapping a grid cell marks
 * that type as the adapter's current item. Tapping the right header text checks the type, content
 * and contact fields, then sends them with the chosen type id. The type fetch reports back through
 * httpCallBack, while the submit reply goes to a separate handler so it is never read as a type
 * list.
 */
package com.melvirio.mall.module.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.FeedbackType;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

import java.util.List;

public class FeedbackActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@XView(R.id.feedback_type_list)
	private GridView mTypeList;

	@XView(R.id.feedback_context)
	private EditText mFeedbackContext;

	@XView(R.id.feedback_link_type)
	private EditText mFeedbackLinkText;

	private List<FeedbackType> mFeedbackTypes = null;

	private FeedbackTypeAdapter mTypeAdapter = null;

	@Override
	protected int getContentViewID() {
		return R.layout.feedback;
	}

	@Override
	protected void bindEvent() {
		mTypeList.setOnItemClickListener(this);
	}

	@Override
	protected void initView() {
		getHeadTitle().setText(R.string.feedback);
		getHeadRightText().setText(R.string.ok);
		LoginManager login = LoginManager.from(this);
		if (login.isLogin() && login.getCurrent() != null) {
			// The contact field is prefilled with the mobile number only when the user is logged
			// in and a current user exists; otherwise it keeps whatever the layout gives it.
			mFeedbackLinkText.setText(login.getCurrent().getUserMobile());
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		RemoteClient.getInstance().getStoreService().getFeedbackType(httpCallback);
	}

	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0:
			@SuppressWarnings("unchecked")
			DataResult<List<FeedbackType>> result = (DataResult<List<FeedbackType>>) obj;
			showFeedbackType(result.getData());
			// A null list returns here, so neither the base handler nor the flag below runs and
			// the right text stays hidden; showFeedbackType has already reported the failure.
			if (result.getData() == null) return;
			getHeadRightText().setVisibility(View.VISIBLE);
			break;
		}
		super.httpCallBack(what, obj, data);
		if (what == 0) {
			// The flag is set only after a type fetch has returned a list and the base handler has
			// run.
			isDialogLoadView = true;
		}
	}

	/**
	 * 显示反馈内容分类
	 * 
	 * @param data
	 */
	private void showFeedbackType(List<FeedbackType> data) {
		if (data == null) {
			super.loadFailure();
		} else {
			mFeedbackTypes = data;
			mTypeAdapter = new FeedbackTypeAdapter(this, mFeedbackTypes);
			mTypeList.setAdapter(mTypeAdapter);
		}
	}

	/**
	 * 反馈内容类型
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selection is stored in the adapter, which redraws the grid; onClickRight later reads
		// the selection back from there.
		mTypeAdapter.setCurrentItem((FeedbackType) mTypeAdapter
				.getItem(position));
	}

	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyToast.show(FeedbackActivity.this, R.string.feedback_submit_ok_msg);
				mFeedbackContext.setText("");
				mFeedbackLinkText.setText("");
				FeedbackActivity.this.finish();
				break;
			}
			// Calls BaseActivity's handler directly for every code, success included, so this
			// class's own httpCallBack never treats a submit reply as the type list.
			FeedbackActivity.super.httpCallBack(msg.what, msg.obj, msg.getData());
		}
	};

	/**
	 * 意见反馈
	 */
	@Override
	protected void onClickRight() {
		String content = mFeedbackContext.getText().toString();
		String contact = mFeedbackLinkText.getText().toString();
		// Checks run in order and stop at the first failure: a type must be chosen (a null adapter
		// means the list never loaded), the content must be non-empty, and a non-empty contact
		// must be an email or a mobile number. For example, contact "abc" shows the link error,
		// while an empty contact is sent as it is.
		if (mTypeAdapter == null || mTypeAdapter.getCurrentItem() == null) {
			MyToast.show(this, R.string.feedback_type_empty);
		} else if (StringUtil.isEmpty(content)) {
			MyToast.show(this, R.string.feedback_content_empty);
		} else if (!StringUtil.isEmpty(contact)
				&& !StringUtil.isEmail(contact)
				&& !StringUtil.isMobilePhone(contact)) {
			MyToast.show(this, R.string.feedback_link_error);
		} else {
			RemoteClient.getInstance().getStoreService().addFeedback(content,
							contact, mTypeAdapter.getCurrentItem().getTypeId(),
							submitHandler);

		}
	}
}
