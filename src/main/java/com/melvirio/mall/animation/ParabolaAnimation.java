package com.melvirio.mall.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ParabolaAnimation extends Animation {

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

    public ParabolaAnimation(View mFrom, View mTo) {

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
        mHighX = (float) (mLenX - mLenX * 0.7);

        // a is chosen so the curve rises by exactly mLenY between x = 0 and x = mLenX. With mLenX
        // 100, mHighX 30 and mLenY 200, a = 200 / (70² − 30²) = 0.05.
        a = mLenY*1.0f/((mLenX - mHighX)*1.0f*(mLenX - mHighX) - mHighX*mHighX*1.0f);
        // The vertex sits 30% of the way along x, at the height that makes the curve start at 0:
        // -a·mHighX² (-45 in the example above; negative y points up on screen).
        mHighY = (float) (-a*mHighX*mHighX);


    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // 抛物线起始点: the icon already sits at the start, so the curve is an offset from it
        float xx = 0;
        float yy = 0;

         if (mFromX  != mToX){

             xx = mLenX * interpolatedTime;

         }
        if (mFromY != mToY){

            float x = mLenX * interpolatedTime;
            float y = 0;
            // Both end frames are pinned to 0 and mLenY exactly. When mLenX is 0, x always equals
            // mLenX, so y is mLenY on every frame.
            if (Math.abs(x) == 0 || x == mLenX){

                if (x == mLenX){

                    y = mLenY;
                }else
                    y = 0;
            }else {

                y = (float) (a*(x-mHighX)*(x-mHighX)*1.0+mHighY);
            }
            yy = y;


        }

        // The translation is an offset from the icon's own place, the start.
        t.getMatrix().setTranslate(xx, yy);
    }
}
