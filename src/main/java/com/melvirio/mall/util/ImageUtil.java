/*
 * Image helpers: loadBitmap fetches an image with the shared Universal Image Loader instance and
 * hands the result to a Handler, and getBitmap makes a bitmap of a single colour.
 */
package com.melvirio.mall.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片工具
 */
public class ImageUtil {

	// 加载网络图片，完成后发送msg.obj为Bitmap(失败为null)
	public static void loadBitmap(String url, final Handler handler) {
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Sends message what 0 with the bitmap as obj, handled on the Handler's thread; a
				// cancelled load sends nothing, because onLoadingCancelled keeps the listener's
				// empty default.
				handler.obtainMessage(0, loadedImage).sendToTarget();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				handler.obtainMessage(0, null).sendToTarget();
			}
		});
	}

	// 纯色图片
	public static Bitmap getBitmap(int width, int height, int color) {
		// ARGB_8888 uses 4 bytes per pixel, so a 100 by 50 bitmap takes 20000 bytes; width and
		// height must both be positive.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}
}
