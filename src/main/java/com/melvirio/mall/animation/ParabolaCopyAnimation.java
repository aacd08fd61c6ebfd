package com.melvirio.mall.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.melvirio.mall.util.LogUtil;

public class ParabolaCopyAnimation extends Animation {

    private View mFromView,mToView;
    private int mFromX,mFromY,mToX,mToY,mLenX,mLenY;
    private float mHighX;
    private float mHighY;

	private View mIconView;

    private double a,b,c;

    private int mHeight = 80;

    public View getIconView() {
        return mIconView;
    }

    public void setIconView(View icon) {
        mIconView = icon;
    }

    public ParabolaCopyAnimation(View mFrom, View mTo) {

        mFromView = mFrom;
        mToView = mTo;
        init();
    }

    private void init() {

        int[] location = new int[2];
        mFromView.getLocationOnScreen(location);

        mFromX = location[0];
        mFromY = location[1];

        mToView.getLocationOnScreen(location);

        mToX = location[0];
        mToY = location[1];

        mLenX = mToX - mFromX;
        mLenY = mToY -mFromY;

        // 最高点的位置
        mHighX = (float) (mLenX - mLenX * 0.75);
        mHighY = -mHeight;

        // The curve is y = a·x² + b·x + c. It passes through the start (c = 0) and the target
        // (mLenX, mLenY), and has its vertex at x = mHighX. With mLenX 200, mHighX 50 and mLenY
        // 400, a = 400 / (200·100) = 0.02 and b = −2.
        a = mLenY / (mLenX * (mLenX - 2.0*mHighX));
        b = (0.0 - 2.0*a*mHighX);
        c = 0;


    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // 抛物线起始点
        float xx = mFromX;
        float yy = mFromY;
        // 相对起点的水平偏移
        float offsetX = 0;

         if (mFromX  != mToX){

             offsetX = interpolatedTime * mLenX;

             xx = offsetX+mFromX;
         }
        if (mFromY != mToY){
            // offsetX stays 0 when mFromX equals mToX, so the icon then goes straight down (or
            // up) to mLenY; otherwise the curve ends at mLenY.
            float bb = mFromX == mToX ? interpolatedTime * mLenY : (float) (a * offsetX * offsetX +b * offsetX+c);

            yy = bb + mFromY;
            LogUtil.e("xx= >"+offsetX+ " bb==>"+bb+" ");
        }

        t.getMatrix().setTranslate(xx, yy);
    }
}
