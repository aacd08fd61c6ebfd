/*
 * Runs a paged product search for a keyword in the default store, shows the results in a
 * PageListView grid, and lets the user search again from its own box; it also keeps a cart badge
 * and supplies the add-to-cart animation. The keyword and keyword id arrive in the launching
 * intent; loadData requests currentPage, onLoadMore the page after it, and search() restarts from
 * page 1 with id 0. Each reply goes through showProducts, which clears the grid on page 1, appends
 * the items, records the returned page and end flag, and on page 1 switches to the empty view when
 * nothing came back. Without a default store no request is sent.
 */
package com.melvirio.mall.module.product;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.animation.ToCartAnimation;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.SearchHistoryManager;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.PagerList;
import com.melvirio.mall.entity.Product;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.module.settlement.ShopCartActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.view.PageListView;
import com.melvirio.xquick.XView;

import java.util.List;

public class SearchResultActivity extends BaseActivity implements View.OnKeyListener, PageListView.OnPageListener, ToCartAnimation.ToCartListener {
	@XView(R.id.search_result_keyword)
	private EditText mEditKeyword;

	@XView(R.id.search_result_keyword_right)
	private ImageView mImageClose;

	@XView(R.id.search_result_back)
	private ImageView mImageBack;

	@XView(R.id.search_result_list)
	private PageListView mListView;

	private ProductGridAdapter mProductAdapter;

	@XView(R.id.search_result_empty)
	private ViewStub mViewStubEmpty;

	private View mViewEmpty;

	/**
	 * Keyword sent with every page request; replaced only by a new typed search.
	 */
	private String currentKeyword;

	/**
	 * Comes from the intent and is sent with every page; a new typed search resets it to 0.
	 */
	private int keywordId;

	/**
	 * Holds the last page the server returned, not the last one asked for; onLoadMore requests
	 * this plus one.
	 */
	private int currentPage = 1;

	private int pageSize = 10;

	private boolean isEnd;

	private StoreInfo storeInfo;

	/* 购物车 */
	@XView(R.id.search_result_cart_layout)
	private FrameLayout mLayoutShopcart;

	@XView(R.id.search_result_cart_icon)
	private ImageView mImageShopCart;

	@XView(R.id.search_result_cart_number)
	private TextView mTextShopCartNumber;

	private ShopCartManager mShopCartManager;

	private ToCartAnimation mToCartAnimation;
	@Override
	protected int getContentViewID() {
		return R.layout.search_result;
	}

	@Override
	protected boolean isShowHead() {
		return false;
	}

	@Override
	protected void initView() {
		isDialogLoadView = true;
		// Without extras the keyword stays null and the id stays 0.
		if (getIntent() != null && getIntent().getExtras() != null) {
			currentKeyword = getIntent().getExtras().getString("keyword", "");
			keywordId = getIntent().getExtras().getInt("keywordId", 0);
		}
		// May be null, in which case startSearchList returns without sending anything.
		storeInfo = LocalStoreManager.from(this).getDefaultStore();

		mEditKeyword.setText(currentKeyword);

		// The list's own empty view is hidden because the inflated ViewStub layout is used
		// instead.
		mListView.setEmptyVisibility(View.GONE);
		mListView.setloadText(R.string.more_refresh_info_product);
		mShopCartManager = ShopCartManager.from(this);
		// The badge is set once from the current total; after registering, onShopCartChange keeps
		// it updated.
		setShopCartNumber(mShopCartManager.getNumberTotal());
		registerShopCartObserver();

		mProductAdapter = new ProductGridAdapter(this, imageLoader);
		mListView.setAdapter(mProductAdapter);

	}

	/**
	 * 设置显示暂无数据视图
	 */
	private void setShowEmptyView(boolean isShow) {
		if (isShow) {
			// A ViewStub can be inflated only once, so later calls reuse mViewEmpty and only
			// toggle visibility.
			if (mViewEmpty == null) {
				mViewEmpty = mViewStubEmpty.inflate();
				mListView.setVisibility(View.GONE);
			} else {
				mViewEmpty.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		} else {
			if (mViewEmpty != null) {
				mViewEmpty.setVisibility(View.GONE);
			}
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void bindEvent() {
		super.bindEvent();
		mImageBack.setOnClickListener(this);
		mImageClose.setOnClickListener(this);
		mLayoutShopcart.setOnClickListener(this);
		mEditKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					mImageClose.setEnabled(false);
					mImageClose.setVisibility(View.INVISIBLE);
				} else {
					mImageClose.setEnabled(true);
					mImageClose.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEditKeyword.setOnKeyListener(this);
		mListView.setOnPageListener(this);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// only react once per key press, not on both down and up
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mImageClose.getVisibility() == View.VISIBLE){
				InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				search();
			} else {
				MyToast.show(this, R.string.search_edit_info);
			}
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_result_back:
			onClickLeft();
			break;
		case R.id.search_result_keyword_right:
			mEditKeyword.setText("");
			break;
		case R.id.search_result_cart_layout:
			ActivityUtil.startActivityByCheckLogin(this, ShopCartActivity.class);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * 搜索
	 */
	private void search() {
		// Emptiness is read from the clear icon, kept in step with the text by the watcher in
		// bindEvent.
		if (mImageClose.getVisibility() != View.VISIBLE){
			MyToast.show(this, R.string.search_edit_info);
		} else {
			// A new search starts again at page 1 and is added to history.
			currentKeyword = mEditKeyword.getText().toString();
			keywordId = 0;
			// Saved to history here because this path does not go through
			// SearchActivity.startSearchList.
			SearchHistoryManager.addKey(this, currentKeyword);
			// Page 1 makes showProducts clear the old results; currentPage itself changes only
			// when the reply arrives.
			startSearchList(1, currentKeyword);
		}
	}

	@Override
	protected void loadData() {
		// On the first load currentPage is 1.
		startSearchList(currentPage, currentKeyword);
	}

	private void startSearchList(int page, String keyword) {
		if (storeInfo == null) {
			return;
		}
		// Runs the base loading step before every request, load-more pages included.
		super.loadData();
		RemoteClient.getInstance().getStoreService().searchProduct(page, pageSize, storeInfo.getStoreCode(), keyword, keywordId, getToken(), getUniqueDeviceId(),httpCallback);
	}

	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0:
			// Unchecked cast; case 0 is taken to carry a page of products.
			DataResult<PagerList<List<Product>>> result = (DataResult<PagerList<List<Product>>>) obj;
			showProducts(result.getData());
			break;
		default:
			super.httpCallBack(what, obj, data);
			break;
		}
	}

	private void showProducts(PagerList<List<Product>> data) {
		// Example: after three pages of 10, a new search's page-1 reply clears all 30 items before
		// adding the new ones.
		if (data.getPage() == 1) {
			mProductAdapter.clearProducts();
		}
		if (data.getList() != null) {
			mProductAdapter.addProducts(data.getList());
		}
		// The page follows the server: if the reply says page 2, the next onLoadMore asks for page
		// 3.
		currentPage = data.getPage();
		isEnd = data.isEnd();

		// Tells the list whether to keep offering to load more.
		mListView.setLoadEnd(isEnd);
		super.loadComplete();
		// The empty view is decided only on page 1; an empty later page leaves the grid as it is.
		if (data.getPage() == 1) {
			setShowEmptyView(data.getList() == null || data.getList().size() == 0);
		}
	}

	@Override
	protected void onShopCartChange(int numberTotal) {
		setShopCartNumber(numberTotal);
	}

	/**
	 * 设置数量
	 */
	private void setShopCartNumber(int numberTotal) {
		// Counts above 0 show the badge; 0 or less hides it with INVISIBLE, which keeps its layout
		// space, though the text is still set.
		if (numberTotal > 0) {
			mTextShopCartNumber.setText("" + numberTotal);
			if (mTextShopCartNumber.getVisibility() != View.VISIBLE) {
				mTextShopCartNumber.setVisibility(View.VISIBLE);
			}
		} else {
			mTextShopCartNumber.setText("" + numberTotal);
			if (mTextShopCartNumber.getVisibility() == View.VISIBLE) {
				mTextShopCartNumber.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onLoadMore() {
		startSearchList(currentPage + 1, currentKeyword);
	}
	@Override
	public ToCartAnimation getToCartAnimation() {
		// Created lazily on first request, aimed at the cart icon so items fly toward it.
		if (mToCartAnimation == null) {
			mToCartAnimation = new ToCartAnimation(this, mImageShopCart);
		}
		return mToCartAnimation;
	}

}
