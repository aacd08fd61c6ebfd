/*
 * ImageView that always measures as a square and, on Lollipop and later, tags itself with a shared
 * transition name for product-image transitions.
 */
package com.melvirio.mall.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melvirio.mall.R;

public class ProductImageView extends ImageView {

    public ProductImageView(Context context) {
        super(context);
        init();
    }

    public ProductImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //分享共享的名字
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setTransitionName(getContext().getString(R.string.share_prouct_image));
        }
    }

    //显示一个正方形的图
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height makes the view as tall as it is wide, for example
        // 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
