/*
 * Cart operations for the UI, layered over ShopCartTableManager, with a cached total quantity. One
 * instance is kept from the first context passed to from(). Adding, updating and removing products
 * end in noticeChanged, which re-reads the total and notifies observers of CHANGED. updateAll
 * writes selection states directly and does neither.
 */
package com.melvirio.mall.common;

import android.content.Context;
import android.net.Uri;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.ShopCartProduct;
import com.melvirio.mall.entity.ShopCartProductBase;
import com.melvirio.mall.util.MyToast;

import java.util.List;

public class ShopCartManager {

	/**
	 * Observers registered on this URI through a ContentResolver are notified after each cart
	 * change made via noticeChanged.
	 */
	public static final Uri CHANGED = Uri.parse("content://com.melvirio.mall/shopcart");

	private static ShopCartManager mShopCartManager = null;

	private Context mContext = null;

	/**
	 * Per-product quantity limit checked by cartProductPlus.
	 */
	public static final int MAX = 99;

	// 购物车产品数量
	private int numberTotal;

	/**
	 * The first context is kept for the life of the instance, and contexts passed later are
	 * ignored.
	 */
	public static ShopCartManager from(Context context) {
		if (mShopCartManager == null) {
			mShopCartManager = new ShopCartManager(context);
		}

		return mShopCartManager;
	}

	public ShopCartManager(Context context) {
		this.mContext = context;
		// 初始化完后就从数据库查询数量
		numberTotal = ShopCartTableManager.getTotal(mContext);
	}

	/**
	 * Refreshed only by the constructor and noticeChanged, so it does not reflect changes made
	 * through updateAll.
	 */
	public int getNumberTotal() {
		return numberTotal;
	}

	/**
	 * 商品加一
	 */
	public boolean cartProductPlus(OrderProductBase product) {
		// A product not yet in the cart skips the limit check. For example, 97 stored plus 3 is
		// 100, which exceeds MAX, so a toast is shown, false is returned and nothing is written,
		// while 97 plus 2 is allowed. Otherwise the result is whatever addProduct returns.
		boolean flag = false;

		OrderProductBase item = getProduct(product.getProductId(), product.getType());

		if (item != null) {
			// The stored number plus the amount being added is checked against MAX. Past the
			// limit a toast is shown instead.
			if (item.getNumber() + product.getNumber() > MAX) {
				MyToast.show(mContext, R.string.shop_cart_max_msg);
				return flag;
			}
		}

		flag = ShopCartTableManager.addProduct(mContext, product);

		noticeChanged();
		return flag;
	}

	/**
	 * 商品减 如果减为0 并且删除
	 */
	public boolean cartProductMinus(OrderProductBase product) {
		// For example, 3 stored minus 1 writes 2, while 3 minus 3 removes the row. Both cases
		// notify observers through updateProduct or remveProduct.
		boolean flag = false;
		// 查询数据
		OrderProductBase item = getProduct(product.getProductId(), product.getType());
		if (item == null) {
			flag = false;
		} else {
			// A difference of zero or less deletes the row; a positive one is written back as the
			// new number. Returns false only when the product is not in the cart.
			if ((item.getNumber() - product.getNumber()) <= 0) {
				// 删除
				remveProduct(item.getProductId(), item.getType());
				flag = true;
			} else {// 更新
				item.setNumber(item.getNumber() - product.getNumber());
				this.updateProduct(item);
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 
	 * @param productId
	 * @param type
	 *            0.非赠品 1.赠品
	 * @return
	 */
	public OrderProductBase getProduct(int productId, int type) {
		// Callers such as cartProductMinus treat a null result as the product not being in the
		// cart.
		return ShopCartTableManager.queryById(mContext, productId, type);
	}

	public void updateProduct(OrderProductBase product) {
		ShopCartTableManager.update(mContext, product);
		noticeChanged();
	}

	public void remveProduct(int productId, int type) {
		ShopCartTableManager.remve(mContext, productId, type);
		noticeChanged();
	}

	public List<ShopCartProductBase> queryCartProduct() {
		return ShopCartTableManager.queryCartProduct(mContext);
	}

	/**
	 * 修改商品选中状态
	 * 
	 * @param orderProduct
	 */
	public void updateAll(List<ShopCartProduct> orderProduct, List<ShopCartProduct> disable) {
		// Items in the first list are marked selected 1 and those in the second 0, always with
		// type 0 and each item's number carried over. Either list may be null.
		if (orderProduct != null) {
			for (ShopCartProduct bean : orderProduct) {
				OrderProductBase ob = new OrderProductBase();
				ob.setSelected(1);
				ob.setProductId(bean.getId());
				ob.setNumber(bean.getNumber());
				ob.setType(0);
				ShopCartTableManager.changeStatus(mContext, ob);
			}
		}

		if (disable != null) {
			for (ShopCartProduct bean : disable) {
				OrderProductBase ob = new OrderProductBase();
				ob.setSelected(0);
				ob.setProductId(bean.getId());
				ob.setNumber(bean.getNumber());
				ob.setType(0);
				ShopCartTableManager.changeStatus(mContext, ob);
			}
		}

	}

	/**
	 * 删除所有数据
	 */
	public void removeAll() {
		ShopCartTableManager.remveAll(mContext);
		noticeChanged();
	}

	/**
	 * 删除选中或者没选中的 1选中 0没被选中
	 */
	public void remveBySelected(int seleced) {
		ShopCartTableManager.remveBySelected(mContext, seleced);
		noticeChanged();
	}

	/**
	 * The total is re-read before notifying, so observers that call getNumberTotal see the new
	 * value.
	 */
	private void noticeChanged() {
		numberTotal = ShopCartTableManager.getTotal(mContext);
		mContext.getContentResolver().notifyChange(CHANGED, null);
	}
}
