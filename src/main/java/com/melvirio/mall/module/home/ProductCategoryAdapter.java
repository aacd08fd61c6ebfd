/*
 * Supplies the rows of a sectioned product list. Each CategoryProduct is one section: its header
 * shows the category name, and its items show a product's image, name, specification, price and
 * the quantity now in the shopping cart. The add and delete buttons of a row carry the product and
 * an action in view tags, and onClick reads them back to send a one-unit OrderProduct to the
 * ShopCartManager plus or minus call. After a successful add, the registered listener receives the
 * row's icon view. Cart quantities are read only while a row is bound, so rows show cart changes
 * only when the list is redrawn.
 */
package com.melvirio.mall.module.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.CategoryProduct;
import com.melvirio.mall.entity.OrderProduct;
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.Product;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.GroupBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One listener instance serves every add and delete button; the tags set while binding, not the
 * listener, tell rows and actions apart.
 */
@SuppressLint("InflateParams") public class ProductCategoryAdapter extends GroupBaseAdapter implements View.OnClickListener
{
	/**
	 * Called only after cartProductPlus returns true, and it receives the product's icon view
	 * rather than the add button.
	 */
	public interface OnAddProductListener
	{
		public void onEnterAnimation (ImageView imageView);
	}

	private Activity                 mContext            = null;
	private OnAddProductListener     mOnAddProductListener = null;
	/**
	 * Section index i here is the same list entry as position i in the category list built from
	 * this data.
	 */
	private List<CategoryProduct>    mProducts           = null;
	private ImageLoader              mImageLoader        = null;
	private ShopCartManager          mShopCartMgr        = null;

	public ProductCategoryAdapter (Activity context, List<CategoryProduct> products, ImageLoader imageLoader)
	{
		mContext = context;
		mProducts = products;
		mImageLoader = imageLoader;
		mShopCartMgr = ShopCartManager.from(mContext);
	}

	public void setOnAddProductListener (OnAddProductListener listener)
	{
		mOnAddProductListener = listener;
	}

	@Override
	public Object getItem (int section, int position)
	{
		// A null list gives null; otherwise the section is looked up first, then the position
		// within that section's products.
		return (mProducts == null) ? null : mProducts.get(section)
				.getProducts().get(position);
	}

	@Override
	public long getItemId (int section, int position)
	{
		// The id is the position inside the section, so items in different sections share ids.
		return position;
	}

	@Override
	public int getSectionCount ()
	{
		return (mProducts == null) ? 0 : mProducts.size();
	}

	@Override
	public int getCountForSection (int section)
	{
		return (mProducts == null) ? 0 : mProducts.get(section).getProducts()
				.size();
	}

	@Override
	public View getItemView (int section, int position, View convertView,
			ViewGroup parent)
	{
		LinearLayout linearLayout;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) parent
					.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent leaves the root layout parameters of the item layout
			// unapplied; the class-level lint suppression covers this.
			linearLayout = (LinearLayout) inflater.inflate(R.layout.category_product_item, null);
		}
		else
		{
			linearLayout = (LinearLayout) convertView;
		}
		View mLine = linearLayout.findViewById(R.id.category_product_item_line);
		// Position counts within the section, so the divider is hidden on the first item of every
		// section, directly under its header.
		if (position == 0)
		{
			mLine.setVisibility(View.INVISIBLE);
		}
		else
		{
			mLine.setVisibility(View.VISIBLE);
		}
		Product product = mProducts.get(section).getProducts().get(position);
		ImageView mImageIcon = (ImageView) linearLayout
				.findViewById(R.id.category_product_item_icon);
		TextView mTextTitle = (TextView) linearLayout
				.findViewById(R.id.category_product_item_title);
		TextView mTextSpec = (TextView) linearLayout
				.findViewById(R.id.category_product_item_spec);
		TextView mTextPrice = (TextView) linearLayout
				.findViewById(R.id.category_product_item_price);
		ImageView mImageDelete = (ImageView) linearLayout.findViewById(R.id.category_product_item_delete);
		TextView mTextNumber = (TextView) linearLayout.findViewById(R.id.category_product_item_number);
		ImageView mImageAdd = (ImageView) linearLayout.findViewById(R.id.category_product_item_add);

		displayImageView(product.getProductImg(), mImageIcon);

		mTextTitle.setText(product.getProductName());
		mTextSpec.setText(product.getSpecification());
		// Currency sign followed by the price to two decimals, for example 12.5 becomes the sign
		// plus "12.50".
		mTextPrice.setText(String.format("%s%.2f",
				StringUtil.getRMBSign(), product.getProductPrice()));
		
		// Type 0 matches the type set on the OrderProduct in addProduct and delProduct, so the
		// lookup finds entries created from this list.
		OrderProductBase orderProd = mShopCartMgr.getProduct(product.getId(),0);
		// A missing entry or a zero count hides the delete button and the number; INVISIBLE keeps
		// their space, so the row layout does not shift.
		if (orderProd != null && orderProd.getNumber() > 0)
		{
			mImageDelete.setVisibility(View.VISIBLE);
			mTextNumber.setVisibility(View.VISIBLE);
			mTextNumber.setText(orderProd.getNumber()+"");
		}
		else
		{
			mImageDelete.setVisibility(View.INVISIBLE);
			mTextNumber.setVisibility(View.INVISIBLE);
			// Recycled rows may still hold the previous product's count, so the text is cleared as
			// well as hidden.
			mTextNumber.setText("");
		}

		// Tags are set on every bind because recycled views would otherwise act on the product
		// they showed before.
		mImageAdd.setTag(R.id.tag_data, product);
		// The icon is carried so that a successful add can pass it to the animation listener.
		mImageAdd.setTag(R.id.tag_data_more, mImageIcon);
		mImageAdd.setTag(R.id.tag_action, HomeAdapter.ClickAction.ADD);
		mImageAdd.setOnClickListener(this);
		
		// The delete button gets no icon tag; onClick reads that tag only for ADD.
		mImageDelete.setTag(R.id.tag_data, product);
		mImageDelete.setTag(R.id.tag_action, HomeAdapter.ClickAction.DEL);
		mImageDelete.setOnClickListener(this);
		return linearLayout;
	}

	@Override
	public View getSectionHeaderView (int section, View convertView,
			ViewGroup parent)
	{
		LinearLayout linearLayout;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			linearLayout = (LinearLayout) inflater.inflate(
					R.layout.category_product_header_item, null);
		}
		else
		{
			linearLayout = (LinearLayout) convertView;
		}
		// The header is made non-clickable so taps on it do nothing.
		linearLayout.setClickable(false);
		TextView mHeaderView = (TextView) linearLayout
				.findViewById(R.id.category_product_header_item_text);
		mHeaderView.setText(mProducts.get(section).getName());
		return linearLayout;
	}
	private void displayImageView(String url, ImageView imageView)
	{
		// The placeholder is set first so a recycled view never shows the previous product's image
		// while the new one loads, or when the URL is empty.
		imageView.setImageResource(R.drawable.default_product);
		if (!StringUtil.isEmpty(url))
		{
			mImageLoader.displayImage(url, imageView, MallApplication
					.getApplication(mContext).options);
		}
	}

	@Override
	public void onClick (View v)
	{
		// Every view that gets this listener in getItemView has tag_action set.
		HomeAdapter.ClickAction action = (HomeAdapter.ClickAction) v.getTag(R.id.tag_action);
		Product  product = (Product) v.getTag(R.id.tag_data);
		switch (action)
		{
			case ADD:
				ImageView imageView = (ImageView) v.getTag(R.id.tag_data_more);
				addProduct(product,imageView);
				break;
			case DEL:
			    delProduct(product);
			    break;
			default:
				break;
		}
	}
	// 减少商品
	private void delProduct(Product product)
	{
		// Delete always removes one unit of the product, using the same product id and type 0 that
		// the cart lookup in getItemView uses.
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
	 * Only a true result from cartProductPlus triggers the listener; a null icon view skips it
	 * too.
	 */
	private void addProduct (Product product, ImageView imageView)
	{
		OrderProduct prod = new OrderProduct();
		prod.setProductId(product.getId());
		prod.setNumber(1);
		prod.setType(0);
		prod.setProductName(product.getProductName());
		prod.setPrice(product.getProductPrice());
		boolean flag = ShopCartManager.from(mContext)
				.cartProductPlus(prod);
		if (flag && mOnAddProductListener != null && imageView != null)
		{
			mOnAddProductListener.onEnterAnimation(imageView);
		}
	}
}
