/*
 * Shows a store's products by category in two linked lists: category names on the left and a
 * sectioned product list on the right, both built from one CategoryProduct list that the store
 * service returns for the default store. Tapping a category scrolls the product list to that
 * section's header. Dragging the product list highlights the category of the first visible
 * section, or the last category once the list end is visible. Cart changes reported through
 * onShopCartChange redraw the product rows so that quantities stay current.
 */
package com.melvirio.mall.module.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.entity.CategoryProduct;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.view.GroupListView;
import com.melvirio.xquick.XView;

import java.util.List;

public class ProductCategoryFragment extends BaseFragment implements
		ProductCategoryAdapter.OnAddProductListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	@XView (R.id.category_product_group)
	private ListView     mListGroup      = null;
	@XView (R.id.category_product_product)
	private GroupListView mListProduct    = null;
	/**
	 * Both adapters stay null until the first successful data response.
	 */
	private ProductCategoryGroupAdapter mCategoryAdapter = null;
	private ProductCategoryAdapter mProductAdapter  = null;
	private StoreInfo      currentStoreInfo;

	/**
	 * Set true only when a touch drag starts and cleared on idle or a category tap, so scrolls the
	 * code starts itself do not move the category highlight.
	 */
	private boolean        isScroll         = false;

	@Override
	protected int getContentViewID ()
	{
		return R.layout.category_product;
	}

	protected void initView ()
	{
		// loadData reads the store code from this, so the default store must be loaded before any
		// request is made.
		currentStoreInfo = LocalStoreManager.from(mActivity).getDefaultStore();
		super.initView();
	}

	@Override
	protected void bindEvent ()
	{
		registerShopCartObserver();
		mListGroup.setOnItemClickListener (this);
		mListProduct.setOnScrollListener (this);
		super.bindEvent();
	}

	protected void loadData ()
	{
		super.loadData();
		RemoteClient.getInstance().getStoreService()
				.getProductByCategory (currentStoreInfo.getStoreCode(), getToken(), getDeviceId(),
						                       httpCallback);
	}

	protected void httpCallBack (int what, Object obj, Bundle data)
	{
		switch (what)
		{
			// Code 0 carries the category product result; every other code goes to the base
			// fragment's handling.
			case 0:
				@SuppressWarnings("unchecked")
				DataResult<List<CategoryProduct>> result = (DataResult<List<CategoryProduct>>) obj;
				showProduct(result.getData());
				break;
			default:
				super.httpCallBack(what, obj, data);
		}
	}

	private void showProduct (List<CategoryProduct> data)
	{
		// Only a null list shows the empty state; an empty list still builds both adapters and
		// completes loading.
		if(data==null)
		{
			super.loadEmpty();
			return;
		}
		// Both adapters share the same list, so a category position equals its product section
		// index.
		mCategoryAdapter = new ProductCategoryGroupAdapter(mActivity, data);
		mListGroup.setAdapter(mCategoryAdapter);
		mProductAdapter = new ProductCategoryAdapter(mActivity, data,imageLoader);
		mProductAdapter.setOnAddProductListener(this);
		mListProduct.setAdapter (mProductAdapter);
		super.loadComplete();
	}

	@Override
	public void onEnterAnimation (ImageView imageView)
	{

	}

	@Override
	protected void onShopCartChange (int numberTotal)
	{
		if (mProductAdapter != null)
		{
			mProductAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged (AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				isScroll = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isScroll = true;
				break;
		}
	}

	@Override
	public void onScroll (AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount)
	{
		if (isScroll)
		{
			final int index = mProductAdapter.getSectionForPosition(firstVisibleItem);
			if (mProductAdapter != null)
			{
				// When the last visible row is the last row of the list, the last category is
				// selected even if the first visible row belongs to an earlier section, since a
				// short final section may never reach the top.
				if (firstVisibleItem + visibleItemCount != totalItemCount)
				{
					mCategoryAdapter.setSelection(index);
					mListGroup.setSelection (index);
				}
				else
				{
					final int lastIndex = mCategoryAdapter.getCount() - 1;
					mCategoryAdapter.setSelection (lastIndex);
					mListGroup.setSelection(lastIndex);
				}
			}
		}
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position,
			long id)
	{
		isScroll = false;
		int rightSection = 0;
		// Converts a category position to a flat row index: each earlier section adds its items
		// plus one header row. With sections of 3 and 2 items, tapping position 2 gives
		// (3+1)+(2+1)=7, the header of the third section.
		for (int i = 0; i < position; i++)
		{
			rightSection += mProductAdapter.getCountForSection(i) + 1;
		}
		final int index = rightSection;
		mCategoryAdapter.setSelection (position);
		// Posting defers the jump until the queued UI work has run; it then moves to the header
		// and scrolls a further 5 pixels over 100 ms.
		mListProduct.post(new Runnable()
		{
			@Override
			public void run()
			{
				mListProduct.setSelection (index);
				mListProduct.smoothScrollBy(5, 100);
			}
		});
	}
}
