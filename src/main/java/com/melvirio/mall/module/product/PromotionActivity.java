/*
 * Promotion list screen: a BannerExt passed in the intent extras under "banner" gives the header
 * title and the API method used to fetch its products for the default store, shown through a grid
 * adapter in a PageListView. The cart badge follows ShopCartManager via onShopCartChange once the
 * shop-cart observer is registered. As a ToCartAnimation.ToCartListener, the screen hands out a
 * single ToCartAnimation aimed at the cart icon.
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
import com.melvirio.mall.entity.BannerExt;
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

public class PromotionActivity extends BaseActivity implements ToCartAnimation.ToCartListener{
	/**
	 * Read from the intent extras; null when there are no extras, in which case loadData reports
	 * failure.
	 */
	private BannerExt mBannerExt;
	private ProductGridAdapter mProductAdapter;
	@XView(R.id.super_discount_list) private PageListView mListView;
	@XView(R.id.super_discount_cart_layout)private FrameLayout mLayoutShopcart;
	@XView(R.id.super_discount_cart_number) private TextView mTextShopCartNumber;
	@XView(R.id.super_discount_cart_icon) private ImageView mImageShopCart;
	private ShopCartManager mShopCartManager;
	private StoreInfo currentStore;
	private ToCartAnimation mToCartAnimation;


	@Override
	protected int getContentViewID() {
		return R.layout.activity_super_discount;
	}

	@Override
	protected void initView() {
		// Cart manager, store and adapter are set up only when extras exist; otherwise only the
		// failure state is shown.
		if(getIntent() != null && getIntent().getExtras() != null){
			Bundle bundle = getIntent().getExtras();
			mBannerExt = (BannerExt)bundle.getSerializable("banner");
			getHeadTitle().setText(mBannerExt.getTitle());
			mShopCartManager = ShopCartManager.from(this);
			setShopCartNumber(mShopCartManager.getNumberTotal());
			registerShopCartObserver();
			// May be null; loadData checks it before requesting.
			currentStore  = LocalStoreManager.from(this).getDefaultStore();
			mListView.setEmptyVisibility(View.GONE);
			mListView.setloadText(R.string.more_refresh_info_product);
			mProductAdapter = new ProductGridAdapter(this,imageLoader);
			mListView.setAdapter(mProductAdapter);
		}else{
			super.loadFailure();
		}

	}


	@Override
	protected void bindEvent() {
		mLayoutShopcart.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.super_discount_cart_layout:
				ActivityUtil.startActivityByCheckLogin(this, ShopCartActivity.class);break;
			default: super.onClick(view);
		}
	}

	@Override
	protected void loadData() {
		// The base loadData runs first; the request is then made only with both a store and a
		// banner.
		super.loadData();
		if(currentStore != null && mBannerExt != null){
			RemoteClient.getInstance().getStoreService().getPromotionProduct(mBannerExt.getApiMethod(), currentStore.getStoreCode(), getToken(),getUniqueDeviceId(), httpCallback);
		}else{
			super.loadFailure();
		}
	}

	@Override
	protected void httpCallBack(int what, Object data, Bundle bundle) {
		// what 0 is taken as success with a list of products; other values go to the base handler,
		// which success skips because showProducts sets the load state itself.
		if(what == 0){
			DataResult<List<Product>> dataResult = (DataResult<List<Product>>) data;
			showProducts(dataResult.getData());
		}else{
			super.httpCallBack(what,data,bundle);
		}
		// After the first reply, of either kind, the base flag stays true for every later load.
		if(!isDialogLoadView){
			isDialogLoadView = true;
		}
	}

	private void showProducts(List<Product> result) {
		// A null or empty list shows the empty state; a non-empty one is appended to the adapter
		// and marks the list as fully loaded.
		if(result != null && result.size() != 0){
			mProductAdapter.addProducts(result);
			mListView.setLoadEnd(true);
			super.loadComplete();
		}else{
			super.loadEmpty();
		}
	}

	@Override
	protected void onShopCartChange(int numberTotal) {
		setShopCartNumber(numberTotal);
	}

	private void setShopCartNumber(int total) {
		// Text is set in both branches, so a hidden badge holds 0; the visibility checks avoid
		// redundant calls, and unlike the detail screen there is no 99+ cap.
		if(total>0){
			mTextShopCartNumber.setText(total + "");
			if( mTextShopCartNumber.getVisibility() != View.VISIBLE){
				mTextShopCartNumber.setVisibility(View.VISIBLE);
			}
		}else{
			mTextShopCartNumber.setText(total + "");
			if( mTextShopCartNumber.getVisibility() == View.VISIBLE){
				mTextShopCartNumber.setVisibility(View.INVISIBLE);
			}
		}
	}
	@Override
	public ToCartAnimation getToCartAnimation() {
		// Created on the first request and reused for every later call, targeting the cart icon.
		if (mToCartAnimation == null){
			mToCartAnimation = new ToCartAnimation(this,mImageShopCart);
		}

		return mToCartAnimation;
	}
}
