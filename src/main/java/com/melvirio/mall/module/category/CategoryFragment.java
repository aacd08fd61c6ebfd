/*
 * Shows a store's products by category in two linked lists: a category list and a sectioned
 * product list with one header row per category. The request goes out for the default store, and
 * the reply feeds both adapters from the same list. Tapping a category scrolls the product list to
 * that section, and dragging the product list moves the category highlight; isScroll keeps the two
 * directions from driving each other. Cart changes redraw the product rows so their quantity
 * badges match the cart.
 */
package com.melvirio.mall.module.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.entity.CategoryProduct;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.view.GroupListView;
import com.melvirio.xquick.XView;

import java.util.List;

public class CategoryFragment extends BaseFragment implements OnScrollListener, OnItemClickListener {

    @XView(R.id.category_product_group) private ListView           mListGroup;
    @XView(R.id.category_product_product) private GroupListView    mListProduct;

    private ProductCategoryGroupAdapter                            mCategoryAdapter;
    private ProductCategoryAdapter                                 mProductAdapter;
    private LocalStoreManager 			                           mStoreManager;
    
    /**
     * True from the start of a finger drag until the list is idle; fling states fall to the
     * default branch and leave it unchanged, so a fling after a drag still moves the highlight,
     * while scrolling started by code does not.
     */
    private boolean                                                isScroll = false;

    @Override
    protected int getContentViewID() {
        return R.layout.category_product;
    }

    @Override
    protected void initView() {
    	mStoreManager = LocalStoreManager.from(getActivity());
        // Registers for cart changes so onShopCartChange can redraw the product rows.
        registerShopCartObserver();
        super.initView();
    }

    @Override
    protected void bindEvent() {
        mListGroup.setOnItemClickListener(this);
        mListProduct.setOnScrollListener(this);
        setListViewImageLoaderScrollListener(mListProduct, this);
        super.bindEvent();
    }

    @Override
    protected void loadData() {
        super.loadData();
        if(mStoreManager.getDefaultStore()!=null){
        	 String storeCode = mStoreManager.getDefaultStore().getStoreCode();
             RemoteClient.getInstance().getStoreService().getProductByCategory(storeCode, getToken(), getDeviceId(), httpCallback);
        }
       
    }

    @Override
    protected void httpCallBack(int what, Object obj, Bundle data) {
        switch (what) {
            // Request 0 is the product-by-category call, whose payload is a list of categories
            // that each hold their products.
            case 0:
                @SuppressWarnings("unchecked")
                DataResult<List<CategoryProduct>> result = (DataResult<List<CategoryProduct>>) obj;
                showProduct(result.getData());
                break;
            default:
                super.httpCallBack(what, obj, data);
                break;
        }
    }

    private void showProduct(List<CategoryProduct> data) {
        mCategoryAdapter = new ProductCategoryGroupAdapter(mActivity, data);
        mListGroup.setAdapter(mCategoryAdapter);
        
        // Both adapters share one list, so category n on the left matches section n on the right.
        mProductAdapter = new ProductCategoryAdapter(mActivity, data, imageLoader);
        mListProduct.setAdapter(mProductAdapter);
        
		mListProduct.setSelection(0);
		mListProduct.smoothScrollBy(5, 100);
		
        super.loadComplete();
    }

    @Override
    protected void onShopCartChange(int numberTotal) {
        if (mProductAdapter != null) {
            mProductAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			isScroll = false;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isScroll = true;
			break;
		default:
			break;
		}
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(isScroll){
        	if(mProductAdapter != null){
        		// Maps the top visible flat row to its section and highlights that category on the
        		// left.
        		int index = mProductAdapter.getSectionForPosition(firstVisibleItem);
            	//列表尾部需要单独处理
            	if(firstVisibleItem + visibleItemCount != totalItemCount){
            		mCategoryAdapter.setSelection(index);
            		mListGroup.setSelection(index);
            	}else{
            		// Once the last row is visible, the last category is chosen even if an earlier
            		// section is at the top; for example, 20 rows in total, with the first visible
            		// at 15 and 5 visible, gives 15 + 5 = 20, which selects the final category.
            		index = mCategoryAdapter.getCount() - 1;
            		mCategoryAdapter.setSelection(index);
            		mListGroup.setSelection(index);
            	}
        	}
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Cleared so the scroll done below is not treated as a drag that moves the highlight back.
        isScroll = false;
        
        // Flat row of the tapped section's header: each earlier section adds its products plus one
        // header row, so with sections of 3 and 2 products, tapping position 2 gives
        // (3+1)+(2+1)=7.
        int rightSection = 0;
        for (int i = 0; i < position; i++) {
        	rightSection += (mProductAdapter.getCountForSection(i) + 1);
		}
        final int index = rightSection; 
        mCategoryAdapter.setSelection(position);
        
        mListProduct.post(new Runnable() {
            @Override
            public void run() {
            	mListProduct.setSelection(index);
            	mListProduct.smoothScrollBy(5, 100);
            }
        });
    }
}
