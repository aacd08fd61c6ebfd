/*
 * Side menu that lists five entries (home, orders, account center, help, service phone) above a
 * login button and a user-name area. loadData builds the list and adapter with home selected. An
 * item click marks the tapped entry as selected and dispatches on its title string id in
 * actionItemClick. bindEvent registers a login observer and a MenuManager listener on the
 * application, and onDestroyView removes both. onReturnHome moves the highlight back to home.
 */
package com.melvirio.mall.module.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.common.MenuManager;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.entity.UserMenu;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.module.home.IMainChangeListener;
import com.melvirio.mall.module.user.security.UpdateActivity;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.xquick.XView;

import java.util.ArrayList;
import java.util.List;

public class UserMainFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		MenuManager.OnMenuChangedListener {

	@XView(R.id.user_main_login)
	private Button mLoginButton;

	@XView(R.id.user_main_update)
	private Button mUpdateButton;

	@XView(R.id.user_main_menu)
	private ListView mListMenu;

	@XView(R.id.user_main_layout)
	private LinearLayout mUserInfoLayout;

	@XView(R.id.user_main_user_name)
	private TextView mUserName;

	private List<UserMenu> menusList;
	private UserMenuAdapter menuAdapter = null;

	/**
	 * Kept as a field so loadData and onReturnHome can select the same object.
	 */
	private UserMenu homeMenu = null;

	private UserMenu myGdm = null;

	private LoginManager.LoginContentObserver mLoginContentObserver;

	@Override
	protected int getContentViewID() {

		return R.layout.user_main;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void bindEvent() {
		mListMenu.setOnItemClickListener(this);
		mLoginButton.setOnClickListener(this);
		mUpdateButton.setOnClickListener(this);
		MallApplication mallApp = MallApplication.getApplication(mActivity);
		// As in the account screen, the handler ignores the message and re-reads the login state
		// on each notification.
		mLoginContentObserver = LoginManager.from(mActivity).registerObserver(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onLoginSatusChanged(LoginManager.from(mActivity).isLogin());
			}
		});
		mallApp.getMenuManager().addOnMenuChangedListener(this);

	}

	@Override
	protected void loadData() {

		// List order fixes the row positions: 0 home, 1 orders, 2 account center, 3 help, 4 phone;
		// onItemClick maps a position straight back through this list.
		menusList = new ArrayList<UserMenu>();

		homeMenu = new UserMenu(R.string.home, R.drawable.home,
				R.drawable.home_focused);

		UserMenu myOrder = new UserMenu(R.string.my_order, R.drawable.myorder,
				R.drawable.myorder_focused);

		myGdm = new UserMenu(R.string.my_melvirio, R.drawable.mybalance,
				R.drawable.mybalance_focused);


		UserMenu help = new UserMenu(R.string.help, R.drawable.help,
				R.drawable.help_focused);

		UserMenu telNumber = new UserMenu(R.string.service_phone_tag,
				R.drawable.tel_icon, R.drawable.tel_icon_focused);

		menusList.add(homeMenu);
		menusList.add(myOrder);
		menusList.add(myGdm);
		menusList.add(help);
		menusList.add(telNumber);

		menuAdapter = new UserMenuAdapter(mActivity, menusList);
		menuAdapter.setCurrentSelected(homeMenu);
		mListMenu.setAdapter(menuAdapter);

	}

	@Override
	public void onReturnHome() {
		menuAdapter.setCurrentSelected(homeMenu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Indexing menusList by position works because the adapter shows this same list in the
		// same order; a header view added to mListMenu would offset every position.
		UserMenu item = menusList.get(position);
		menuAdapter.setCurrentSelected(item);

		actionItemClick(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.user_main_login:
			LoginManager.from(mActivity).showLogin(mActivity);
			break;
		case R.id.user_main_update:
			ActivityUtil.startActivityByCheckLogin(mActivity,
					UpdateActivity.class);
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	private void actionItemClick(UserMenu item) {
		// Entries carry no other key, so the title string id selects the action; the five ids are
		// distinct.
		switch (item.getTitleId()) {

		case R.string.service_phone_tag: {

			// Builds a "tel:" URI from the service_phone string. ACTION_DIAL opens the dialer with
			// the number filled in, without placing the call.
			Uri uri = Uri.parse(String.format("tel:%s",
					getResources().getString(R.string.service_phone)));

			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;

		}
		case R.string.home:
			((IMainChangeListener) mActivity).closeDrawer(3);
			break;

		case R.string.my_order: {
			startActivityByCheckLogin(MyOrderActivity.class);

			break;
		}

		case R.string.my_melvirio: {
			startActivityByCheckLogin(UserCenterActivity.class);

			break;

		}
		case R.string.help:
			ActivityUtil.startActivity(getActivity(), HelpActivity.class);
			break;

		default:
			break;
		}
	}

	private void startActivityByCheckLogin(@SuppressWarnings("rawtypes") Class to) {
		ActivityUtil.startActivityByCheckLogin(mActivity, to);
	}

	/**
	 * Logged in: shows the info area and hides the login button; the name is set only when a
	 * current user exists. Logged out: the reverse, with the name blanked.
	 */
	public void onLoginSatusChanged(boolean isLogin) {
		if (isLogin) {
			mUserInfoLayout.setVisibility(View.VISIBLE);
			mLoginButton.setVisibility(View.GONE);
			UserInfo user = LoginManager.from(mActivity).getCurrent();
			if (user != null) {
				mUserName.setText(user.getUserMobile());
			}

		} else {
			mUserInfoLayout.setVisibility(View.GONE);
			mLoginButton.setVisibility(View.VISIBLE);
			mUserName.setText("");
		}

	}

	@Override
	public void onDestroyView() {
		// Undoes both registrations made in bindEvent.
		MallApplication mallApp = MallApplication.getApplication(mActivity);
		LoginManager.from(mActivity).unregisterObserver(mLoginContentObserver);
		mallApp.getMenuManager().removeOnMenuChangedListener(this);
		super.onDestroyView();
	}

}
