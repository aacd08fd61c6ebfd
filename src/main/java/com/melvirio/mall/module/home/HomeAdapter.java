/*
 * Shows a product list two per row and lets each product be added to or removed from the shopping
 * cart. setProducts copies the list, and getCount folds it into rows, with a one-product row last
 * when the count is odd. getView builds or reuses a row holder and fills each slot through
 * showProduct. Each image, add button and remove button carries its product and a ClickAction in
 * view tags, so the single onClick reads those tags and routes to addProduct or delProduct. Cart
 * quantities are read from the shop cart manager each time a row is bound, and a successful add
 * hands the product image to the listener for an animation.
 */
package com.melvirio.mall.module.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.OrderProduct;
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.Product;
import com.melvirio.mall.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter instance is the click listener for every image and button it binds, across all rows.
 */
public class HomeAdapter extends BaseAdapter implements View.OnClickListener {

	// @formatter:off
	public enum ClickAction {
		/**
		 * Tap on a product image; handled like ADD, but the animation starts from the tapped image
		 * itself.
		 */
		PRODUCT,
		ADD,
		/**
		 * Removes one unit from the cart and never triggers the animation.
		 */
		DEL
	}
	// @formatter:on

	public interface OnHomeAdapterListener {
		/**
		 * Called only after the cart accepted an add, with the added product's image as the start
		 * view.
		 */
		void onEnterAnimation(ImageView target);

	}

	/**
	 * Stays null until set; adds still reach the cart without it, but no animation runs.
	 */
	private OnHomeAdapterListener mOnHomeAdapterListener = null;
	/**
	 * Row view types; BaseAdapter requires them to lie between 0 and getViewTypeCount() - 1.
	 */
	public final int PRODUCT = 0, PRODUCT_SINGLE = 1;

	/**
	 * Adapter-owned copy, refilled in place by setProducts; null until the first call, which
	 * getCount treats as empty.
	 */
	private List<Product> mProducts = null;
	private ShopCartManager mShopCartMgr = null;

	private ImageLoader mImageLoader = null;
	private Activity mContext;

	LayoutInflater inflater;

	public HomeAdapter(Activity context, ImageLoader imageLoader) {
		mContext = context;
		mImageLoader = imageLoader;
		inflater = LayoutInflater.from(mContext);

		// Read at bind time to show how many of each product are already in the cart.
		mShopCartMgr = ShopCartManager.from(mContext);
	}

	public void setOnHomeAdapterListener(OnHomeAdapterListener listener) {
		mOnHomeAdapterListener = listener;
	}

	public List<Product> getProducts() {
		return mProducts;
	}

	/**
	 * products must not be null, since addAll would throw; the caller's later changes to its list
	 * do not reach the rows until setProducts is called again.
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

	@Override
	public int getItemViewType(int position) {
		// Only the last row of an odd-sized list is single: with 5 products there are 3 rows, and
		// position 2 gives 2 + 1 == 3, so it is PRODUCT_SINGLE.
		return (mProducts.size() % 2 != 0 && (position + 1 == getCount())) ? PRODUCT_SINGLE
				: PRODUCT;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		if (mProducts == null || mProducts.size() == 0)
			return 0;

		// Rows are half the product count rounded up: 4 products give 2 rows, 5 give 3.
		return mProducts.size() % 2 == 0 ? mProducts.size() / 2 : mProducts
				.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return mProducts != null ? mProducts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderProductSingle holderProductSingle = null;
		HolderProduct holderProduct = null;
		// The type picks both the layout to inflate and the holder class read back from the tag;
		// the list view recycles views per type, so a reused view matches its holder.
		int type = getItemViewType(position);

		if (convertView == null) {

			switch (type) {
			case PRODUCT:
				holderProduct = new HolderProduct();
				convertView = inflater.inflate(R.layout.home_product_item, null);

				holderProduct.mLeftImage = (ImageView) convertView
						.findViewById(R.id.home_product_item_left_image);
				holderProduct.mLeftName = (TextView) convertView
						.findViewById(R.id.home_product_item_left_name);
				holderProduct.mLeftTitle = (TextView) convertView
						.findViewById(R.id.home_product_item_left_title);
				holderProduct.mLeftPrice = (TextView) convertView
						.findViewById(R.id.home_product_item_left_price);
				holderProduct.mLeftSpec = (TextView) convertView
						.findViewById(R.id.home_product_item_left_spec);
				holderProduct.mLeftDel = (ImageView) convertView
						.findViewById(R.id.home_product_item_left_del);
				holderProduct.mLeftNumber = (TextView) convertView
						.findViewById(R.id.home_product_item_left_number);
				holderProduct.mLeftAdd = (ImageView) convertView
						.findViewById(R.id.home_product_item_left_add);

				holderProduct.mRightImage = (ImageView) convertView
						.findViewById(R.id.home_product_item_right_image);
				holderProduct.mRightName = (TextView) convertView
						.findViewById(R.id.home_product_item_right_name);
				holderProduct.mRightTitle = (TextView) convertView
						.findViewById(R.id.home_product_item_right_title);
				holderProduct.mRightPrice = (TextView) convertView
						.findViewById(R.id.home_product_item_right_price);
				holderProduct.mRightSpec = (TextView) convertView
						.findViewById(R.id.home_product_item_right_spec);

				holderProduct.mRightDel = (ImageView) convertView
						.findViewById(R.id.home_product_item_right_del);
				holderProduct.mRightNumber = (TextView) convertView
						.findViewById(R.id.home_product_item_right_number);
				holderProduct.mRightAdd = (ImageView) convertView
						.findViewById(R.id.home_product_item_right_add);

				// Keeping the holder in the tag lets a reused view skip the findViewById lookups.
				convertView.setTag(holderProduct);
				break;

			case PRODUCT_SINGLE:
				holderProductSingle = new HolderProductSingle();
				convertView = inflater.inflate(
						R.layout.home_product_item_single, null);

				holderProductSingle.mLeftImage = (ImageView) convertView
						.findViewById(R.id.home_product_item_single_image);
				holderProductSingle.mLeftName = (TextView) convertView
						.findViewById(R.id.home_product_item_single_name);
				holderProductSingle.mLeftTitle = (TextView) convertView
						.findViewById(R.id.home_product_item_single_title);
				holderProductSingle.mLeftPrice = (TextView) convertView
						.findViewById(R.id.home_product_item_single_price);
				holderProductSingle.mLeftSpec = (TextView) convertView
						.findViewById(R.id.home_product_item_single_spec);
				holderProductSingle.mLeftDel = (ImageView) convertView
						.findViewById(R.id.home_product_item_single_del);
				holderProductSingle.mLeftNumber = (TextView) convertView
						.findViewById(R.id.home_product_item_single_number);
				holderProductSingle.mLeftAdd = (ImageView) convertView
						.findViewById(R.id.home_product_item_single_add);

				convertView.setTag(holderProductSingle);
				break;
			}
		} else {
			switch (type) {
			case PRODUCT:
				holderProduct = (HolderProduct) convertView.getTag();
				break;
			case PRODUCT_SINGLE:
				holderProductSingle = (HolderProductSingle) convertView
						.getTag();
				break;
			}
		}

		switch (type) {
		case PRODUCT:

			// Row n shows products 2n and 2n + 1, so row 1 shows indices 2 and 3.
			Product leftProduct = mProducts.get(position * 2);
			Product rightProduct = mProducts.get(position * 2 + 1);
			showProduct(holderProduct, leftProduct, rightProduct);

			break;

		case PRODUCT_SINGLE:

			// The single row holds the last product: with 5 products, row 2 shows index 4.
			Product product = mProducts.get(position * 2);
			showProduct(holderProductSingle, product);
			break;
		}

		return convertView;
	}

	/**
	 * Binds one product into the single layout, using the same steps as the left half of the
	 * two-product overload.
	 */
	private void showProduct(HolderProductSingle holderProduct, Product product) {
		holderProduct.mLeftName.setText(product.getProductName());
		holderProduct.mLeftTitle.setText(product.getProductTitle());
		holderProduct.mLeftSpec.setText(product.getSpecification());
		holderProduct.mLeftPrice.setText(String.format("%s%.2f",
				StringUtil.getRMBSign(), product.getProductPrice()));

		displayImageView(product.getProductImg(), holderProduct.mLeftImage);
		// The product and its action ride on the view so onClick needs no position lookup.
		holderProduct.mLeftImage.setTag(R.id.tag_data, product);
		holderProduct.mLeftImage.setTag(R.id.tag_action, ClickAction.PRODUCT);
		holderProduct.mLeftImage.setOnClickListener(this);

		holderProduct.mLeftAdd.setTag(R.id.tag_data, product);
		// The add button keeps the product image so the animation can start from it.
		holderProduct.mLeftAdd.setTag(R.id.tag_data_more,
				holderProduct.mLeftImage);
		holderProduct.mLeftAdd.setTag(R.id.tag_action, ClickAction.ADD);
		holderProduct.mLeftAdd.setOnClickListener(this);

		holderProduct.mLeftDel.setTag(R.id.tag_data, product);
		holderProduct.mLeftDel.setTag(R.id.tag_action, ClickAction.DEL);
		holderProduct.mLeftDel.setOnClickListener(this);

		// Looks up the cart line with type 0, the same type addProduct uses; the remove button and
		// count show only when the cart holds at least one, and are hidden and cleared otherwise
		// so a reused row keeps no stale count.
		OrderProductBase leftOrderProd = mShopCartMgr.getProduct(product.getId(), 0);
		if (leftOrderProd != null && leftOrderProd.getNumber() > 0) {
			holderProduct.mLeftDel.setVisibility(View.VISIBLE);
			holderProduct.mLeftNumber.setVisibility(View.VISIBLE);
			holderProduct.mLeftNumber.setText(""+leftOrderProd.getNumber());
		} else {
			holderProduct.mLeftDel.setVisibility(View.GONE);
			holderProduct.mLeftNumber.setVisibility(View.GONE);
			holderProduct.mLeftNumber.setText("");
		}

	}

	private void displayImageView(String url, ImageView imageView) {
		// The placeholder goes in first, so a reused view never shows the previous product's image
		// while loading, and it stays when the URL is empty.
		imageView.setImageResource(R.drawable.default_product);
		if (!StringUtil.isEmpty(url)) {
			mImageLoader.displayImage(url, imageView,
					MallApplication.getApplication(mContext).options);
		}
	}

	/**
	 * 显示两个商品
	 * 
	 * @param holderProduct
	 * @param leftProduct
	 * @param rightProduct
	 */
	private void showProduct(HolderProduct holderProduct,
			Product leftProduct, Product rightProduct) {
		holderProduct.mLeftName.setText(leftProduct.getProductName());
		holderProduct.mLeftTitle.setText(leftProduct.getProductTitle());
		holderProduct.mLeftSpec.setText(leftProduct.getSpecification());
		holderProduct.mLeftPrice.setText(String.format("%s%.2f",
				StringUtil.getRMBSign(), leftProduct.getProductPrice()));

		displayImageView(leftProduct.getProductImg(), holderProduct.mLeftImage);
		holderProduct.mLeftImage.setTag(R.id.tag_data, leftProduct);
		holderProduct.mLeftImage.setTag(R.id.tag_action, ClickAction.PRODUCT);
		holderProduct.mLeftImage.setOnClickListener(this);

		holderProduct.mLeftAdd.setTag(R.id.tag_data, leftProduct);
		holderProduct.mLeftAdd.setTag(R.id.tag_data_more,
				holderProduct.mLeftImage);
		holderProduct.mLeftAdd.setTag(R.id.tag_action, ClickAction.ADD);
		holderProduct.mLeftAdd.setOnClickListener(this);

		holderProduct.mLeftDel.setTag(R.id.tag_data, leftProduct);
		holderProduct.mLeftDel.setTag(R.id.tag_action, ClickAction.DEL);
		holderProduct.mLeftDel.setOnClickListener(this);

		OrderProductBase leftOrderProd = mShopCartMgr.getProduct(
				leftProduct.getId(), 0);
		if (leftOrderProd != null && leftOrderProd.getNumber() > 0) {
			holderProduct.mLeftDel.setVisibility(View.VISIBLE);
			holderProduct.mLeftNumber.setVisibility(View.VISIBLE);
			holderProduct.mLeftNumber.setText(""+leftOrderProd.getNumber());
		} else {
			holderProduct.mLeftDel.setVisibility(View.GONE);
			holderProduct.mLeftNumber.setVisibility(View.GONE);
			holderProduct.mLeftNumber.setText("");
		}

		// The right slot repeats the left-slot binding on the right-side views.
		holderProduct.mRightName.setText(rightProduct.getProductName());
		holderProduct.mRightTitle.setText(rightProduct.getProductTitle());
		holderProduct.mRightSpec.setText(rightProduct.getSpecification());
		holderProduct.mRightPrice.setText(String.format("%s%.2f",
				StringUtil.getRMBSign(), rightProduct.getProductPrice()));

		displayImageView(rightProduct.getProductImg(),
				holderProduct.mRightImage);
		holderProduct.mRightImage.setTag(R.id.tag_data, rightProduct);
		holderProduct.mRightImage.setTag(R.id.tag_action, ClickAction.PRODUCT);
		holderProduct.mRightImage.setOnClickListener(this);

		holderProduct.mRightDel.setTag(R.id.tag_data, rightProduct);
		holderProduct.mRightDel.setTag(R.id.tag_action, ClickAction.DEL);
		holderProduct.mRightDel.setOnClickListener(this);

		holderProduct.mRightAdd.setTag(R.id.tag_data, rightProduct);
		holderProduct.mRightAdd.setTag(R.id.tag_data_more,
				holderProduct.mRightImage);
		holderProduct.mRightAdd.setTag(R.id.tag_action, ClickAction.ADD);
		holderProduct.mRightAdd.setOnClickListener(this);

		OrderProductBase rightOrderProd = mShopCartMgr.getProduct(
				rightProduct.getId(), 0);
		if (rightOrderProd != null && rightOrderProd.getNumber() > 0) {
			holderProduct.mRightDel.setVisibility(View.VISIBLE);
			holderProduct.mRightNumber.setVisibility(View.VISIBLE);
			holderProduct.mRightNumber.setText(""+rightOrderProd.getNumber());
		} else {
			holderProduct.mRightDel.setVisibility(View.GONE);
			holderProduct.mRightNumber.setVisibility(View.GONE);
			holderProduct.mRightNumber.setText("");
		}

	}

	@Override
	public void onClick(View view) {
		// Dispatch relies on the tags set in showProduct: ADD animates from the image stored under
		// tag_data_more, PRODUCT from the tapped image, and DEL passes no target.
		ClickAction action = (ClickAction) view.getTag(R.id.tag_action);
		Product product = (Product) view.getTag(R.id.tag_data);
		ImageView target = null;
		switch (action) {
		case ADD:
			target = (ImageView) view.getTag(R.id.tag_data_more);
			addProduct(product, target);
			break;
		case PRODUCT:
			target = (ImageView) view;
			addProduct(product, target);
			break;
		case DEL:
			delProduct(product);
			break;
		}
	}

	/**
	 * 購物車減少商品数量
	 * 
	 * @param product
	 */
	private void delProduct(Product product) {
		// Builds a one-unit cart line of type 0 from the product and asks the cart to subtract it.
		OrderProduct prod = new OrderProduct();
		prod.setProductId(product.getId());
		prod.setNumber(1);
		prod.setType(0);
		prod.setProductName(product.getProductName());
		prod.setPrice(product.getProductPrice());
		ShopCartManager.from(mContext)
				.cartProductMinus(prod);
	}

	/**
	 * 購物車增加商品数量
	 * 
	 * @param product
	 * @param target
	 */
	private void addProduct(Product product, ImageView target) {
		OrderProduct prod = new OrderProduct();
		prod.setProductId(product.getId());
		prod.setNumber(1);
		prod.setType(0);
		prod.setProductName(product.getProductName());
		prod.setPrice(product.getProductPrice());
		// The animation runs only when the cart reports that the add succeeded, a listener is set
		// and a target image exists.
		boolean flag = ShopCartManager.from(mContext)
				.cartProductPlus(prod);
		if (flag && mOnHomeAdapterListener!=null) {
			if(target!=null)
				mOnHomeAdapterListener.onEnterAnimation(target);
		}
	}

	/**
	 * Caches the views of the one-product layout.
	 */
	class HolderProductSingle {
		public ImageView mLeftImage, mLeftAdd, mLeftDel;
		public TextView mLeftName, mLeftTitle, mLeftPrice, mLeftSpec,
				mLeftNumber;
	}

	/**
	 * Caches the views of both slots of the two-product layout.
	 */
	class HolderProduct {
		public ImageView mLeftImage, mLeftAdd, mLeftDel, mRightImage, mRightAdd,
				mRightDel;
		public TextView mLeftName, mLeftTitle, mLeftPrice, mLeftSpec, mLeftNumber,
				mRightName, mRightTitle, mRightPrice, mRightSpec,
				mRightNumber;
	}
}
