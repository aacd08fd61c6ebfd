/*
 * Product detail screen: reads a product serial from the launching intent, requests its details
 * for the user's default store and fills a banner carousel, prices, tags, a sale countdown and a
 * web page of details from the reply. loadData passes httpCallback to the store service, and the
 * reply arrives in httpCallBack, where showProduct stores the product that every other action
 * depends on; until then share, add and remove do nothing. The quantity shown for this product and
 * the cart badge both follow the shared ShopCartManager, refreshed through onShopCartChange after
 * the shop-cart observer is registered.
 */
package com.melvirio.mall.module.product;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.ShareHelper;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.ProductDetail;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.module.settlement.ShopCartActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.DisplayUtil;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.MenuPopupWindow;
import com.melvirio.mall.view.ShareDialog;
import com.melvirio.xquick.XView;

public class ProductDetailActivity extends BaseActivity {
	private MenuPopupWindow mMenuPopupWindow;
	@XView(R.id.product_detail_load_layout) private FrameLayout mLayoutLoading;
	@XView(R.id.product_detail_back) private ImageView mImageBack;
	@XView(R.id.product_detail_share) private TextView mTextShare;
	@XView(R.id.product_detail_tag) private TextView mTextTag;
	@XView(R.id.product_detail_banner) private ImageViewPager mPagerBanner;
	@XView(R.id.product_detail_banner_icon) private ImageView mImageShareIcon;
	@XView(R.id.product_detail_banner_tips) private LinearLayout mLayoutBannerTips;
	@XView(R.id.product_detail_name) private TextView mTextName;
	@XView(R.id.product_detail_sale_end) private TextView mTextSaleEnd;
	@XView(R.id.product_detail_time) private TextView mTextTime;
	@XView(R.id.product_detail_time_tag) private TextView mTextTimeTag;
	@XView(R.id.product_detail_web) private WebView mWebView;

	@XView(R.id.product_detail_title) private TextView mTextTitle;
	@XView(R.id.product_detail_spec) private TextView mTextSpec;
	@XView(R.id.product_detail_price) private TextView mTextPrice;
	@XView(R.id.product_detail_ori_price) private TextView mTextOriPrice;
	@XView(R.id.product_detail_menu) private ImageView mImageMenu;
	@XView(R.id.product_detail_banner_layout) private FrameLayout mlayoutImage;
	@XView(R.id.product_detail_activity_message) private TextView mTextActivityMessage;
	@XView(R.id.product_detail_del) private ImageView mImageDel;
	@XView(R.id.product_detail_number) private TextView mTextNumber;
	@XView(R.id.product_detail_add) private ImageView mImageAdd;
	@XView(R.id.product_detail_number_layout) private LinearLayout mLayoutNumber;
	@XView(R.id.product_detail_cart_layout) private FrameLayout mLayoutShopCart;
	@XView(R.id.product_detail_cart_number) private TextView mTextShopCartNumber;



	/**
	 * Taken from the intent extra productSn, empty when that key is absent and null when there are
	 * no extras at all; sent as-is with the detail request.
	 */
	private String productSn;
	/**
	 * Set only by showProduct, so it is null until the detail reply arrives; each handler that
	 * needs product data checks it first.
	 */
	private ProductDetail currentProduct;
	/**
	 * Kept so onDestroy can cancel it; onFinish sets it back to null.
	 */
	private SaleCountDownTimer mSaleCountDownTimer;
	private LocalStoreManager localStoreManager;
	private ShopCartManager shopCartManager;

	@Override
	protected int getContentViewID() {
		return R.layout.product_detail;
	}

	@Override
	protected boolean isShowHead() {
		return false;
	}

	@Override
	protected void initView() {
		isDialogLoadView = true;
		if (getIntent() != null && getIntent().getExtras() != null) {
			productSn = getIntent().getExtras().getString("productSn", "");
		}
		ViewGroup.LayoutParams layoutParams = mlayoutImage.getLayoutParams();
		// Sets the banner area's height to DisplayUtil.getDisplayWidth, so on a 1080-pixel-wide
		// display the area is 1080 pixels tall.
		layoutParams.height = DisplayUtil.getDisplayWidth(this);
		mlayoutImage.setLayoutParams(layoutParams);
		// OR-ing the strike-through flag into the current flags crosses out the market price while
		// keeping the flags already set.
		mTextOriPrice.setPaintFlags(mTextOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		mPagerBanner.setTipsLayout(mLayoutBannerTips);

		shopCartManager = ShopCartManager.from(this);
		// Shows the badge right away from the stored total instead of waiting for the first cart
		// change.
		onShopCartChange(shopCartManager.getNumberTotal());
		localStoreManager = LocalStoreManager.from(this);
		registerShopCartObserver();
		// currentProduct is still null at this point, so the quantity text is only filled once
		// showProduct calls this again.
		showProductNubmer();

		// On Lollipop and later, a bitmap left in ActivityUtil.shareBitmap is shown in place of
		// the banner until data loads. It is recycled (unless the copy is that same bitmap) and
		// cleared so only this opening uses it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (ActivityUtil.shareBitmap != null) {
				Bitmap bitmap = Bitmap.createBitmap(ActivityUtil.shareBitmap);
				mImageShareIcon.setImageBitmap(bitmap);
				if (bitmap != ActivityUtil.shareBitmap)
					ActivityUtil.shareBitmap.recycle();
				ActivityUtil.shareBitmap = null;
			} else {
				mPagerBanner.setVisibility(View.VISIBLE);
				mImageShareIcon.setVisibility(View.GONE);
			}
		} else {
			mPagerBanner.setVisibility(View.VISIBLE);
			mImageShareIcon.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindEvent() {
		mImageBack.setOnClickListener(this);
		mImageMenu.setOnClickListener(this);
		mImageDel.setOnClickListener(this);
		mImageAdd.setOnClickListener(this);
		mTextShare.setOnClickListener(this);
		mLayoutShopCart.setOnClickListener(this);
		// Returning false lets the WebView load links clicked in the detail page itself instead of
		// handing them to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.product_detail_share: showShare();break;
			case R.id.product_detail_back: onClickLeft();break;
			case R.id.product_detail_menu: showMenu(view);break;
			case R.id.product_detail_del: delNumber();break;
			case R.id.product_detail_add: addNumber();break;
			case R.id.product_detail_cart_layout:ActivityUtil.startActivityByCheckLogin(this, ShopCartActivity.class);break;
			// Ids not handled here fall through to the base class handler.
			default: super.onClick(view);
		}
	}

	private void showShare() {
		// Sharing needs the loaded product's share fields, so no dialog is shown before the detail
		// reply.
		if (currentProduct != null) {
			ShareDialog mShareDialog = ShareDialog.from(this);
			mShareDialog.setOnShareDialogListener(new ShareDialog.OnShareDialogListener() {
				@Override
				public void onShareClick(ShareDialog.OnShareDialogListener.ShareClick shareClick) {
					// Only the two WeChat choices map to a share type; any other click leaves
					// shareType null and nothing is shared.
					ShareHelper.ShareType shareType = null;
					if (shareClick == ShareDialog.OnShareDialogListener.ShareClick.WX_SESSION) {
						shareType = ShareHelper.ShareType.WXSession;
					} else if (shareClick == ShareDialog.OnShareDialogListener.ShareClick.WX_TIME_LINE) {
						shareType = ShareHelper.ShareType.WXTimeline;
					}
					if (shareType != null) {
						String title = currentProduct.getShareTitle();
						String desc = currentProduct.getShareDesc();
						String icon = currentProduct.getShareImg();
						String url = currentProduct.getShareUrl();
						ShareHelper.weChatShare(ProductDetailActivity.this, shareType, title, desc, url,icon);
					}
				}
			});
			mShareDialog.show();
		}
	}

	private void showMenu(View anchor) {
		// The popup is built once and reused; a tap while it is already showing does nothing.
		if (this.mMenuPopupWindow == null) {
			mMenuPopupWindow = new MenuPopupWindow(this);
			mMenuPopupWindow.setOnMenuPopupWindowListener(new MenuPopupWindow.OnMenuPopupWindowListener() {
				@Override
				public void onMenuClick(int clickIndex) {
					enterMain(clickIndex);
				}
			});
		}
		if (!this.mMenuPopupWindow.isShowing()) {
			this.mMenuPopupWindow.show(anchor);
		}
	}

	private void delNumber() {
		if(currentProduct != null){
			// Removes one unit of this product; the id and type 0 match the getProduct lookup in
			// showProductNubmer, so the shown quantity tracks this entry.
			OrderProductBase orderProductBase = new OrderProductBase();
			orderProductBase.setProductId(currentProduct.getId());
			orderProductBase.setType(0);
			orderProductBase.setNumber(1);
			orderProductBase.setSelected(1);
			shopCartManager.cartProductMinus(orderProductBase);
		}
	}

	private void addNumber() {
		if(currentProduct != null){
			OrderProductBase orderProductBase = new OrderProductBase();
			orderProductBase.setProductId(currentProduct.getId());
			orderProductBase.setType(0);
			orderProductBase.setNumber(1);
			orderProductBase.setSelected(1);
			// The badge pulses only when cartProductPlus reports success.
			boolean result = shopCartManager.cartProductPlus(orderProductBase);
			if(result){
				// Scale runs 1 → 1.5 → 1 on both axes over 500 ms, one grow-and-shrink bounce of
				// the cart count.
				PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f,1.5f,1f);
				PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f,1.5f,1f);
				ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(mTextShopCartNumber, pvhX, pvhY);
				scaleAnimation.setDuration(500);
				scaleAnimation.start();
			}
		}
	}

	@Override
	protected void loadData() {
		// Without a default store there is no store code for the request, so the base failure
		// state is shown instead.
		if (localStoreManager.getDefaultStore() ==null){
			super.loadFailure();
		}else {
			if (mLayoutLoading.getVisibility() != View.VISIBLE) {
				mLayoutLoading.setVisibility(View.VISIBLE);
			}
			String storeCode = localStoreManager.getDefaultStore().getStoreCode();
			RemoteClient.getInstance().getStoreService()
					.getProductDetail(productSn,storeCode,getToken(),getUniqueDeviceId(), httpCallback);
		}
	}

	@Override
	protected void httpCallBack(int what, Object data, Bundle bundle) {
		// what 0 is treated as a successful reply holding a ProductDetail; for other values
		// showProduct is skipped, but the overlay is still hidden and the base handler still runs.
		if (what == 0) {
			DataResult<ProductDetail> dataResult = (DataResult<ProductDetail>) data;
			showProduct(dataResult.getData());
		}
		if (mLayoutLoading.getVisibility() == View.VISIBLE) {
			mLayoutLoading.setVisibility(View.GONE);
		}
		super.httpCallBack(what,data,bundle);
	}

	private void showProduct(ProductDetail product) {
		currentProduct = product;
		// The carousel is bound only when the product has images; otherwise it keeps whatever it
		// held before.
		if (currentProduct.getImageList() != null && currentProduct.getImageList().size() > 0){
			mPagerBanner.bindData(this,currentProduct.getImageList(),imageLoader);
		}
		// Replaces the placeholder bitmap set in initView with the pager once data has arrived.
		if (mPagerBanner.getVisibility() != View.VISIBLE){
			mPagerBanner.setVisibility(View.VISIBLE);
			mImageShareIcon.setVisibility(View.GONE);
		}
		mTextName.setText(currentProduct.getProductName());
		mTextTitle.setText(currentProduct.getProductTitle());
		mTextSpec.setText(currentProduct.getSpecification());
		// Prices are formatted to two decimals after the sign from StringUtil.getRMBSign, so a
		// price of 12.5 shows as 12.50 after the sign.
		mTextPrice.setText(String.format("%s%.2f", StringUtil.getRMBSign(),Float.valueOf(currentProduct.getProductPrice())));
		mTextOriPrice.setText(String.format("%s%.2f", StringUtil.getRMBSign(),Float.valueOf(currentProduct.getMarketPrice())));
		// Both branches apply the same tag style; a recommended value of 2 shows the tag even with
		// an empty name, otherwise only a non-empty name shows it.
		if(currentProduct.isRecommended() ==2){
			mTextTag.setVisibility(View.VISIBLE);
			mTextTag.setBackgroundResource(R.drawable.corners_hot);
			mTextTag.setText(currentProduct.getTagName());
		}else{
			if(!StringUtil.isEmpty(currentProduct.getTagName())){
				mTextTag.setVisibility(View.VISIBLE);
				mTextTag.setBackgroundResource(R.drawable.corners_hot);
				mTextTag.setText(currentProduct.getTagName());
			}
		}
		// The countdown runs only when flagged to show and the remaining time is positive;
		// getTerminateTime is multiplied by 1000, so 90 becomes 90000 ms ticking once per second.
		if(currentProduct.getIsShowTermainate() == 1 && currentProduct.getTerminateTime() >0){
			mTextTimeTag.setVisibility(View.VISIBLE);
			mTextTime.setVisibility(View.VISIBLE);
			mSaleCountDownTimer = new SaleCountDownTimer(currentProduct.getTerminateTime() * 1000L, 1000L);
			mSaleCountDownTimer.start();
		}
		if (! StringUtil.isEmpty(currentProduct.getDeatilUrl())){
			mWebView.loadUrl(currentProduct.getDeatilUrl());
		}
		// Status 1 marks the sale as ended and removes the quantity controls.
		if(currentProduct.getStatus() == 1){
			mTextSaleEnd.setVisibility(View.VISIBLE);
			mLayoutNumber.setVisibility(View.GONE);
		}
		if(! StringUtil.isEmpty(currentProduct.getActivityMessage())){
			mTextActivityMessage.setVisibility(View.VISIBLE);
			mTextActivityMessage.setText(currentProduct.getActivityMessage());
		}
		// Fills the per-product quantity now that currentProduct is known.
		showProductNubmer();
	}

	private void showProductNubmer() {
		if(currentProduct != null){
			// Looks up the cart entry by product id and type 0, the type the add and remove
			// buttons use; with no entry the zero string is shown.
			OrderProductBase orderProducts = shopCartManager.getProduct(currentProduct.getId(), 0);
			if (orderProducts != null) {
				mTextNumber.setText(orderProducts.getNumber() + "");
			} else {
				mTextNumber.setText(R.string.number_zero);
			}
		}
	}


	@Override
	protected void onShopCartChange(int numberTotal) {
		// Reads the total from the manager instead of numberTotal and caps the text, so 150 shows
		// as "99+" while 0 or less hides the badge but keeps its layout space.
		int total = shopCartManager.getNumberTotal();
		showProductNubmer();
		if(total<=0){
			mTextShopCartNumber.setVisibility(View.INVISIBLE);
		}else{
			if(total>99){
				mTextShopCartNumber.setText("99+");
			}else{
				mTextShopCartNumber.setText(total + "");
			}
			mTextShopCartNumber.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from writing into the views of a destroyed activity.
		if(mSaleCountDownTimer != null){
			mSaleCountDownTimer.cancel();
		}
	}

	/**
	 * Counts down to the sale end, writing the remaining time through StringUtil.getDownTimer on
	 * every interval.
	 */
	private class SaleCountDownTimer extends CountDownTimer {

		public SaleCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mTextTime.setText(StringUtil.getDownTimer(millisUntilFinished));
		}

		@Override
		public void onFinish() {
			// At zero the tag switches to the time-is-end text and the clock is hidden.
			mTextTimeTag.setText(R.string.time_is_end);
			mTextTime.setVisibility(View.GONE);
			mSaleCountDownTimer = null;
		}
	}
}
