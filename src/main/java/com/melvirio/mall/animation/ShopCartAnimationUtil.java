package com.melvirio.mall.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Flies a copy of an ImageView from its on-screen spot toward a target view. The copy sits on a
 * transparent overlay that is added to the activity window's decor view.
 */
public class ShopCartAnimationUtil {

	private static ShopCartAnimationUtil util = null;
	private Activity mContext;
	private ImageView mFrom, mFromNew;
	private View mTo;
	private int fromX, fromY, toX, toY;
	/**
	 * 因为动画是需要动画层来显示的
	 */
	private LinearLayout animationLayout = null;
	
	private ShopCartAnimationUtil(Activity context, ImageView from, View to) {
		mContext = context;
		mFrom = from;
		mTo = to;
	}
	
	/**
	 * Each call builds a fresh instance and replaces the static util. Because the instance is new,
	 * animationLayout is null, so every call adds another overlay and image to the window; start
	 * removes the overlay again when its animation ends.
	 */
	public static ShopCartAnimationUtil form(Activity context, ImageView from, View to) {
		util = new ShopCartAnimationUtil(context, from, to);
		util.initLayout();
		return util;
	}
	
	@SuppressWarnings("deprecation")
	private void initLayout() {
		int location[] = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
		// Both views must already be laid out. Before layout their sizes read as 0.
		mFrom.getLocationOnScreen(location);
		fromX = location[0];
		fromY = location[1];
		mTo.getLocationOnScreen(location);
		toX = location[0];
		toY = location[1];
		if (animationLayout == null) {
			 animationLayout = createLayout();
		 }
		mFromNew = new ImageView(mContext);
		// mFrom must hold a BitmapDrawable. Any other drawable throws ClassCastException, and a
		// null drawable throws NullPointerException.
		Bitmap bitmap = Bitmap.createBitmap(((BitmapDrawable)mFrom.getDrawable()).getBitmap());
		mFromNew.setImageBitmap(bitmap);

		// The copy has the source's size, and its margins are the source's screen coordinates.
		// That places it over the original when the overlay starts at the screen's top-left.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(mFrom.getWidth(), mFrom.getHeight());
		mLayoutParams.topMargin = fromY;
		mLayoutParams.leftMargin=fromX;
		mFromNew.setLayoutParams(mLayoutParams);
		animationLayout.addView(mFromNew);
	}
	
	/**
	 * Duration is in ms. X end offset example: toX 600, fromX 100, target width 80, copy width 60
	 * gives 600-100-(80-60+40) = 440.
	 */
	public void start(int duration) {
		// 构造位移动画：起点相对自身为0，终点为到目标位置的绝对偏移
		TranslateScaleAnimation tAnim = new TranslateScaleAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE,
				toX - fromX - (mTo.getWidth() - mFromNew.getWidth() + mTo.getWidth() / 2),           // X轴
				TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE,
				toY - fromY - (mTo.getHeight() - mFromNew.getHeight() + mTo.getHeight() / 2));         // Y轴

		tAnim.setDuration(duration);//执行时间，单位：ms
		// Keeps the copy at its end position after the run; otherwise it jumps back to the start.
		tAnim.setFillAfter(true);
		tAnim.setInterpolator(new DecelerateInterpolator());//执行速率
		tAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The overlay and its copy leave the decor view once the copy has landed; posted, as
				// this runs while the decor view draws.
				final ViewGroup rootView = (ViewGroup) mContext.getWindow().getDecorView();
				rootView.post(new Runnable() {
					@Override
					public void run() {
						rootView.removeView(animationLayout);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		
		mFromNew.startAnimation(tAnim);
	}
	
	/**
	 * A full-size transparent layout added last to the decor view, so it draws above the activity
	 * content.
	 */
	private LinearLayout createLayout() {
		ViewGroup rootView = (ViewGroup) mContext.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(mContext);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
}
