/*
 * Feeds the cart ListView with three row kinds in one position space: in-stock products first,
 * then, only when the out-of-stock list is not empty, one title row followed by the out-of-stock
 * products. getCount, getItemViewType and getView all derive the row kind and list index from
 * mProducts' size, so the three must stay in step. Each row's buttons carry a ClickAction and
 * their product as view tags, and the adapter's single onClick turns these into ShopCartManager
 * calls to add, reduce or remove, asking for confirmation before removing a product or taking away
 * its last unit.
 */
package com.melvirio.mall.module.settlement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.ShopCartProduct;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车商品列表
 */
public class ShopCartAdapter extends BaseAdapter implements View.OnClickListener {

	/** 库存商品 */
	private List<ShopCartProduct> mProducts;

	/** 无货商品 */
	private List<ShopCartProduct> mNotProducts;

	// 子视图状态
	public final int PRODUCT = 0;			// 商品条目
	/**
	 * Values 0 to 2 stay below getViewTypeCount's 3, as ListView requires for view types.
	 */
	public final int NOT_STOCK_TITLE = 1;	// 无货商品的标题
	public final int NOT_STOCK = 2;			// 无货商品

	/**
	 * Stored under tag_action on each row button so onClick knows what to do.
	 */
	public enum ClickAction {
		PLUS, MINUS, DELETE;
	}

	private Activity					mContext;
	LayoutInflater						inflater;
	ShopCartManager						mShopCartManager	= null;

	/**
	 * Confirmation text shared by the delete and last-unit minus dialogs.
	 */
	private String msgDel;	// 删除商品的信息

	public ShopCartAdapter(Activity context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mShopCartManager = ShopCartManager.from(context);

		msgDel = mContext.getString(R.string.shop_cart_del_product_msg);
	}

	// 每一个条目不一样
	@Override
	public int getItemViewType(int position) {
		// 条目类型
		int itemType = PRODUCT;
		// 判断商品还是标题
		if ((mProducts == null || position >= mProducts.size())) {
			// 有无货商品时
			if (mNotProducts != null && mNotProducts.size() > 0) {
				// With 3 in-stock and 2 out-of-stock products, positions 0 to 2 are products,
				// position 3 the title and positions 4 and 5 out-of-stock rows.
				int outPosition = mProducts == null ? 0 : mProducts.size();
				// When there are no out-of-stock products, positions past the in-stock list stay
				// PRODUCT, but getCount never reaches them.
				itemType = position == outPosition ? NOT_STOCK_TITLE : NOT_STOCK;
			}
		}
		return itemType;
	}

	// 多条布局
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getCount() {
		// Counts in-stock rows plus, when out-of-stock products exist, one title row and those
		// products: 3 and 2 give 6.
		int count = 0;

		// 计算有货商品数量
		if (mProducts != null) {
			count += mProducts.size();
		}

		// 计算无货商品数
		if (mNotProducts != null && mNotProducts.size() > 0) {
			count += 1; // 标题
			count += mNotProducts.size(); // 无货的商品
		}

		return count;
	}

	/**
	 * 设置库存商品
	 */
	public void setStockProducts(List<ShopCartProduct> products) {
		// The list is reused and cleared, and addAll copies the given elements, so later changes
		// to the caller's list do not reach the adapter; null gives an empty list.
		if (mProducts == null)
			mProducts = new ArrayList<ShopCartProduct>();
		else
			mProducts.clear();

		if (products != null)
			mProducts.addAll(products);
		notifyDataSetChanged();
	}

	/**
	 * 设置无货的商品
	 */
	public void setNotStockProducts(List<ShopCartProduct> products) {
		if (mNotProducts == null)
			mNotProducts = new ArrayList<ShopCartProduct>();
		else
			mNotProducts.clear();

		if (products != null)
			mNotProducts.addAll(products);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, since rows carry no stable product ids.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderProduct holderProduct = null;
		HolderNotProduct holderNotProduct = null;

		int itemType = getItemViewType(position);
		// A recycled view always has the row's own type, so its tag holds the matching holder; the
		// title row has no holder.
		if (convertView == null) {
			// 根据不同view类型实例化不同的view
			switch (itemType) {
			case PRODUCT:
				holderProduct = new HolderProduct();
				convertView = inflater.inflate(R.layout.shop_cart_item, null);
				holderProduct.mTextName = (TextView) convertView.findViewById(R.id.shop_cart_item_name);
				holderProduct.mTextSpec = (TextView) convertView.findViewById(R.id.shop_cart_item_spec);
				holderProduct.mTextPrice = (TextView) convertView.findViewById(R.id.shop_cart_item_price);
				holderProduct.mImageDel = (ImageView) convertView.findViewById(R.id.shop_cart_item_del);
				holderProduct.mTextNumber = (TextView) convertView.findViewById(R.id.shop_cart_item_number);
				holderProduct.mImageAdd = (ImageView) convertView.findViewById(R.id.shop_cart_item_add);
				holderProduct.mLayoutGift = (LinearLayout) convertView.findViewById(R.id.shop_cart_item_gift_layout);
				holderProduct.mTextGiftName = (TextView) convertView.findViewById(R.id.shop_cart_item_gift_name);
				holderProduct.mTextGiftSpec = (TextView) convertView.findViewById(R.id.shop_cart_item_gift_spec);
				holderProduct.mTextGiftNumber = (TextView) convertView.findViewById(R.id.shop_cart_item_gift_number);
				convertView.setTag(holderProduct);
				break;
			case NOT_STOCK_TITLE:
				convertView = inflater.inflate(R.layout.shop_cart_not_stock_title, null);
				break;
			case NOT_STOCK:
				holderNotProduct = new HolderNotProduct();
				convertView = inflater.inflate(R.layout.shop_cart_not_stock_item, null);
				holderNotProduct.mTextName = (TextView) convertView.findViewById(R.id.shop_cart_not_stock_item_name);
				holderNotProduct.mTextSpec = (TextView) convertView.findViewById(R.id.shop_cart_not_stock_item_spec);
				holderNotProduct.mImageDelete = (ImageView) convertView
						.findViewById(R.id.shop_cart_not_stock_item_delete);
				convertView.setTag(holderNotProduct);
				break;
			}
		} else {
			// 给不同View绑定已有的holder
			switch (itemType) {
			case PRODUCT:
				holderProduct = (HolderProduct) convertView.getTag();
				break;
			case NOT_STOCK:
				holderNotProduct = (HolderNotProduct) convertView.getTag();
				break;
			}
		}

		// 根据不同类型绑定数据源
		switch (itemType) {
		case PRODUCT:
			// In-stock rows come first, so the position is the list index.
			ShopCartProduct product = mProducts.get(position); // 库存商品
			showProduct(holderProduct, product);
			break;
		case NOT_STOCK:
			// Skips the in-stock rows and the title: with 3 in-stock products, position 4 maps to
			// index 0.
			int index = position - (mProducts == null ? 0 : mProducts.size()) - 1;
			product = mNotProducts.get(index);
			showNotStockProduct(holderNotProduct, product); // 无货的商品
			break;
		}

		return convertView;
	}

	/**
	 * @Name 显示无货的商品
	 */
	private void showNotStockProduct(HolderNotProduct holder, ShopCartProduct product) {
		holder.mTextName.setText(product.getName());
		holder.mTextSpec.setText(product.getSpecification());
		// Tags are reset on every bind because a recycled row may have shown another product.
		holder.mImageDelete.setOnClickListener(this);
		holder.mImageDelete.setTag(R.id.tag_action, ClickAction.DELETE);
		holder.mImageDelete.setTag(R.id.tag_data, product);
	}

	/**
	 * @Name 显示有货的商品
	 */
	private void showProduct(HolderProduct holder, ShopCartProduct product) {
		holder.mTextName.setText(product.getName());
		holder.mTextSpec.setText(product.getSpecification());
		holder.mTextPrice.setText(String.format("%s%.2f", StringUtil.getRMBSign(), product.getPrice()));
		// Concatenation with the empty string turns the number into text so setText does not treat
		// it as a resource id.
		holder.mTextNumber.setText("" + product.getNumber());
		holder.mImageAdd.setOnClickListener(this);
		holder.mImageAdd.setTag(R.id.tag_action, ClickAction.PLUS);
		holder.mImageAdd.setTag(R.id.tag_data, product);

		holder.mImageDel.setOnClickListener(this);
		holder.mImageDel.setTag(R.id.tag_action, ClickAction.MINUS);
		holder.mImageDel.setTag(R.id.tag_data, product);

		// The gift layout is hidden otherwise, so a recycled row does not keep an earlier
		// product's gift.
		if (product.getGift() != null) {
			holder.mLayoutGift.setVisibility(View.VISIBLE);
			holder.mTextGiftName.setText(product.getGift().getName());
			holder.mTextGiftSpec.setText(product.getGift().getSpecification());
			holder.mTextGiftNumber.setText("x" + product.getGift().getNumber());
		} else
			holder.mLayoutGift.setVisibility(View.GONE);
	}

	// 无货商品
	class HolderNotProduct {
		public TextView		mTextName;		// 名称
		public TextView		mTextSpec;		// 规格
		public ImageView	mImageDelete;	// 删除
	}

	// 有货商品
	class HolderProduct {
		public TextView		mTextName;			// 商品名称
		public TextView		mTextSpec;			// 商品规格
		public TextView		mTextPrice;			// 商品价格
		public ImageView	mImageDel;			// 商品减少数量
		public TextView		mTextNumber;		// 商品数量
		public ImageView	mImageAdd;			// 商品增加数量
		public LinearLayout	mLayoutGift;		// 赠送品的布局
		public TextView		mTextGiftName;		// 赠送品名称
		public TextView		mTextGiftSpec;		// 赠送品规格
		public TextView		mTextGiftNumber;	// 赠送品数量
	}

	@Override
	public void onClick(final View v) {
		// Both tags were set by showProduct or showNotStockProduct; the title row has no listener.
		final ClickAction action = (ClickAction) v.getTag(R.id.tag_action);
		final ShopCartProduct product = (ShopCartProduct) v.getTag(R.id.tag_data);
		if (action == ClickAction.DELETE) {
			// 删除无货商品
			// 信息弹窗
			MessageDialog dialog = MessageDialog.from(mContext, msgDel, true);
			dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {
				@Override
				public void onDialogResult(MessageDialog.MessageResult result) {
					// Only the RIGHT result removes the product; other results close the dialog
					// without change.
					if (result == MessageDialog.MessageResult.RIGHT) {
						// 购物车产品
						ShopCartManager.from(mContext).remveProduct(product.getId(), 0);
					}
				}
			});
			dialog.show();
		} else if (action == ClickAction.PLUS) {
			// 增加一件商品
			OrderProductBase prod = new OrderProductBase();
			// Each click adds exactly one unit of type 0 for this product id.
			prod.setType(0);
			prod.setNumber(1);
			prod.setProductId(product.getId());
			ShopCartManager.from(mContext).cartProductPlus(prod);
		} else if (action == ClickAction.MINUS) {
			// 减少一件商品
			final OrderProductBase prod = new OrderProductBase();
			prod.setType(0);
			prod.setNumber(1);
			prod.setProductId(product.getId());
			// Taking away the last unit removes the product, so it waits for the dialog's RIGHT
			// result.
			if (product.getNumber() == 1) {
				MessageDialog dialog = MessageDialog.from(mContext, msgDel, true);
				dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {
					@Override
					public void onDialogResult(MessageDialog.MessageResult result) {
						if (result == MessageDialog.MessageResult.RIGHT) {
							ShopCartManager.from(mContext).cartProductMinus(prod);
						}
					}
				});
				dialog.show();
			} else
				ShopCartManager.from(mContext).cartProductMinus(prod);
		}
	}
}
