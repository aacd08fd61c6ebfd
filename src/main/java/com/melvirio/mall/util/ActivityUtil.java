package com.melvirio.mall.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.widget.ImageView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;

/**
 * Activity跳转相关工具包
 */
public class ActivityUtil {

	/**
	 * 转场动画
	 * @param context
	 *          context
	 * @param to
	 *          to
	 */
	public static void startActivity(Activity context, Class<?> to) {
    // Defaults to no extras and FLAG_ACTIVITY_BROUGHT_TO_FRONT.
    startActivity(context, to, null, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	}
	
	/**
	 * 转场动画
	 * @param context
	 *          context
	 * @param to
	 *          to
	 * @param bundle
	 *          bundle
	 */
	public static void startActivity(Activity context, Class<?> to, Bundle bundle) {
    startActivity(context, to, bundle, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	}
	
	/**
	 * 转场动画
	 * @param context
	 *          context
	 * @param to
	 *          to
	 * @param bundle
	 *          bundle
	 * @param intentFlag
   *          intentFlag
	 */
  public static void startActivity(Activity context, Class<?> to, Bundle bundle, int intentFlag) {
    Intent intent = new Intent(context, to);
    if (bundle != null) intent.putExtras(bundle);
    intent.addFlags(intentFlag);
    context.startActivity(intent);
    // Slide transition. It has to follow startActivity directly to apply to this switch.
    context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
  }
  
  /**
   * 转场动画，带共享view
   * @param context
   * @param to
   * @param bundle
   * @param shareView
   * @param shareName
   */
  public static void startActivity(Activity context, Class<?> to, Bundle bundle, ImageView shareView, String shareName) {
    // Scene transitions need API 21. Below that it falls back to the slide transition and clears
    // shareBitmap.
    if (Build.VERSION.SDK_INT < 21) {
      // 版本低于5.0的情况下，直接跳转
      shareBitmap = null;
      startActivity(context, to, bundle);
    } else {
      Intent intent = new Intent(context, to);
      
      // With a null shareView, the previous shareBitmap stays as it was.
      if (shareView != null) {
        // 保存共享视图
        shareView.setDrawingCacheEnabled(true);
        // The cache is copied before being disabled, since disabling the drawing cache discards
        // its bitmap.
        shareBitmap = Bitmap.createBitmap(shareView.getDrawingCache());
        shareView.setDrawingCacheEnabled(false);
      }
      
      if (bundle != null) intent.putExtras(bundle);
      
      ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, shareView, shareName);
      ActivityCompat.startActivity(context, intent, options.toBundle());
    }
  }
	
	/**
	 * Fade转场
	 * @param context
	 * @param to
	 */
	public static void startActivityByFade(Activity context, Class<?> to) {
    Intent intent = new Intent(context, to);
    context.startActivity(intent);
    context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * 判断登录情况再跳转Activity
	 * @param context
	 *          context
	 * @param to
	 *          to
	 */
	public static void startActivityByCheckLogin(Activity context, Class<?> to) {
    startActivityByCheckLogin(context, to, null);
  }
	
	/**
   * 判断登录情况再跳转Activity
   * @param context
   *          context
   * @param to
   *          to
   * @param bundle
   *          bundle
   */
  public static void startActivityByCheckLogin(Activity context, Class<?> to, Bundle bundle) {
    // LoginManager decides both the login check and the start.
    LoginManager.from(context).startActivityByCheck(context, to, bundle);
  }
  
  /**
   * Set by the shared-view startActivity and null after a start below API 21. It is static, so it
   * holds the last snapshot until replaced.
   */
  public static Bitmap shareBitmap;
}
