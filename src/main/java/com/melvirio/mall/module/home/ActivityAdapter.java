/*
 * Backs a list of promotional activity rows, each showing an image one third of the screen width
 * tall, plus and minus buttons, and the quantity already in the shopping cart. setProducts copies
 * items into the adapter's own list and refreshes it. getView binds each row and tags the image
 * and both buttons with the item and a ClickAction, so the single onClick handler can route taps.
 * Add and minus taps build a one-unit OrderProduct keyed by product id and activity id and pass it
 * to ShopCartManager. They then call notifyDataSetChanged, so getView reads the cart quantity
 * again.
 */
package com.melvirio.mall.module.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.ActivityInfo;
import com.melvirio.mall.entity.OrderProduct;
import com.melvirio.mall.util.DisplayUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends BaseAdapter implements OnClickListener {
	
	/**
	 * 用于列表的数据
	 */
	private List<ActivityInfo> mProducts = null;
	/**
	 * Activity对象
	 */
	private Activity mContext;
	/**
	 * 购物车管理对象
	 */
	private ShopCartManager mShopCartMgr = null;
	/**
	 * 异步图片加载对象
	 */
	private ImageLoader mImageLoader = null;
	/**
	 * listview提供的布局加载
	 */
	LayoutInflater inflater;
	/**
	 * 图片尺寸
	 */
	private int height = 300;
	
	public ActivityAdapter(Activity context, ImageLoader imageLoader) {
		mContext = context;
		mImageLoader = imageLoader;
		// 初始化
		inflater = LayoutInflater.from(mContext);
		mShopCartMgr = ShopCartManager.from(mContext);
		// Replaces the 300 default; on a display 1080 pixels wide, every row image becomes 1080 /
		// 3 = 360 pixels tall.
		height = DisplayUtil.getDisplayWidth(mContext) / 3;
	}
	
	public List<ActivityInfo> getProducts() {
		return mProducts;
	}
    
	/**
	 * mProducts is created once and then reused, and items are copied into it, so the caller's
	 * list is not held; passing null leaves the adapter empty and getCount returns 0.
	 */
	public void setProducts(List<ActivityInfo> products) {
		if (mProducts == null) {
			mProducts = new ArrayList<ActivityInfo>();
		} else {
			mProducts.clear();
		}
		if (products != null) {
			mProducts.addAll(products);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 数组长度
	 */
	public int getCount() {
		return mProducts == null ? 0 : mProducts.size();
	}
	
	/**
	 * 获得数据项
	 */
	public Object getItem(int position) {
		return mProducts != null ? mProducts.get(position) : null;
	}
	
	/**
	 * 获得数据项ID
	 */
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift whenever setProducts changes the list.
		return position;
	}
	
    /**
     * Cached in the row's tag so that recycled rows skip the findViewById lookups.
     */
    class HolderProduct {
    	 /**
    	  * 图片项
    	  */
    	 public ImageView mImage;
    	 /**
    	  * 减号
    	  */
    	 public ImageView mDel;
    	 /**
    	  * 增加
    	  */
    	 public ImageView mAdd;
    	 /**
    	  * 数量
    	  */
    	 public TextView mNumber;
    }
    
    @SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
        HolderProduct holderProduct = null;
        // Only a fresh row is inflated and has its views looked up; a recycled convertView already
        // carries the HolderProduct that the next line reads in both cases.
        if (convertView == null) {
        	holderProduct = new HolderProduct() ;
        	// 获得具体的view
        	convertView = inflater.inflate(R.layout.home_activity_item, null);
        	holderProduct.mImage  = (ImageView) convertView.findViewById(R.id.home_activity_item_image);
        	holderProduct.mDel    = (ImageView) convertView.findViewById(R.id.home_activity_item_del);
        	holderProduct.mNumber = (TextView) convertView.findViewById(R.id.home_activity_item_number);
        	holderProduct.mAdd    = (ImageView) convertView.findViewById(R.id.home_activity_item_add);
        	convertView.setTag(holderProduct);
        }
        holderProduct = (HolderProduct) convertView.getTag();
        ActivityInfo item = mProducts.get(position);
        // 加载图片
        displayImageView(item.getImgUrl(), holderProduct.mImage);
        // The image height is forced to the computed third of the screen width; if the inflated
        // view has no params yet, a full-width LayoutParams is created.
        LayoutParams params = holderProduct.mImage.getLayoutParams();
        
        if (params == null) {
        	params = new LayoutParams(LayoutParams.FILL_PARENT, height);
        } else {
        	params.height = height;
        }
        
        holderProduct.mImage.setLayoutParams(params);
        // Tags are reset on every bind because rows are recycled; otherwise a reused button would
        // act on the item it showed before.
        holderProduct.mImage.setTag(R.id.tag_data, item);
        holderProduct.mImage.setTag(R.id.tag_action, ClickAction.PRODUCT);
        holderProduct.mImage.setOnClickListener(this);
        
        holderProduct.mAdd.setTag(R.id.tag_data, item);
        holderProduct.mAdd.setTag(R.id.tag_action, ClickAction.ADD);
        holderProduct.mAdd.setOnClickListener(this);
        
        holderProduct.mDel.setTag(R.id.tag_data, item);
        holderProduct.mDel.setTag(R.id.tag_action, ClickAction.DEL);
        holderProduct.mDel.setOnClickListener(this);
        
        // The cart is looked up by the pair of product id and activity id, the same pair that
        // addProduct and delProduct store as product id and type.
        OrderProductBase orderProd = mShopCartMgr.getProduct(item.getProductId(), item.getActivityId());
        
        // With no cart entry or a quantity of 0, the minus button and the count are hidden and
        // only plus shows; after one add, the count reads 1 and minus appears.
        if (orderProd != null && orderProd.getNumber() > 0) {
        	holderProduct.mDel.setVisibility(View.VISIBLE);
        	holderProduct.mNumber.setVisibility(View.VISIBLE);
        	holderProduct.mNumber.setText(String.valueOf(orderProd.getNumber()));
        } else {
        	holderProduct.mDel.setVisibility(View.GONE);
        	holderProduct.mNumber.setVisibility(View.GONE);
        	holderProduct.mNumber.setText("");
        }
        return convertView;
    }
    
    /**
     * 加载图片
     * 
     * @param url		图片地址
     * @param mImgView	控件
     */
	private void displayImageView(String url, ImageView mImgView) {
		// The placeholder is set first so a recycled ImageView does not keep the previous row's
		// picture while loading, or when the URL is empty and no load starts.
		mImgView.setImageResource(R.drawable.default_product);
		if (!StringUtil.isEmpty(url)) {
			mImageLoader.displayImage(url, mImgView, MallApplication.getApplication(mContext).options);
		}
	}

	public enum ClickAction {
		PRODUCT, ADD, DEL
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Both tags are set in getView before the listener is attached.
		ClickAction action = (ClickAction) v.getTag(R.id.tag_action);
		ActivityInfo product = (ActivityInfo) v.getTag(R.id.tag_data);
		switch (action) {
			case PRODUCT:
				break;
			case ADD:
			    addProduct(product);
				break;
			case DEL:
			    delProduct(product);
				break;
		}
	}
	
	/**
	 * 减数量
	 * @param product
	 */
	private void delProduct(ActivityInfo product) {
		// Sends a single unit to subtract, with the same id, type, price and name fields that
		// addProduct sends.
		OrderProduct prod = new OrderProduct();
		prod.setProductId(product.getProductId());
		prod.setPrice(product.getPromotionPrice());
		prod.setNumber(1);
		prod.setProductName(product.getActivityName());
		prod.setType(product.getActivityId());
		ShopCartManager.from(mContext).cartProductMinus(prod);
		notifyDataSetChanged();
	}
	
    /**
     * 增加数量
     * @param product
     */
	private void addProduct(ActivityInfo product) {
		OrderProductBase item = ShopCartManager.from(mContext).getProduct(product.getProductId(), product.getActivityId()); 
		// A daily limit of 0 blocks adding outright; otherwise adding stops once the cart holds
		// the limit. With a limit of 3, a cart at 3 shows the toast, while a cart at 2 goes to 3.
		if (product.getDayNumber() == 0) {
			MyToast.show(mContext, "今日购买数量达到上限");
		} else if (item != null && item.getNumber() >= product.getDayNumber()) {
			MyToast.show(mContext, "今日购买数量达到上限");
		} else {
			OrderProduct prod = new OrderProduct();
			prod.setProductId(product.getProductId());
			prod.setNumber(1);
			prod.setPrice(product.getPromotionPrice());
			prod.setType(product.getActivityId());
			prod.setProductName(product.getActivityName());
			ShopCartManager.from(mContext).cartProductPlus(prod);
			// The list refreshes only when something was added, so the new count and the minus
			// button appear.
			notifyDataSetChanged();
		}
	}

}
