/*
 * Lays out a product list two products per row, backing a ListView-style widget with a
 * BaseAdapter. The flat mProducts list is read in pairs: row p shows products 2p and 2p+1, and an
 * odd final product gets a one-column row of its own. Each row reads the shared ShopCartManager
 * while it binds, to show either the product's cart count or its plain prices. Every clickable
 * view carries tags naming a ClickAction, its Product and either its image or its holder. onClick
 * reads those tags to open the detail screen or to change the cart, then updates the same row's
 * views in place.
 */
package com.melvirio.mall.module.product;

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
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.Product;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.LogUtil;
import com.melvirio.mall.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProductGridAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * View-type ids returned by getItemViewType; they must stay within 0..getViewTypeCount()-1.
	 * They are final with constant values, which is why getView can use them as switch case
	 * labels.
	 */
	public final int PRODUCT = 0;
	public final int PRODUCT_SINGLE = 1;
	/**
	 * Stays null until the first addProducts call; getCount treats null as empty, but
	 * getItemViewType and getView read it directly.
	 */
	private List<Product> mProducts = null;
	/**
	 * An Activity rather than a plain Context, because startAnimation casts it to
	 * ToCartAnimation.ToCartListener and the detail screen is started from it.
	 */
	private Activity mContext;
	private ImageLoader mImageLoader = null;
	LayoutInflater inflater;
	// shopping cart
	ShopCartManager mShopCartManager = null;
	private String shareProduct;

	/**
	 * Caches the views of a two-column row, so a recycled row skips findViewById; it is stored as
	 * the row's tag and handed to the add and delete buttons through tag_data_more.
	 */
	class HolderProduct {
		public LinearLayout mLeftLayout;
		public ImageView mLeftImage;
		public TextView mLeftPrice;
		public TextView mLeftName;
		public TextView mLeftTitle;
		public TextView mLeftTips;
		public TextView mLeftSpec;
		public TextView mLeftBottomPrice;
		public TextView mLeftOriPrice;
		public ImageView mLeftDel;
		public TextView mLeftNumber;
		public ImageView mLeftAdd;

		public LinearLayout mRightLayout;
		public ImageView mRightImage;
		public TextView mRightPrice;
		public TextView mRightName;
		public TextView mRightTitle;
		public TextView mRightTips;
		public TextView mRightSpec;
		public TextView mRightBottomPrice;
		public TextView mRightOriPrice;
		public ImageView mRightDel;
		public TextView mRightNumber;
		public ImageView mRightAdd;

	}

	/**
	 * Same cache as HolderProduct for the one-column last row. It only has left-side fields, so
	 * the ADD and DEL actions cast tag_data_more to this type.
	 */
	class HolderProductSingle {
		public LinearLayout mLeftLayout;
		public ImageView mLeftImage;
		public TextView mLeftPrice;
		public TextView mLeftName;
		public TextView mLeftTitle;
		public TextView mLeftTips;
		public TextView mLeftSpec;
		public TextView mLeftBottomPrice;
		public TextView mLeftOriPrice;
		public ImageView mLeftDel;
		public TextView mLeftNumber;
		public ImageView mLeftAdd;

	}

	public static enum ClickAction {
		PRODUCT, ADD, DEL,
		LEFT_ADD, LEFT_DEL, 
		RIGHT_ADD, RIGHT_DEL
	}

	/**
	 * The cart manager and the shared-element name string are fetched once here and reused on
	 * every bind and click.
	 */
	public ProductGridAdapter(Activity context, ImageLoader imageLoader) {
		mContext = context;
		mImageLoader = imageLoader;
		inflater = LayoutInflater.from(mContext);
		mShopCartManager = ShopCartManager.from(context);
		shareProduct = context.getResources().getString(R.string.share_prouct_image);
	}

	/**
	 * Appends rather than replaces, so paging can add to the list; the list is created lazily on
	 * the first call.
	 */
	public void addProducts(List<Product> products) {
		if (mProducts == null) {
			mProducts = new ArrayList<Product>();
		}
		mProducts.addAll(products);
		notifyDataSetChanged();
	}

	/**
	 * Only notifies when something was actually removed; the list object is kept, so later
	 * addProducts calls reuse it.
	 */
	public void clearProducts() {
		if (mProducts != null && mProducts.size() > 0) {
			mProducts.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only the last row of an odd-sized list is single. Example: 5 products give getCount 3,
		// so position 2 (2 + 1 == 3) is PRODUCT_SINGLE and positions 0 and 1 are paired.
		if(mProducts.size() % 2 != 0 && position + 1 == getCount()){
			return PRODUCT_SINGLE;
		}else{
			return PRODUCT;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// Returns the number of rows, not products: ceil(size / 2). For 4 products that is 2 rows;
		// for 5 products it is 2 + 1 = 3.
		if (mProducts == null || mProducts.size() == 0)
			return 0;
		else if (mProducts.size() % 2 == 0)
			return mProducts.size() / 2;
		else
			return (mProducts.size() / 2) + 1;
	}

	@Override
	public Object getItem(int position) {
		return mProducts != null ? mProducts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflating with a null parent drops the layout's root LayoutParams, which the lint
	 * suppression above acknowledges.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderProduct holderProduct = null;
		HolderProductSingle holderProductSingle = null;
		// The type decides both which layout is inflated and which holder class the recycled
		// view's tag is cast to; the widget only passes back convertViews of the same type because
		// getViewTypeCount is 2.
		final int viewType = getItemViewType(position);
		if (convertView == null) {
			switch (viewType) {
			case PRODUCT:
				holderProduct = new HolderProduct();
				convertView = inflater.inflate(R.layout.product_grid_item, null);
				holderProduct.mLeftLayout = (LinearLayout) convertView
						.findViewById(R.id.product_grid_item_left_layout);
				holderProduct.mLeftImage = (ImageView) convertView
						.findViewById(R.id.product_grid_item_left_image);
				holderProduct.mLeftPrice = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_price);
				holderProduct.mLeftName = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_name);
				holderProduct.mLeftTitle = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_title);
				holderProduct.mLeftTips = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_tips);
				holderProduct.mLeftSpec = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_spec);
				holderProduct.mLeftBottomPrice = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_bottom_price);
				holderProduct.mLeftOriPrice = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_ori_price);
				holderProduct.mLeftDel = (ImageView) convertView
						.findViewById(R.id.product_grid_item_left_del);
				holderProduct.mLeftNumber = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_number);
				holderProduct.mLeftAdd = (ImageView) convertView
						.findViewById(R.id.product_grid_item_left_add);

				holderProduct.mRightLayout = (LinearLayout) convertView
						.findViewById(R.id.product_grid_item_right_layout);
				holderProduct.mRightImage = (ImageView) convertView
						.findViewById(R.id.product_grid_item_right_image);
				holderProduct.mRightPrice = (TextView) convertView
						.findViewById(R.id.product_grid_item_right_price);
				holderProduct.mRightName = (TextView) convertView
						.findViewById(R.id.product_grid_item_right_name);
				holderProduct.mRightTitle = (TextView) convertView
						.findViewById(R.id.product_grid_item_right_title);
				holderProduct.mRightTips = (TextView) convertView
						.findViewById(R.id.product_grid_item_right_tips);
				holderProduct.mRightSpec = (TextView) convertView
						.findViewById(R.id.product_grid_item_right_spec);
				holderProduct.mRightBottomPrice = (TextView) convertView
						.findViewById(R.id.product_grid_item_right_bottom_price);
				holderProduct.mRightOriPrice = (TextView) convertView
						.findViewById(R.id.product_grid_item_right_ori_price);
				holderProduct.mRightDel = (ImageView) convertView
						.findViewById(R.id.product_grid_item_right_del);
				holderProduct.mRightNumber = (TextView) convertView
						.findViewById(R.id.product_grid_item_right_number);
				holderProduct.mRightAdd = (ImageView) convertView
						.findViewById(R.id.product_grid_item_right_add);
				// The holder is kept as the row's tag so the recycled branch below can recover it
				// without another lookup.
				convertView.setTag(holderProduct);
				break;
			case PRODUCT_SINGLE:
				holderProductSingle = new HolderProductSingle();
				convertView = inflater.inflate(R.layout.product_grid_item_single, null);
				holderProductSingle.mLeftLayout = (LinearLayout) convertView
						.findViewById(R.id.product_grid_item_left_layout);
				holderProductSingle.mLeftImage = (ImageView) convertView
						.findViewById(R.id.product_grid_item_left_image);
				holderProductSingle.mLeftPrice = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_price);
				holderProductSingle.mLeftName = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_name);
				holderProductSingle.mLeftTitle = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_title);
				holderProductSingle.mLeftTips = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_tips);
				holderProductSingle.mLeftSpec = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_spec);
				holderProductSingle.mLeftBottomPrice = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_bottom_price);
				holderProductSingle.mLeftOriPrice = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_ori_price);
				holderProductSingle.mLeftDel = (ImageView) convertView
						.findViewById(R.id.product_grid_item_left_del);
				holderProductSingle.mLeftNumber = (TextView) convertView
						.findViewById(R.id.product_grid_item_left_number);
				holderProductSingle.mLeftAdd = (ImageView) convertView
						.findViewById(R.id.product_grid_item_left_add);
				
				convertView.setTag(holderProductSingle);
				break;
			}

		} else {
			switch (viewType) {
			case PRODUCT:
				holderProduct = (HolderProduct) convertView.getTag();
				break;
			case PRODUCT_SINGLE:
				holderProductSingle = (HolderProductSingle)convertView.getTag();
				break;
			}
		}

		// Rows map to product indices by doubling: row 1 shows products 2 and 3, and the single
		// row at position 2 of a 5-product list shows product 4.
		switch (viewType) {
		case PRODUCT:
			Product leftProduct = mProducts.get(position * 2);
			Product rightProduct = mProducts.get(position * 2 + 1);
			showProduct(holderProduct, leftProduct, rightProduct);
			break;
		case PRODUCT_SINGLE:
			Product product = mProducts.get(position * 2);
			showProduct(holderProductSingle, product);
			break;
		}

		return convertView;
	}

	/**
	 * Binds one product into the single-column row. It resets every view that depends on the
	 * product, because a recycled row still holds the last product's state.
	 */
	private void showProduct(HolderProductSingle holderProduct,
			Product product) {

		// ORing the strike-through flag keeps the existing paint flags, and reapplying it on a
		// recycled view changes nothing.
		holderProduct.mLeftOriPrice.setPaintFlags(holderProduct.mLeftOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// displayImageView sets a placeholder first, so a recycled row never briefly shows the
		// previous product's picture.
		displayImageView(product.getProductImg(), holderProduct.mLeftImage);
		holderProduct.mLeftName.setText(product.getProductName());
		holderProduct.mLeftTitle.setText(product.getProductTitle());

		// Hidden first so a product without a tag doesn't inherit the badge of the product this
		// row showed before. The isRecommended() == 2 branch wins over a plain tag name, and only
		// its background differs.
		holderProduct.mLeftTips.setVisibility(View.GONE);
		if (product.isRecommended() == 2) { // 热卖
			holderProduct.mLeftTips.setBackgroundResource(R.drawable.corners_hot);
			holderProduct.mLeftTips.setText(product.getTagName());
			holderProduct.mLeftTips.setVisibility(View.VISIBLE);
		} else if (!StringUtil.isEmpty(product.getTagName())) { // 标签
			holderProduct.mLeftTips.setBackgroundResource(R.drawable.corners_main_style);
			holderProduct.mLeftTips.setText(product.getTagName());
			holderProduct.mLeftTips.setVisibility(View.VISIBLE);
		}

		holderProduct.mLeftSpec.setText(product.getSpecification());
		// "%s%.2f" puts the currency sign before the amount rounded to two decimals; a price of
		// 12.5 shows the sign followed by "12.50".
		holderProduct.mLeftOriPrice.setText(String.format("%s%.2f",
				StringUtil.getRMBSign(), product.getMarketPrice()));
		
		String leftPrice = String.format("%s%.2f", StringUtil.getRMBSign(), 
				product.getProductPrice());
		holderProduct.mLeftPrice.setText(leftPrice);
		holderProduct.mLeftBottomPrice.setText(leftPrice);

		// Type 0 matches the type that onClick sets on the OrderProductBase it sends to the cart,
		// so this looks up the same entry that the add and delete buttons change.
		OrderProductBase leftOrderProduct = mShopCartManager.getProduct(
				product.getId(), 0);
		// When the product is in the cart, only the top price, the count and the delete button
		// show. Otherwise the bottom and original prices show and the count is a single space.
		// INVISIBLE, not GONE, keeps the price slots' space so the card layout doesn't jump.
		if (leftOrderProduct != null && leftOrderProduct.getNumber() > 0) {
			holderProduct.mLeftPrice.setVisibility(View.VISIBLE);
			holderProduct.mLeftBottomPrice.setVisibility(View.INVISIBLE);
			holderProduct.mLeftOriPrice.setVisibility(View.INVISIBLE);
			holderProduct.mLeftNumber.setText("" + leftOrderProduct.getNumber());
			holderProduct.mLeftDel.setVisibility(View.VISIBLE);
			holderProduct.mLeftDel.setEnabled(true);
		} else {
			holderProduct.mLeftPrice.setVisibility(View.INVISIBLE);
			holderProduct.mLeftBottomPrice.setVisibility(View.VISIBLE);
			holderProduct.mLeftOriPrice.setVisibility(View.VISIBLE);
			holderProduct.mLeftNumber.setText(" ");
			holderProduct.mLeftDel.setVisibility(View.GONE);
		}
		// The image view is tagged as extra data so onClick can pass it on when opening the detail
		// screen.
		holderProduct.mLeftLayout.setTag(R.id.tag_data, product);
		holderProduct.mLeftLayout.setTag(R.id.tag_data_more, holderProduct.mLeftImage);
		holderProduct.mLeftLayout.setTag(R.id.tag_action, ClickAction.PRODUCT);
		holderProduct.mLeftLayout.setOnClickListener(ProductGridAdapter.this);
		
		// The add and delete buttons carry the holder itself, so onClick can update this row's
		// price, count and delete views without searching for them.
		holderProduct.mLeftAdd.setTag(R.id.tag_data, product);
		holderProduct.mLeftAdd.setTag(R.id.tag_data_more, holderProduct);
		holderProduct.mLeftAdd.setTag(R.id.tag_action, ClickAction.ADD);
		holderProduct.mLeftAdd.setOnClickListener(ProductGridAdapter.this);
		
		holderProduct.mLeftDel.setTag(R.id.tag_data, product);
		holderProduct.mLeftDel.setTag(R.id.tag_data_more, holderProduct);
		holderProduct.mLeftDel.setTag(R.id.tag_action, ClickAction.DEL);
		holderProduct.mLeftDel.setOnClickListener(ProductGridAdapter.this);
		
	}

	/**
	 * Without a URL, the placeholder set here stays in place; otherwise the loader replaces it
	 * using the application-wide display options.
	 */
	private void displayImageView(String url, ImageView imageView) {
		imageView.setImageResource(R.drawable.default_product);
		if (!StringUtil.isEmpty(url)) {
			mImageLoader.displayImage(url, imageView,
					MallApplication.getApplication(mContext).options);
		}
	}

	private void showProduct(HolderProduct holderProduct,
			Product leftProduct, Product rightProduct) {

		holderProduct.mLeftOriPrice.setPaintFlags(
				holderProduct.mLeftOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holderProduct.mRightOriPrice.setPaintFlags(
				holderProduct.mRightOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		displayImageView(leftProduct.getProductImg(), holderProduct.mLeftImage);
		holderProduct.mLeftName.setText(leftProduct.getProductName());
		holderProduct.mLeftTitle.setText(leftProduct.getProductTitle());

		holderProduct.mLeftTips.setVisibility(View.GONE);
		if (leftProduct.isRecommended() == 2) { // 热卖
			holderProduct.mLeftTips.setBackgroundResource(R.drawable.corners_hot);
			holderProduct.mLeftTips.setText(leftProduct.getTagName());
			holderProduct.mLeftTips.setVisibility(View.VISIBLE);
		} else if (!StringUtil.isEmpty(leftProduct.getTagName())) { // 标签
			holderProduct.mLeftTips.setBackgroundResource(R.drawable.corners_main_style);
			holderProduct.mLeftTips.setText(leftProduct.getTagName());
			holderProduct.mLeftTips.setVisibility(View.VISIBLE);
		}

		holderProduct.mLeftSpec.setText(leftProduct.getSpecification());
		holderProduct.mLeftOriPrice.setText(String.format("%s%.2f",
				StringUtil.getRMBSign(), leftProduct.getMarketPrice()));
		
		String leftPrice = String.format("%s%.2f", StringUtil.getRMBSign(), 
				leftProduct.getProductPrice());
		holderProduct.mLeftPrice.setText(leftPrice);
		holderProduct.mLeftBottomPrice.setText(leftPrice);

		// Each side checks the cart separately; both sides use type 0, matching the entries
		// onClick creates.
		OrderProductBase leftOrderProduct = mShopCartManager.getProduct(
				leftProduct.getId(), 0);
		if (leftOrderProduct != null && leftOrderProduct.getNumber() > 0) {
			holderProduct.mLeftPrice.setVisibility(View.VISIBLE);
			holderProduct.mLeftBottomPrice.setVisibility(View.INVISIBLE);
			holderProduct.mLeftOriPrice.setVisibility(View.INVISIBLE);
			holderProduct.mLeftNumber
					.setText("" + leftOrderProduct.getNumber());
			holderProduct.mLeftDel.setVisibility(View.VISIBLE);
		} else {
			holderProduct.mLeftPrice.setVisibility(View.INVISIBLE);
			holderProduct.mLeftBottomPrice.setVisibility(View.VISIBLE);
			holderProduct.mLeftOriPrice.setVisibility(View.VISIBLE);
			holderProduct.mLeftNumber.setText(" ");
			holderProduct.mLeftDel.setVisibility(View.GONE);
		}
		
		holderProduct.mLeftLayout.setTag(R.id.tag_data, leftProduct);
		holderProduct.mLeftLayout.setTag(R.id.tag_data_more, holderProduct.mLeftImage);
		holderProduct.mLeftLayout.setTag(R.id.tag_action, ClickAction.PRODUCT);
		holderProduct.mLeftLayout.setOnClickListener(ProductGridAdapter.this);
		
		holderProduct.mLeftAdd.setTag(R.id.tag_data, leftProduct);
		holderProduct.mLeftAdd.setTag(R.id.tag_data_more, holderProduct);
		// LEFT_ADD rather than ADD, because onClick casts tag_data_more to HolderProduct for the
		// LEFT_/RIGHT_ actions and to HolderProductSingle for ADD/DEL.
		holderProduct.mLeftAdd.setTag(R.id.tag_action, ClickAction.LEFT_ADD);
		holderProduct.mLeftAdd.setOnClickListener(ProductGridAdapter.this);
		holderProduct.mLeftDel.setTag(R.id.tag_data, leftProduct);
		holderProduct.mLeftDel.setTag(R.id.tag_data_more, holderProduct);
		holderProduct.mLeftDel.setTag(R.id.tag_action, ClickAction.LEFT_DEL);
		holderProduct.mLeftDel.setOnClickListener(ProductGridAdapter.this);
		

		displayImageView(rightProduct.getProductImg(),
				holderProduct.mRightImage);
		holderProduct.mRightName.setText(rightProduct.getProductName());
		holderProduct.mRightTitle.setText(rightProduct.getProductTitle());

		holderProduct.mRightTips.setVisibility(View.GONE);
		if (rightProduct.isRecommended() == 2) { // 热卖
			holderProduct.mRightTips
					.setBackgroundResource(R.drawable.corners_hot);
			holderProduct.mRightTips.setText(rightProduct.getTagName());
			holderProduct.mRightTips.setVisibility(View.VISIBLE);
		} else if (!StringUtil.isEmpty(rightProduct.getTagName())) { // 标签
			holderProduct.mRightTips
					.setBackgroundResource(R.drawable.corners_main_style);
			holderProduct.mRightTips.setText(rightProduct.getTagName());
			holderProduct.mRightTips.setVisibility(View.VISIBLE);
		}

		holderProduct.mRightSpec.setText(rightProduct.getSpecification());
		holderProduct.mRightOriPrice.setText(String.format("%s%.2f",
				StringUtil.getRMBSign(), rightProduct.getMarketPrice()));
		
		String rightPrice = String.format("%s%.2f", StringUtil.getRMBSign(),
				rightProduct.getProductPrice());
		holderProduct.mRightPrice.setText(rightPrice);
		holderProduct.mRightBottomPrice.setText(rightPrice);

		// Right-column cart state is decided on its own, so the two products in a row can show
		// different price layouts.
		OrderProductBase rightOrderProduct = mShopCartManager.getProduct(
				rightProduct.getId(), 0);
		if (rightOrderProduct != null && rightOrderProduct.getNumber() > 0) {
			holderProduct.mRightPrice.setVisibility(View.VISIBLE);
			holderProduct.mRightBottomPrice.setVisibility(View.INVISIBLE);
			holderProduct.mRightOriPrice.setVisibility(View.INVISIBLE);
			holderProduct.mRightNumber.setText(""
					+ rightOrderProduct.getNumber());
			holderProduct.mRightDel.setVisibility(View.VISIBLE);
		} else {
			holderProduct.mRightPrice.setVisibility(View.INVISIBLE);
			holderProduct.mRightBottomPrice.setVisibility(View.VISIBLE);
			holderProduct.mRightOriPrice.setVisibility(View.VISIBLE);
			holderProduct.mRightNumber.setText(" ");
			holderProduct.mRightDel.setVisibility(View.GONE);
		}
		
		holderProduct.mRightLayout.setTag(R.id.tag_data, rightProduct);
		holderProduct.mRightLayout.setTag(R.id.tag_data_more, holderProduct.mRightImage);
		holderProduct.mRightLayout.setTag(R.id.tag_action, ClickAction.PRODUCT);
		holderProduct.mRightLayout.setOnClickListener(ProductGridAdapter.this);
		
		holderProduct.mRightDel.setTag(R.id.tag_data, rightProduct);
		holderProduct.mRightDel.setTag(R.id.tag_data_more, holderProduct);
		holderProduct.mRightDel.setTag(R.id.tag_action, ClickAction.RIGHT_DEL);
		holderProduct.mRightDel.setOnClickListener(ProductGridAdapter.this);
		holderProduct.mRightAdd.setTag(R.id.tag_data, rightProduct);
		holderProduct.mRightAdd.setTag(R.id.tag_data_more, holderProduct);
		holderProduct.mRightAdd.setTag(R.id.tag_action, ClickAction.RIGHT_ADD);
		holderProduct.mRightAdd.setOnClickListener(ProductGridAdapter.this);
	}

	@Override
	public void onClick(View v) {
		// Every view that registers this listener also sets tag_action, so the action is always
		// present for clicks coming from this adapter.
		ClickAction action = (ClickAction) v.getTag(R.id.tag_action);
		if (action.equals(ClickAction.PRODUCT)) {
			Product product = (Product) v.getTag(R.id.tag_data);
			Bundle bundle = new Bundle();
			bundle.putString("productSn", product.getProductSn());
			bundle.putInt("productId", product.getId());
			Object dataMore = v.getTag(R.id.tag_data_more);
			// The row layouts always carry their image here, so the branch with the image view and
			// the shareProduct string is the one taken for them. The branch without it covers
			// views that set no extra data.
			if(dataMore != null){
				ImageView icon =(ImageView)dataMore;
				ActivityUtil.startActivity(mContext, ProductDetailActivity.class, bundle, icon, shareProduct);
			}else{
				ActivityUtil.startActivity(mContext, ProductDetailActivity.class, bundle);
			}
			LogUtil.d("go to product detail");
		} else {
			// Every cart action sends a fresh single-unit request: number 1, selected 1, type 0.
			// The manager applies it as one step up or down.
			Product product = (Product) v.getTag(R.id.tag_data);
			OrderProductBase prod = new OrderProductBase();
			prod.setSelected(1);
			prod.setNumber(1);
			prod.setProductId(product.getId());
			prod.setType(0);
			switch (action) {
			case ADD:
				LogUtil.d("go to product plus");
		        // The single row's buttons carry a HolderProductSingle; casting it to
		        // HolderProduct here would fail.
		        HolderProductSingle holderAdd = (HolderProductSingle) v.getTag(R.id.tag_data_more);
				boolean addFalg = ShopCartManager.from(mContext).cartProductPlus(prod);
				// The row is updated and the fly-to-cart animation runs only when cartProductPlus
				// reports success; on failure the row keeps its current state.
				if(addFalg){
					addShopAnimation(holderAdd.mLeftPrice, holderAdd.mLeftBottomPrice, holderAdd.mLeftOriPrice,
							holderAdd.mLeftNumber, holderAdd.mLeftDel, prod);
					startAnimation(holderAdd.mLeftAdd);
				}
				break;
			case DEL:
				LogUtil.d("go to product minus");
				HolderProductSingle holderDel = (HolderProductSingle) v.getTag(R.id.tag_data_more);
				// The return value of the minus call isn't checked; delShopAnimation rereads the
				// cart, so the row shows whatever count the manager now holds.
				ShopCartManager.from(mContext).cartProductMinus(prod);
				delShopAnimation(holderDel.mLeftPrice, holderDel.mLeftBottomPrice, holderDel.mLeftOriPrice, 
						holderDel.mLeftNumber, holderDel.mLeftDel, prod);
				break;
			case LEFT_ADD:
				HolderProduct holderProduct = (HolderProduct) v.getTag(R.id.tag_data_more);
				boolean addLeftFalg = ShopCartManager.from(mContext).cartProductPlus(prod);
				if(addLeftFalg){
					addShopAnimation(holderProduct.mLeftPrice, holderProduct.mLeftBottomPrice, holderProduct.mLeftOriPrice,
							holderProduct.mLeftNumber, holderProduct.mLeftDel, prod);
					startAnimation(holderProduct.mLeftAdd);
				}
				break;
			case LEFT_DEL:
				HolderProduct holderProductDel = (HolderProduct) v.getTag(R.id.tag_data_more);
				ShopCartManager.from(mContext).cartProductMinus(prod);
				delShopAnimation(holderProductDel.mLeftPrice, holderProductDel.mLeftBottomPrice, holderProductDel.mLeftOriPrice, 
						holderProductDel.mLeftNumber, holderProductDel.mLeftDel, prod);
				break;
			case RIGHT_ADD:
				HolderProduct holderProductRight = (HolderProduct) v.getTag(R.id.tag_data_more);
				boolean addRight = ShopCartManager.from(mContext).cartProductPlus(prod);
				if(addRight){
					addShopAnimation(holderProductRight.mRightPrice, holderProductRight.mRightBottomPrice, holderProductRight.mRightOriPrice,
							holderProductRight.mRightNumber, holderProductRight.mRightDel, prod);
					startAnimation(holderProductRight.mRightAdd);
				}
				break;
			case RIGHT_DEL:
				HolderProduct holderProductRightDel = (HolderProduct) v.getTag(R.id.tag_data_more);
				ShopCartManager.from(mContext).cartProductMinus(prod);
				delShopAnimation(holderProductRightDel.mRightPrice, holderProductRightDel.mRightBottomPrice, holderProductRightDel.mRightOriPrice, 
						holderProductRightDel.mRightNumber, holderProductRightDel.mRightDel, prod);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The hosting Activity must implement ToCartAnimation.ToCartListener, otherwise this cast
	 * throws ClassCastException on the first successful add. The animation starts from the tapped
	 * add button.
	 */
	private void startAnimation(View fromView) {
		ToCartAnimation.ToCartListener toCartListener = (ToCartAnimation.ToCartListener)mContext;
		toCartListener.getToCartAnimation().start(fromView);
	}

	/**
	 * Reads the count back from the cart after the plus call instead of trusting the request. A
	 * count of exactly 1 means the product just entered the cart, so the layout switches to the
	 * in-cart state with a 200 ms fade-in of the top price; higher counts only change the number.
	 * If the cart has no entry, nothing changes.
	 */
	private void addShopAnimation(View topPrice, View bottomPrice, View oriPrice, TextView mTextNumber, View delButton,
									OrderProductBase prodBase) {
		final int duration = 200;
		OrderProductBase prod = ShopCartManager
				.from(mContext)
				.getProduct(
						prodBase.getProductId(),
						prodBase.getType());
		if (prod != null) {
			if (prod.getNumber() == 1) {
				AlphaAnimation showAnim = new AlphaAnimation(0.0f, 1.0f);
				showAnim.setDuration(duration);
				topPrice.setVisibility(View.VISIBLE);
				topPrice.startAnimation(showAnim);
				bottomPrice.setVisibility(View.INVISIBLE);
				oriPrice.setVisibility(View.INVISIBLE);
				delButton.setVisibility(View.VISIBLE);
			}
			mTextNumber.setText(""
					+ prod.getNumber());
		}
	}

	/**
	 * Reverse of addShopAnimation. When the cart no longer holds the product (null or count 0), it
	 * restores the not-in-cart layout, fading in the bottom price over 200 ms. Otherwise only the
	 * count text is refreshed, for example 3 drops to 2 with no visibility change.
	 */
	private void delShopAnimation(View topPrice, View bottomPrice, View oriPrice, TextView mTextNumber,
			View delButton, OrderProductBase prodBase) {
		final int duration = 200;
		OrderProductBase prod = ShopCartManager
				.from(mContext)
				.getProduct(
						prodBase.getProductId(),
						prodBase.getType());
		if (prod == null
				|| prod.getNumber() == 0) {
			AlphaAnimation showAnim = new AlphaAnimation(0.0f, 1.0f);
			showAnim.setDuration(duration);
			topPrice.setVisibility(View.INVISIBLE);
			oriPrice.setVisibility(View.VISIBLE);
			delButton.setVisibility(View.GONE);
			bottomPrice.setVisibility(View.VISIBLE);
			bottomPrice.startAnimation(showAnim);
			// A single space instead of an empty string, matching what the bind methods put in the
			// count field for products that aren't in the cart.
			mTextNumber.setText(" ");
		} else {
			mTextNumber.setText("" + prod.getNumber());
		}
	}

}
