/*
 * Callbacks for a store change or error, opening or closing a drawer by position, and passing on a
 * product image view.
 */
package com.melvirio.mall.module.home;

import android.widget.ImageView;

import com.melvirio.mall.entity.StoreInfo;

public interface IMainChangeListener {
	public void onStoreChanged(StoreInfo store);

	public void onStoreError(String msg);

	public void openDrawer(int position);

	public void closeDrawer(int position);

	public void productImageView(ImageView imageView);
}
