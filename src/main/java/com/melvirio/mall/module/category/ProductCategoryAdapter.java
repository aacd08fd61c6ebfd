/*
 * Feeds the sectioned product list: each category is a section whose header shows its name, and
 * each product row shows image, name, specification, price and cart quantity. Each clickable view
 * in a row carries tags holding the product, an action code and the views it must change, and a
 * single onClick dispatches on that code. Adding and removing go through the shared cart manager,
 * after which the row rereads the stored quantity instead of counting locally. A successful add
 * also starts the fly-to-cart animation owned by the hosting activity.
 */
package com.melvirio.mall.module.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.animation.ToCartAnimation;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.CategoryProduct;
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.Product;
import com.melvirio.mall.module.product.ProductDetailActivity;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.GroupBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class ProductCategoryAdapter extends GroupBaseAdapter implements View.OnClickListener {
    /**
     * Action codes stored under tag_action so onClick knows whether the row, the add button or the
     * delete button was tapped.
     */
    private static final int PRODUCT = 0;
    private static final int ADD = 1;
    private static final int DEL = 2;

    private List<CategoryProduct> mProducts = null;
    private Activity mContext;
    private ImageLoader mImageLoader = null;
    private ShopCartManager mShopCartMgr = null;
    
    /**
     * Transition name passed with the product image when the detail page opens.
     */
    private String shareProduct;

    public ProductCategoryAdapter(Activity context, List<CategoryProduct> products, ImageLoader imageLoader) {
    	mContext = context;
        mProducts = products;
        mImageLoader = imageLoader;
        mShopCartMgr = ShopCartManager.from(mContext);
        shareProduct = context.getResources().getString(R.string.share_prouct_image);
    }

    @Override
    public Object getItem(int section, int position) {
        // Section indexes a category and position indexes a product inside it, not the flat row
        // number.
        return mProducts == null ? null : mProducts.get(section).getProducts().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    @Override
    public int getSectionCount() {
        return mProducts == null ? 0 : mProducts.size();
    }

    @Override
    public int getCountForSection(int section) {
        return mProducts == null ? 0 : mProducts.get(section).getProducts().size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        // A recycled row still holds the previous product's content, so each field below must be
        // overwritten in both branches.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.category_product_item, null);
        } else {
        	layout = (LinearLayout) convertView;
        }
        
        View mLine = layout.findViewById(R.id.category_product_item_line);
        // The divider is hidden above the first product of each section, which sits directly under
        // its header.
        if(position == 0){
        	mLine.setVisibility(View.INVISIBLE);
        }else{
        	mLine.setVisibility(View.VISIBLE);
        }
        
        Product product = (Product) mProducts.get(section).getProducts().get(position);
        
        ImageView mImageIcon = (ImageView) layout.findViewById(R.id.category_product_item_icon);
        TextView mTextTitle = (TextView) layout.findViewById(R.id.category_product_item_title);
        TextView mTextSpec = (TextView) layout.findViewById(R.id.category_product_item_spec);
        TextView mTextPrice = (TextView) layout.findViewById(R.id.category_product_item_price);
        ImageView mImageDelete = (ImageView) layout.findViewById(R.id.category_product_item_delete);
        TextView mTextNumber = (TextView) layout.findViewById(R.id.category_product_item_number);
        ImageView mImageAdd = (ImageView) layout.findViewById(R.id.category_product_item_add);
        
        displayImageView(product.getProductImg(), mImageIcon);
        mTextTitle.setText(product.getProductName());
        mTextSpec.setText(product.getSpecification());
        // Price with the currency sign and two decimals; for example, 12.5 becomes the sign
        // followed by 12.50.
        mTextPrice.setText(String.format("%s%.2f", StringUtil.getRMBSign(), product.getProductPrice()));
        // Looked up by product id with type 0, the same type that add and remove use.
        OrderProductBase orderProd = mShopCartMgr.getProduct(product.getId(), 0);
        
        // Delete button and count appear only with at least one unit in the cart; INVISIBLE keeps
        // their space so the row does not shift.
        if(orderProd != null && orderProd.getNumber() >0){
	        mImageDelete.setVisibility(View.VISIBLE);
	        mTextNumber.setVisibility(View.VISIBLE);
	        mTextNumber.setText("" + orderProd.getNumber());
        }else{
        	mImageDelete.setVisibility(View.INVISIBLE);
	        mTextNumber.setVisibility(View.INVISIBLE);
	        mTextNumber.setText("");
        }


        // The add button carries the delete button and count text so a tap can update them without
        // searching the row again.
        mImageAdd.setTag(R.id.tag_data, product);
        mImageAdd.setTag(R.id.tag_data_more, mImageDelete);
        mImageAdd.setTag(R.id.tag_data_more_2, mTextNumber);
        mImageAdd.setTag(R.id.tag_action, ADD);
        mImageAdd.setOnClickListener(this);

        mImageDelete.setTag(R.id.tag_data, product);
        mImageDelete.setTag(R.id.tag_data_more, mTextNumber);
        mImageDelete.setTag(R.id.tag_action, DEL);
        mImageDelete.setOnClickListener(this);

        // The whole row opens the detail page, keeping the icon for the shared image transition.
        layout.setTag(R.id.tag_data, product);
        layout.setTag(R.id.tag_data_more, mImageIcon);
        layout.setTag(R.id.tag_action, PRODUCT);
        layout.setOnClickListener(this);

        return layout;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.category_product_header_item, null);
        } else {
            layout = (LinearLayout) convertView;
        }

        layout.setClickable(false);

        TextView mHeaderView = (TextView) layout.findViewById(R.id.category_product_header_item_text);
        mHeaderView.setText(mProducts.get(section).getName());

        return layout;
    }

    @SuppressWarnings("deprecation")
    private void displayImageView(String url, ImageView imageView) {
    	// The placeholder is set first so a recycled view does not keep the previous product's
    	// image while loading or when the URL is empty.
    	imageView.setImageResource(R.drawable.default_product);
		if(!StringUtil.isEmpty(url)){
			mImageLoader.displayImage(url, imageView, MallApplication.getApplication(mContext).options);
		}
    }
    
    @Override
    public void onClick(View v) {
        // Tag keys differ per action: for example, the count text sits under tag_data_more for
        // delete but under tag_data_more_2 for add.
        int action = (Integer) v.getTag(R.id.tag_action);
        Product product = (Product) v.getTag(R.id.tag_data);
        switch (action) {
            case PRODUCT: {
                Bundle bundle = new Bundle();
                ImageView icon = (ImageView) v.getTag(R.id.tag_data_more);
                bundle.putString("productSn", product.getProductSn());
                ActivityUtil.startActivity(mContext, ProductDetailActivity.class, bundle, icon, shareProduct);
                break;
            }
            case ADD: {
                TextView numberText = (TextView) v.getTag(R.id.tag_data_more_2);
                View delView = (View)v.getTag(R.id.tag_data_more);
                addProduct(product, v, delView, numberText);
                break;
            }
            case DEL: {
                TextView numberText = (TextView) v.getTag(R.id.tag_data_more);
                delProduct(product,v,numberText);
                break;
            }
        }
    }
    
    private void delProduct(Product product, View delView, TextView nubmerView) {
    	OrderProductBase prod = new OrderProductBase();
    	prod.setProductId(product.getId());
		// Removes one unit of type 0; the view changes only when the manager reports success.
		prod.setNumber(1);
		prod.setType(0);
		boolean result = mShopCartMgr.cartProductMinus(prod);
		if(result){
			changeView(prod.getProductId(),prod.getType(),delView,nubmerView);
		}
	}
    
    private void changeView(int productId, int type, View delView, TextView numberView){
    	// Rereads the stored entry so the badge shows the manager's count; with no entry or a
    	// count of zero, the delete button and count are hidden.
    	OrderProductBase prod = mShopCartMgr.getProduct(productId, type);
		if(prod != null && prod.getNumber() > 0){
			delView.setVisibility(View.VISIBLE);
			numberView.setVisibility(View.VISIBLE);
			numberView.setText("" + prod.getNumber());
		}else{
			delView.setVisibility(View.INVISIBLE);
			numberView.setVisibility(View.INVISIBLE);
			numberView.setText("");
		}
    }

	private void addProduct(Product product, View imageView, View delView, TextView nubmerView) {
		OrderProductBase prod = new OrderProductBase();
		prod.setProductId(product.getId());
		prod.setNumber(1);
		prod.setType(0);
		// One unit of type 0 per tap; on failure, the row and the animation are left untouched.
		boolean result = mShopCartMgr.cartProductPlus(prod);

		if(result){
			changeView(prod.getProductId(),prod.getType(),delView,nubmerView);
			startAnimation(imageView);
		}
		
	}

	private void startAnimation(View fromView) {

		// The hosting activity must implement ToCartListener or this cast throws
		// ClassCastException; the animation starts from the tapped add button.
		ToCartAnimation.ToCartListener toCartListener = (ToCartAnimation.ToCartListener)mContext;
		toCartListener.getToCartAnimation().start(fromView);
	}

}
