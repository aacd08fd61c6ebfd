/*
 * Feeds a home-screen list with banner rows first, then product rows holding two products each,
 * plus a final one-product row when the product count is odd. Banners from setBanners and
 * setBannerExt are merged into mActivitys, and products come from setProducts. getCount,
 * getItemViewType and getView all work out row positions from the sizes of those two lists.
 * getView inflates or reuses a holder for each row type, and the show methods bind the data and
 * tag every clickable view with its data, an action and an extra object. onClick reads those tags
 * to open screens or to change the cart through ShopCartManager, then updates the quantity
 * controls in place without calling notifyDataSetChanged.
 */
package com.melvirio.mall.module.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.animation.ToCartAnimation;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.Banner;
import com.melvirio.mall.entity.BannerExt;
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.Product;
import com.melvirio.mall.module.banner.BannerActivity;
import com.melvirio.mall.module.product.ProductDetailActivity;
import com.melvirio.mall.module.product.PromotionActivity;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.DisplayUtil;
import com.melvirio.mall.util.LogUtil;
import com.melvirio.mall.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is the one click listener for every banner, product cell and plus/minus button it
 * binds; the tags on the clicked view decide what happens.
 */
public class HomeListAdapter extends BaseAdapter implements android.view.View.OnClickListener {
	private Activity mContext;
	/**
	 * The last list passed to setBanners, kept so the next call can remove exactly those entries
	 * from mActivitys before adding the new ones; it is the caller's list, not a copy.
	 */
	private List<Banner> mBanners;
	/**
	 * All banner rows shown at the top of the list, with BannerExt entries first and plain banners
	 * after; while null, no banner rows are counted.
	 */
	private List<Banner> mActivitys = null;
	/**
	 * The last list passed to setBannerExt, kept for the same remove-then-add step as mBanners.
	 */
	private List<BannerExt> mBannerExt;
	/**
	 * Null until setProducts is first called; product row k shows the products at indices 2k and
	 * 2k+1.
	 */
	private List<Product> mProducts = null;
	private ImageLoader mImageLoader = null;
	ShopCartManager mShopCartManager = null;
	/**
	 * View-type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount() -
	 * 1 so the list can recycle rows by type.
	 */
	public final int BANNER = 0;
	public final int PRODUCT = 1;
	public final int PRODUCT_SINGLE = 2;
	LayoutInflater inflater;
	/**
	 * Resource string passed with the product image to ActivityUtil.startActivity when a product
	 * cell opens the detail screen.
	 */
	private String shareProduct;

	/**
	 * Cached banner image view, stored as the row view's tag so a recycled row skips findViewById.
	 */
	class HolderBanner {
		public ImageView mImageView;
	}

	/**
	 * Caches both halves of a two-product row; the holder is also set as tag_data_more on its plus
	 * and minus buttons so onClick can update the matching half.
	 */
	class HolderProduct {
		public LinearLayout mLeftLayout;
		public LinearLayout mRightLayout;
		public ImageView mLeftImage;
		public ImageView mLeftDel;
		public ImageView mLeftAdd;
		public TextView mLeftPrice;
		public TextView mLeftName;
		public TextView mLeftTitle;
		public TextView mLeftTips;
		public TextView mLeftSpec;
		public TextView mLeftBottomPrice;
		public TextView mLeftOriPrice;
		public TextView mLeftNumber;
		public ImageView mRightImage;
		public ImageView mRightDel;
		public ImageView mRightAdd;
		public TextView mRightPrice;
		public TextView mRightName;
		public TextView mRightTitle;
		public TextView mRightTips;
		public TextView mRightSpec;
		public TextView mRightBottomPrice;
		public TextView mRightOriPrice;
		public TextView mRightNumber;
	}

	/**
	 * Left-half-only holder for the last row when the product count is odd; onClick receives it
	 * through the ADD and DEL buttons.
	 */
	class HolderProductSingle {
		public LinearLayout mLeftLayout;
		public ImageView mLeftImage;
		public ImageView mLeftDel;
		public ImageView mLeftAdd;
		public TextView mLeftPrice;
		public TextView mLeftName;
		public TextView mLeftTitle;
		public TextView mLeftTips;
		public TextView mLeftSpec;
		public TextView mLeftBottomPrice;
		public TextView mLeftOriPrice;
		public TextView mLeftNumber;
	}

	/**
	 * The context must be an Activity, because startAnimation later casts it to
	 * ToCartAnimation.ToCartListener.
	 */
	public HomeListAdapter(Activity context, ImageLoader imageLoader) {
		mContext = context;
		mImageLoader = imageLoader;
		inflater = LayoutInflater.from(mContext);
		mShopCartManager = ShopCartManager.from(context);
		this.shareProduct = context.getResources().getString(R.string.share_prouct_image);
	}

	/**
	 * Replaces the product contents, reusing the same ArrayList after the first call; a null
	 * argument makes addAll throw.
	 */
	public void setProducts(List<Product> products) {
		if (mProducts == null) {
			mProducts = new ArrayList<Product>();
		} else {
			mProducts.clear();
		}
		mProducts.addAll(products);
		notifyDataSetChanged();
	}

	/**
	 * Removing the previous banners first stops repeated calls from duplicating rows and leaves
	 * BannerExt entries in place; the new banners are appended after them.
	 */
	public void setBanners(List<Banner> activitys) {
		if (mActivitys == null) {
			mActivitys = new ArrayList<Banner>();
		}
		if (mBanners != null) {
			mActivitys.removeAll(mBanners);
		}
		mBanners = activitys;
		mActivitys.addAll(mBanners);
		notifyDataSetChanged();
	}
	
	/**
	 * Works like setBanners, but inserts at index 0 so these entries sit above the plain banners
	 * whichever setter runs first.
	 */
	public void setBannerExt(List<BannerExt> activitys) {
		if (mActivitys == null) {
			mActivitys = new ArrayList<Banner>();
		}
		if (mBannerExt != null) {
			mActivitys.removeAll(mBannerExt);
		}
		mBannerExt = activitys;
		mActivitys.addAll(0, mBannerExt);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// The types returned here are BANNER, PRODUCT and PRODUCT_SINGLE, which getView switches
		// on.
		int type = PRODUCT;
		// Positions below mActivitys.size() are banner rows.
		if (mActivitys != null && mActivitys.size() > 0 && position < mActivitys.size()) {
			type = BANNER;
		}else {
			// Only with an odd product count is the last row single: with 2 banners and 5
			// products, getCount is 5, positions 2 and 3 are PRODUCT and position 4 is
			// PRODUCT_SINGLE.
			if(mProducts.size() % 2 != 0){
				if(position + 1 == getCount()){
					type = PRODUCT_SINGLE;
				}
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three type constants for view recycling to hand back the right layouts.
		return 3;
	}

	@Override
	public int getCount() {
		int c = 0;
		if (mActivitys != null) {
			c += mActivitys.size();
		}
		if (mProducts != null && mProducts.size() > 0) {
			// Rounds the pair count up: 4 products give 2 rows, 5 give 3.
			c += (mProducts.size() % 2 == 0 ? mProducts.size() / 2 : mProducts.size() / 2 + 1);
		}
		return c;
	}

	@Override
	public Object getItem(int position) {
		if (mProducts != null) {
			return mProducts.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderProduct productHolder = null;
		HolderProductSingle productSingleHolder = null;
		HolderBanner bannerHolder = null;
		int type = getItemViewType(position);
		// The list hands back only recycled views of the same type, so the tag cast in the else
		// branch matches the holder stored here.
		if (convertView == null) {
			switch (type) {
			case BANNER:
				bannerHolder = new HolderBanner();
				convertView = inflater.inflate(R.layout.home_ad_item, null);
				bannerHolder.mImageView = (ImageView) convertView.findViewById(R.id.home_ad_item_image);
				android.view.ViewGroup.LayoutParams params = bannerHolder.mImageView.getLayoutParams();
				// Banner height is a third of the display width, for example 360 px on a 1080 px
				// wide screen.
				params.height = DisplayUtil.getDisplayWidth(this.mContext) / 3;
				bannerHolder.mImageView.setLayoutParams(params);
				convertView.setTag(bannerHolder);
				break;
			case PRODUCT:
				productHolder = new HolderProduct();
				convertView = inflater.inflate(R.layout.product_grid_item, null);
				productHolder.mLeftLayout = (LinearLayout) convertView.findViewById(R.id.product_grid_item_left_layout);
				productHolder.mLeftImage = (ImageView) convertView.findViewById(R.id.product_grid_item_left_image);
				productHolder.mLeftPrice = (TextView) convertView.findViewById(R.id.product_grid_item_left_price);
				productHolder.mLeftName = (TextView) convertView.findViewById(R.id.product_grid_item_left_name);
				productHolder.mLeftTitle = (TextView) convertView.findViewById(R.id.product_grid_item_left_title);
				productHolder.mLeftTips = (TextView) convertView.findViewById(R.id.product_grid_item_left_tips);
				productHolder.mLeftSpec = (TextView) convertView.findViewById(R.id.product_grid_item_left_spec);
				productHolder.mLeftBottomPrice = (TextView) convertView.findViewById(R.id.product_grid_item_left_bottom_price);
				productHolder.mLeftOriPrice = (TextView) convertView.findViewById(R.id.product_grid_item_left_ori_price);
				productHolder.mLeftDel = (ImageView) convertView.findViewById(R.id.product_grid_item_left_del);
				productHolder.mLeftNumber = (TextView) convertView.findViewById(R.id.product_grid_item_left_number);
				productHolder.mLeftAdd = (ImageView) convertView.findViewById(R.id.product_grid_item_left_add);

				productHolder.mRightLayout = (LinearLayout) convertView.findViewById(R.id.product_grid_item_right_layout);
				productHolder.mRightImage = (ImageView) convertView.findViewById(R.id.product_grid_item_right_image);
				productHolder.mRightPrice = (TextView) convertView.findViewById(R.id.product_grid_item_right_price);
				productHolder.mRightName = (TextView) convertView.findViewById(R.id.product_grid_item_right_name);
				productHolder.mRightTitle = (TextView) convertView.findViewById(R.id.product_grid_item_right_title);
				productHolder.mRightTips = (TextView) convertView.findViewById(R.id.product_grid_item_right_tips);
				productHolder.mRightSpec = (TextView) convertView.findViewById(R.id.product_grid_item_right_spec);
				productHolder.mRightBottomPrice = (TextView) convertView.findViewById(R.id.product_grid_item_right_bottom_price);
				productHolder.mRightOriPrice = (TextView) convertView.findViewById(R.id.product_grid_item_right_ori_price);
				productHolder.mRightDel = (ImageView) convertView.findViewById(R.id.product_grid_item_right_del);
				productHolder.mRightNumber = (TextView) convertView.findViewById(R.id.product_grid_item_right_number);
				productHolder.mRightAdd = (ImageView) convertView.findViewById(R.id.product_grid_item_right_add);
				convertView.setTag(productHolder);
				break;
			case PRODUCT_SINGLE:
				productSingleHolder = new HolderProductSingle();
				convertView = inflater.inflate(R.layout.product_grid_item_single, null);
				productSingleHolder.mLeftLayout = (LinearLayout) convertView.findViewById(R.id.product_grid_item_left_layout);
				productSingleHolder.mLeftImage = (ImageView) convertView.findViewById(R.id.product_grid_item_left_image);
				productSingleHolder.mLeftPrice = (TextView) convertView.findViewById(R.id.product_grid_item_left_price);
				productSingleHolder.mLeftName = (TextView) convertView.findViewById(R.id.product_grid_item_left_name);
				productSingleHolder.mLeftTitle = (TextView) convertView.findViewById(R.id.product_grid_item_left_title);
				productSingleHolder.mLeftTips = (TextView) convertView.findViewById(R.id.product_grid_item_left_tips);
				productSingleHolder.mLeftSpec = (TextView) convertView.findViewById(R.id.product_grid_item_left_spec);
				productSingleHolder.mLeftBottomPrice = (TextView) convertView.findViewById(R.id.product_grid_item_left_bottom_price);
				productSingleHolder.mLeftOriPrice = (TextView) convertView.findViewById(R.id.product_grid_item_left_ori_price);
				productSingleHolder.mLeftDel = (ImageView) convertView.findViewById(R.id.product_grid_item_left_del);
				productSingleHolder.mLeftNumber = (TextView) convertView.findViewById(R.id.product_grid_item_left_number);
				productSingleHolder.mLeftAdd = (ImageView) convertView.findViewById(R.id.product_grid_item_left_add);
				convertView.setTag(productSingleHolder);
				break;
			}
		} else {
			switch (type) {
			case BANNER:
				bannerHolder = (HolderBanner) convertView.getTag();
				break;
			case PRODUCT:
				productHolder = (HolderProduct) convertView.getTag();
				break;
			case PRODUCT_SINGLE:
				productSingleHolder = (HolderProductSingle) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case BANNER:
			// Banner positions index straight into mActivitys, since the banners come first.
			Banner banner = mActivitys.get(position);
			showBanner(bannerHolder, banner);
			break;
		case PRODUCT:
			// Subtracts the banner rows to get the product row: with 2 banners, position 3 is row
			// 1, which shows products 2 and 3.
			int index = position - (mActivitys == null ? 0 : mActivitys.size());
			Product leftProduct = mProducts.get(index * 2);
			Product rightProduct = mProducts.get(index * 2 + 1);
			showProduct(productHolder, leftProduct, rightProduct);
			break;
		case PRODUCT_SINGLE:
			// The single row is the last product: with 2 banners and 5 products, position 4 gives
			// row 2 and index 4.
			int i = position - (mActivitys == null ? 0 : mActivitys.size());
			Product product = mProducts.get(i * 2);
			showProduct(productSingleHolder, product);
			break;
		}
		return convertView;
	}

	private void showBanner(HolderBanner holder, Banner banner) {
		holder.mImageView.setImageResource(R.drawable.default_product);
		// Entries of type -100 are cast to BannerExt and show its image field; the others show
		// their picture.
		if(banner.getType() == -100){
			BannerExt ext = (BannerExt) banner;
			displayImageView(ext.getImage(), holder.mImageView);
		}else{
			displayImageView(banner.getPicture(), holder.mImageView);
		}
		// onClick reads the banner and the BANNER action back from these tags.
		holder.mImageView.setTag(R.id.tag_data, banner);
		holder.mImageView.setTag(R.id.tag_action, ClickAction.BANNER);
		holder.mImageView.setOnClickListener(this);
	}
	
	/**
	 * Binds one product into the left half of a single row; the steps mirror each half of the
	 * two-product showProduct.
	 */
	private void showProduct(HolderProductSingle holder, Product product){
		// Strike-through is OR'd onto the existing flags, so repeating it on a recycled row
		// changes nothing.
		holder.mLeftOriPrice.setPaintFlags(holder.mLeftOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		displayImageView(product.getProductImg(), holder.mLeftImage);
		holder.mLeftName.setText(product.getProductName());
		holder.mLeftTitle.setText(product.getProductTitle());
		// The tag is hidden first so a recycled row drops the previous product's label;
		// recommended value 2 shows the hot style even with an empty tag name, and otherwise the
		// label appears only for a non-empty name.
		holder.mLeftTips.setVisibility(View.GONE);
		if (product.isRecommended() == 2) {
			holder.mLeftTips.setBackgroundResource(R.drawable.corners_hot);
			holder.mLeftTips.setText(product.getTagName());
			holder.mLeftTips.setVisibility(View.VISIBLE);
		} else if (!StringUtil.isEmpty(product.getTagName())) {
			holder.mLeftTips.setBackgroundResource(R.drawable.corners_main_style);
			holder.mLeftTips.setText(product.getTagName());
			holder.mLeftTips.setVisibility(View.VISIBLE);
		}
		holder.mLeftSpec.setText(product.getSpecification());
		// Two-decimal prices after the currency sign, so 12.5 becomes the sign followed by 12.50.
		holder.mLeftOriPrice.setText(String.format("%s%.2f", StringUtil.getRMBSign(), product.getMarketPrice()));
		String price = String.format("%s%.2f", StringUtil.getRMBSign(), product.getProductPrice());
		holder.mLeftPrice.setText(price);
		holder.mLeftBottomPrice.setText(price);
		// Cart lookup with type 0, the same type onClick gives its order lines. A quantity above 0
		// shows the top price, the count and the minus button; otherwise the bottom and
		// crossed-out market prices show and the count is blank.
		OrderProductBase leftOrderProd = mShopCartManager.getProduct(product.getId(), 0);
		if (leftOrderProd != null && leftOrderProd.getNumber() > 0) {
			holder.mLeftPrice.setVisibility(View.VISIBLE);
			holder.mLeftBottomPrice.setVisibility(View.INVISIBLE);
			holder.mLeftOriPrice.setVisibility(View.INVISIBLE);
			holder.mLeftNumber.setText("" + leftOrderProd.getNumber());
			holder.mLeftDel.setVisibility(View.VISIBLE);
			holder.mLeftDel.setEnabled(true);
		} else {
			holder.mLeftPrice.setVisibility(View.INVISIBLE);
			holder.mLeftBottomPrice.setVisibility(View.VISIBLE);
			holder.mLeftOriPrice.setVisibility(View.VISIBLE);
			holder.mLeftNumber.setText(" ");
			holder.mLeftDel.setVisibility(View.GONE);
		}

		holder.mLeftLayout.setTag(R.id.tag_data, product);
		// The image view rides along for the detail-screen transition started in onClick.
		holder.mLeftLayout.setTag(R.id.tag_data_more, holder.mLeftImage);
		holder.mLeftLayout.setTag(R.id.tag_action, ClickAction.PRODUCT);
		holder.mLeftLayout.setOnClickListener(this);

		holder.mLeftAdd.setTag(R.id.tag_data, product);
		// The holder travels with the button so onClick can update the price, count and minus
		// views of this cell.
		holder.mLeftAdd.setTag(R.id.tag_data_more, holder);
		holder.mLeftAdd.setTag(R.id.tag_action, ClickAction.ADD);
		holder.mLeftAdd.setOnClickListener(this);
		
		holder.mLeftDel.setTag(R.id.tag_data, product);
		holder.mLeftDel.setTag(R.id.tag_data_more, holder);
		holder.mLeftDel.setTag(R.id.tag_action, ClickAction.DEL);
		holder.mLeftDel.setOnClickListener(this);
	}

	private void displayImageView(String url, ImageView img) {
		// The placeholder is set before loading, so an empty URL leaves the placeholder and a
		// recycled view never keeps the previous image; loading uses the application's shared
		// display options.
		img.setImageResource(R.drawable.default_product);
		if (!StringUtil.isEmpty(url)) {
			mImageLoader.displayImage(url, img, MallApplication.getApplication(mContext).options);
		}
	}

	/**
	 * Binds each half exactly like the single-row version, but tags its buttons LEFT_ or RIGHT_ so
	 * onClick knows which half's views to update.
	 */
	private void showProduct(HolderProduct holder, Product leftProduct, Product rightProduct) {
		holder.mLeftOriPrice.setPaintFlags(holder.mLeftOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.mRightOriPrice.setPaintFlags(holder.mRightOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		displayImageView(leftProduct.getProductImg(), holder.mLeftImage);
		holder.mLeftName.setText(leftProduct.getProductName());
		holder.mLeftTitle.setText(leftProduct.getProductTitle());
		holder.mLeftTips.setVisibility(View.GONE);
		if (leftProduct.isRecommended() == 2) {
			holder.mLeftTips.setBackgroundResource(R.drawable.corners_hot);
			holder.mLeftTips.setText(leftProduct.getTagName());
			holder.mLeftTips.setVisibility(View.VISIBLE);
		} else if (!StringUtil.isEmpty(leftProduct.getTagName())) {
			holder.mLeftTips.setBackgroundResource(R.drawable.corners_main_style);
			holder.mLeftTips.setText(leftProduct.getTagName());
			holder.mLeftTips.setVisibility(View.VISIBLE);
		}
		holder.mLeftSpec.setText(leftProduct.getSpecification());
		holder.mLeftOriPrice.setText(String.format("%s%.2f", StringUtil.getRMBSign(), leftProduct.getMarketPrice()));
		String leftPrice = String.format("%s%.2f", StringUtil.getRMBSign(), leftProduct.getProductPrice());
		holder.mLeftPrice.setText(leftPrice);
		holder.mLeftBottomPrice.setText(leftPrice);
		OrderProductBase leftOrderProd = mShopCartManager.getProduct(leftProduct.getId(), 0);
		if (leftOrderProd != null && leftOrderProd.getNumber() > 0) {
			holder.mLeftPrice.setVisibility(View.VISIBLE);
			holder.mLeftBottomPrice.setVisibility(View.INVISIBLE);
			holder.mLeftOriPrice.setVisibility(View.INVISIBLE);
			holder.mLeftNumber.setText("" + leftOrderProd.getNumber());
			holder.mLeftDel.setVisibility(View.VISIBLE);
		} else {
			holder.mLeftPrice.setVisibility(View.INVISIBLE);
			holder.mLeftBottomPrice.setVisibility(View.VISIBLE);
			holder.mLeftOriPrice.setVisibility(View.VISIBLE);
			holder.mLeftNumber.setText(" ");
			holder.mLeftDel.setVisibility(View.GONE);
		}

		holder.mLeftLayout.setTag(R.id.tag_data, leftProduct);
		holder.mLeftLayout.setTag(R.id.tag_data_more, holder.mLeftImage);
		holder.mLeftLayout.setTag(R.id.tag_action, ClickAction.PRODUCT);
		holder.mLeftLayout.setOnClickListener(this);

		holder.mLeftAdd.setTag(R.id.tag_data, leftProduct);
		holder.mLeftAdd.setTag(R.id.tag_data_more, holder);
		holder.mLeftAdd.setTag(R.id.tag_action, ClickAction.LEFT_ADD);
		holder.mLeftAdd.setOnClickListener(this);
		
		holder.mLeftDel.setTag(R.id.tag_data, leftProduct);
		holder.mLeftDel.setTag(R.id.tag_data_more, holder);
		holder.mLeftDel.setTag(R.id.tag_action, ClickAction.LEFT_DEL);
		holder.mLeftDel.setOnClickListener(this);

		displayImageView(rightProduct.getProductImg(), holder.mRightImage);
		holder.mRightName.setText(rightProduct.getProductName());
		holder.mRightTitle.setText(rightProduct.getProductTitle());
		holder.mRightTips.setVisibility(View.GONE);
		if (rightProduct.isRecommended() == 2) {
			holder.mRightTips.setBackgroundResource(R.drawable.corners_hot);
			holder.mRightTips.setText(rightProduct.getTagName());
			holder.mRightTips.setVisibility(View.VISIBLE);
		}else if (!StringUtil.isEmpty(rightProduct.getTagName())) {
			holder.mRightTips.setBackgroundResource(R.drawable.corners_main_style);
			holder.mRightTips.setText(rightProduct.getTagName());
			holder.mRightTips.setVisibility(View.VISIBLE);
		}
		holder.mRightSpec.setText(rightProduct.getSpecification());
		holder.mRightOriPrice.setText(String.format("%s%.2f", StringUtil.getRMBSign(), rightProduct.getMarketPrice()));
		String rightPrice = String.format("%s%.2f", StringUtil.getRMBSign(), rightProduct.getProductPrice());
		holder.mRightPrice.setText(rightPrice);
		holder.mRightBottomPrice.setText(rightPrice);
		OrderProductBase rightOrderProd = mShopCartManager.getProduct(rightProduct.getId(), 0);
		if (rightOrderProd != null && rightOrderProd.getNumber() > 0) {
			holder.mRightPrice.setVisibility(View.VISIBLE);
			holder.mRightBottomPrice.setVisibility(View.INVISIBLE);
			holder.mRightOriPrice.setVisibility(View.INVISIBLE);
			holder.mRightNumber.setText("" + rightOrderProd.getNumber());
			holder.mRightDel.setVisibility(View.VISIBLE);
		} else {
			holder.mRightPrice.setVisibility(View.INVISIBLE);
			holder.mRightBottomPrice.setVisibility(View.VISIBLE);
			holder.mRightOriPrice.setVisibility(View.VISIBLE);
			holder.mRightNumber.setText(" ");
			holder.mRightDel.setVisibility(View.GONE);
		}
		holder.mRightLayout.setTag(R.id.tag_data, rightProduct);
		holder.mRightLayout.setTag(R.id.tag_data_more, holder.mRightImage);
		holder.mRightLayout.setTag(R.id.tag_action, ClickAction.PRODUCT);
		holder.mRightLayout.setOnClickListener(this);

		holder.mRightDel.setTag(R.id.tag_data, rightProduct);
		holder.mRightDel.setTag(R.id.tag_data_more, holder);
		holder.mRightDel.setTag(R.id.tag_action, ClickAction.RIGHT_DEL);
		holder.mRightDel.setOnClickListener(this);

		holder.mRightAdd.setTag(R.id.tag_data, rightProduct);
		holder.mRightAdd.setTag(R.id.tag_data_more, holder);
		holder.mRightAdd.setTag(R.id.tag_action, ClickAction.RIGHT_ADD);
		holder.mRightAdd.setOnClickListener(this);
	}

	/**
	 * ADD and DEL are set only on single rows, whose tag_data_more holds a HolderProductSingle;
	 * the LEFT_ and RIGHT_ actions carry a HolderProduct. onClick casts by action, so the pairing
	 * must be kept.
	 */
	public enum ClickAction {
		PRODUCT, ADD, DEL, BANNER, LEFT_ADD, LEFT_DEL, RIGHT_ADD, RIGHT_DEL
	};

	@Override
	public void onClick(View v) {
		// Every view given this listener has a tag_action set by showBanner or showProduct.
		ClickAction action = (ClickAction) v.getTag(R.id.tag_action);
		if (action.equals(ClickAction.BANNER)) {
			Banner banner = (Banner) v.getTag(R.id.tag_data);
			if (banner != null) {
				Bundle bundle = new Bundle();
				// Type -100 opens PromotionActivity with the BannerExt under "banner", type 2
				// opens product detail by productSn, and any other type opens BannerActivity with
				// the banner under "data".
				if(banner.getType() == -100){
					BannerExt ext = (BannerExt) banner;
					bundle.putSerializable("banner", ext);
					ActivityUtil.startActivity(mContext, PromotionActivity.class, bundle);
				}else if(banner.getType() == 2) {
					bundle.putString("productSn",banner.getProductSn());
					ActivityUtil.startActivity(mContext, ProductDetailActivity.class, bundle);
				}else {
					bundle.putSerializable("data", banner);
					ActivityUtil.startActivity(mContext, BannerActivity.class, bundle);
				}
				
			}
		} else if (action.equals(ClickAction.PRODUCT)) {	
				Product product = (Product) v.getTag(R.id.tag_data);
				Bundle data = new Bundle();
				data.putString("productSn", product.getProductSn());
				// When the image view is present, the overload taking the image and shareProduct
				// is used instead of the plain start.
				Object value = v.getTag(R.id.tag_data_more);
				if (value != null) {
					ImageView icon = (ImageView) value;
					ActivityUtil.startActivity(mContext, ProductDetailActivity.class, data,icon,shareProduct);
				} else {
					ActivityUtil.startActivity(mContext, ProductDetailActivity.class, data);
				}
				LogUtil.d("go to product detail");
		} else{
			Product product = (Product) v.getTag(R.id.tag_data);
			// A one-unit, selected order line of type 0, the type showProduct uses for its cart
			// lookup.
			OrderProductBase prod = new OrderProductBase();
			prod.setSelected(1);
			prod.setNumber(1);
			prod.setProductId(product.getId());
			prod.setType(0);
			switch (action) {
				case ADD:
					LogUtil.d("go to product plus");
					HolderProductSingle singleAdd = (HolderProductSingle) v.getTag(R.id.tag_data_more);
					// The count update and fly-to-cart animation run only when cartProductPlus
					// reports success.
					boolean addFalg = ShopCartManager.from(mContext).cartProductPlus(prod);
					if(addFalg){
						addShopAnimation(singleAdd.mLeftPrice, singleAdd.mLeftBottomPrice, singleAdd.mLeftOriPrice, singleAdd.mLeftNumber, singleAdd.mLeftDel, prod);
						startAnimation(singleAdd.mLeftAdd);
					}
					break;
					case  DEL:
						LogUtil.d("go to product minus");
						HolderProductSingle singleDel = (HolderProductSingle) v.getTag(R.id.tag_data_more);
						// The minus result is not checked; delShopAnimation re-reads the cart to
						// decide what to show.
						ShopCartManager.from(mContext).cartProductMinus(prod);
						delShopAnimation(singleDel.mLeftPrice, singleDel.mLeftBottomPrice, singleDel.mLeftOriPrice,singleDel.mLeftNumber, singleDel.mLeftDel, prod);
					break;
				case LEFT_ADD:
						HolderProduct holderProduct = (HolderProduct) v.getTag(R.id.tag_data_more);
						boolean addLeftFalg = ShopCartManager.from(mContext).cartProductPlus(prod);
						if(addLeftFalg){
							addShopAnimation(holderProduct.mLeftPrice, holderProduct.mLeftBottomPrice, holderProduct.mLeftOriPrice, holderProduct.mLeftNumber, holderProduct.mLeftDel, prod);
							startAnimation(holderProduct.mLeftAdd);
						}
					break;
				case LEFT_DEL:
						HolderProduct holderProductDel = (HolderProduct) v.getTag(R.id.tag_data_more);
						ShopCartManager.from(mContext).cartProductMinus(prod);
						delShopAnimation(holderProductDel.mLeftPrice, holderProductDel.mLeftBottomPrice, holderProductDel.mLeftOriPrice,holderProductDel.mLeftNumber,holderProductDel.mLeftDel, prod);
					break;
				case RIGHT_ADD:
						HolderProduct holderProductRight = (HolderProduct) v.getTag(R.id.tag_data_more);
						boolean addRight = ShopCartManager.from(mContext).cartProductPlus(prod);
						if(addRight){
							addShopAnimation(holderProductRight.mRightPrice, holderProductRight.mRightBottomPrice, holderProductRight.mRightOriPrice, holderProductRight.mRightNumber, holderProductRight.mRightDel, prod);
							startAnimation(holderProductRight.mRightAdd);
						}
					break;
				case RIGHT_DEL:
						HolderProduct holderProductRightDel = (HolderProduct) v.getTag(R.id.tag_data_more);
						ShopCartManager.from(mContext).cartProductMinus(prod);
						delShopAnimation(holderProductRightDel.mRightPrice, holderProductRightDel.mRightBottomPrice, holderProductRightDel.mRightOriPrice,holderProductRightDel.mRightNumber,holderProductRightDel.mRightDel, prod);
					break;
			}
			
		}
	}
	
	/**
	 * The hosting Activity must implement ToCartAnimation.ToCartListener, or this cast throws; the
	 * animation starts from the tapped plus button.
	 */
	private void startAnimation(View fromView) {
		ToCartAnimation.ToCartListener toCartListener = (ToCartAnimation.ToCartListener) mContext;
		toCartListener.getToCartAnimation().start(fromView);
	}
	
	/**
	 * Re-reads the cart line. A count of exactly 1 means the first add, so it switches to the
	 * in-cart layout and fades in the top price over 200 ms; later adds only change the count
	 * text, for example to 2.
	 */
	private void addShopAnimation(View topPrice,View bottomPrice,View oriPrie,TextView mTextNumber,View delButton,OrderProductBase orderProduct){
		int duration = 200;
		OrderProductBase shop = ShopCartManager.from(mContext).getProduct(orderProduct.getProductId(), orderProduct.getType());
		if (shop != null) {
			if(shop.getNumber() == 1) {
				AlphaAnimation showAnim = new AlphaAnimation(0, 1f);
				showAnim.setDuration(duration);
				topPrice.setVisibility(View.VISIBLE);
				topPrice.startAnimation(showAnim);
				bottomPrice.setVisibility(View.INVISIBLE);
				oriPrie.setVisibility(View.INVISIBLE);
				delButton.setVisibility(View.VISIBLE);
			}
			mTextNumber.setText("" + shop.getNumber());
		}
	}
	
	/**
	 * While the cart line exists with a non-zero count, only the number changes. Otherwise the
	 * cell returns to the not-in-cart layout, fades in the bottom price over 200 ms and blanks the
	 * count.
	 */
	private void delShopAnimation(View topPrice,View bottomPrice,View oriPrie,TextView mTextNumber,View delButton,OrderProductBase orderProduct){
		int duration = 200;
		OrderProductBase shop = ShopCartManager.from(mContext).getProduct(orderProduct.getProductId(), orderProduct.getType());
		if (shop != null && shop.getNumber() != 0) {
			mTextNumber.setText("" + shop.getNumber());
		} else {
			AlphaAnimation showAnim = new AlphaAnimation(0, 1f);
			showAnim.setDuration(duration);
			topPrice.setVisibility(View.INVISIBLE);
			oriPrie.setVisibility(View.VISIBLE);
			delButton.setVisibility(View.GONE);
			bottomPrice.setVisibility(View.VISIBLE);
			bottomPrice.startAnimation(showAnim);
			mTextNumber.setText(" ");
		}
	}
}
