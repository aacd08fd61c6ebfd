/*
 * Lists discounted products for the default store in one unpaged request, with the same cart badge
 * and add-to-cart animation as the search-result screen. loadData reports failure when there is no
 * store; otherwise the reply passes through httpCallBack to showProducts, which either fills the
 * grid and marks the list as ended or reports an empty result. The cart badge is seeded from
 * ShopCartManager in initView and then updated through onShopCartChange.
 */
package com.melvirio.mall.module.product;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.animation.ToCartAnimation;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.Product;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.module.settlement.ShopCartActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.view.PageListView;
import com.melvirio.xquick.XView;

import java.util.List;

/**
 * 超级优惠
 */
public class SuperDiscountActivity extends BaseActivity implements ToCartAnimation.ToCartListener {
	/* 购物车 */
	@XView(R.id.super_discount_cart_layout)
	private FrameLayout mLayoutShopcart;

	@XView(R.id.super_discount_cart_icon)
	private ImageView mImageShopCart;

	@XView(R.id.super_discount_cart_number)
	private TextView mTextShopCartNumber;

	@XView(R.id.super_discount_list)
	private PageListView mListView;

	private ShopCartManager mShopCartManager;

	private StoreInfo currentStore;

	private ProductGridAdapter mProductAdapter;

	private ToCartAnimation mToCartAnimation;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_super_discount;
	}

	@Override
	protected void initView() {
		// This screen keeps the base header, unlike the two search screens, and sets its title
		// here.
		getHeadTitle().setText(R.string.super_discount);
		mShopCartManager = ShopCartManager.from(this);
		setShopCartNumber(mShopCartManager.getNumberTotal());
		registerShopCartObserver();

		currentStore = LocalStoreManager.from(this).getDefaultStore();

		mListView.setEmptyVisibility(View.GONE);
		mListView.setloadText(R.string.more_refresh_info_product);
		mProductAdapter = new ProductGridAdapter(this, imageLoader);
		mListView.setAdapter(mProductAdapter);
	}

	@Override
	protected void bindEvent() {
		// Only the cart layout needs a listener; its clicks go to onClick below.
		mLayoutShopcart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.super_discount_cart_layout:
			ActivityUtil.startActivityByCheckLogin(this, ShopCartActivity.class);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void loadData() {
		// The base loading step runs before the store check, so loadFailure follows it when no
		// store is set.
		super.loadData();
		if (currentStore == null) {
			super.loadFailure();
			return;
		}
		// 目前不分页
		RemoteClient.getInstance().getStoreService().getSaleProductList(currentStore.getStoreCode(), getToken(), getUniqueDeviceId(), httpCallback);

	}

	@Override
	protected void httpCallBack(int what, Object obj, Bundle data) {
		switch (what) {
		case 0:
			DataResult<List<Product>> result = (DataResult<List<Product>>) obj;
			showProducts(result.getData());
			break;
		default:
			super.httpCallBack(what, obj, data);
			break;
		}
		// After any reply, whatever its kind, isDialogLoadView is set to true and stays so for
		// later loads.
		if (isDialogLoadView == false) {
			isDialogLoadView = true;
		}
	}

	private void showProducts(List<Product> data) {
		if (data != null && data.size() != 0) {
			// Items are added to whatever the adapter already holds; nothing in this class clears
			// it.
			mProductAdapter.addProducts(data);
			// With a single unpaged request, the list is marked ended at once so it never asks for
			// more.
			mListView.setLoadEnd(true);
			super.loadComplete();
		} else {
			// A null list and a zero-length list are both reported as empty.
			super.loadEmpty();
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
		// Counts above 0 show the badge; 0 or less hides it with INVISIBLE, keeping its space,
		// while the text is still updated.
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
	public ToCartAnimation getToCartAnimation() {
		// Created lazily on first request, aimed at the cart icon as the animation's target.
		if (mToCartAnimation == null) {
			mToCartAnimation = new ToCartAnimation(this, mImageShopCart);
		}
		return mToCartAnimation;
	}
}
