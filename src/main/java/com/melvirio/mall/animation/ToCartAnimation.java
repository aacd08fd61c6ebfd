/*
 * Builds a fly-to-cart effect: a new icon is added to the activity's window decor view at the
 * source view's screen position and given a ParabolaAnimation aimed at the cart view. The cart
 * location is read once in the constructor, so every start() reuses it, while the source location
 * is read again on each start(). When the animation ends, the listener hides the icon and removes
 * it from the decor view, so each icon lasts for one run only.
 */
package com.melvirio.mall.animation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvirio.mall.R;

public class ToCartAnimation {

    private Activity mActivity;
    private ViewGroup mRootView;
    private View mFromView,mToView;

    private int mFromX,mFromY,mToX,mToY,mCenterX,mCenterY;

    private int mHeight = 80;


    /**
     * Reads the target position now, so the target view must already be laid out on screen.
     */
    public ToCartAnimation(Activity activity, View toView) {

        mActivity = activity;
        mToView = toView;
        int[] location = new int[2];
        mToView.getLocationOnScreen(location);
        mToX = location[0];
        mToY = location[1];
        mRootView = (ViewGroup)mActivity.getWindow().getDecorView();
    }

    public void start(View fromView){

        mFromView = fromView;
        int[] location = new int[2];
        mFromView.getLocationOnScreen(location);
        mFromX = location[0];
        mFromY = location[1];

        int lenX = mToX - mFromX;

        mCenterX = (int) (lenX - lenX * 0.75);
        mCenterY = -mHeight;

        int startY = mFromY - mHeight;
        if (startY < 0){
            startY = 0;
        }
        int controlY = startY + 10;
        int toY = startY + 20;

        ImageView mImageIcon = createIcon();
        ParabolaAnimation animator = new ParabolaAnimation(mFromView, mToView);
        animator.setIconView(mImageIcon);
        animator.setDuration(500);
        animator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The cast holds because this listener is attached only to a ParabolaAnimation.
                ParabolaAnimation oAnim = (ParabolaAnimation) animation;
                View view = oAnim.getIconView();

                view.setVisibility(View.GONE);
                mRootView.removeView(view);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mImageIcon.setAnimation(animator);


    }

    private ImageView createIcon() {

        ImageView icon = new ImageView(mActivity);
        icon.setImageResource(R.drawable.anim_icon);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The margins place the icon at the source view's screen coordinates, so mFromX and mFromY
        // must be set first, as start() does before it calls this method.
        lp.topMargin = mFromY;

        lp.leftMargin = mFromX;
        icon.setLayoutParams(lp);
        // The icon goes straight into the decor view, which is the same view the end listener
        // removes it from.
        mRootView.addView(icon);
        return icon;
    }


    public interface ToCartListener{

        ToCartAnimation getToCartAnimation();
    }
}
