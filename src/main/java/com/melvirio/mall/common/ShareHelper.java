/*
 * Shares a web page link, with a title, a description and an optional thumbnail, to WeChat as a
 * chat message or a timeline post. The Activity overload first loads the icon through ImageUtil
 * and shares once its Handler receives the bitmap. The Context overload shares at once to a chat,
 * using a bitmap the caller already has. Both end in share, which builds the page message and
 * sends it. getApi creates and registers a new API object on each call and shows a toast when
 * WeChat is not installed.
 */
package com.melvirio.mall.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.melvirio.mall.R;
import com.melvirio.mall.util.ImageUtil;
import com.melvirio.mall.util.MyToast;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享（网页）
 */
public class ShareHelper {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public enum ShareType {
		WXSession, WXTimeline
	}

	// 先加载分享图标，再分享
	public static void weChatShare(final Activity context, final ShareType type, final String title,
			final String desc, final String url, String iconUrl) {
		// Checking first means the icon is not loaded at all when WeChat is missing; share then
		// calls getApi a second time before sending.
		if (getApi(context) != null) {
			// new Handler() binds to the calling thread's Looper, so this overload must run on a
			// thread that has one, such as the main thread.
			ImageUtil.loadBitmap(iconUrl, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// msg.obj is null when the icon fails to load, and share then sends the
					// message without a thumbnail.
					share(context, type, title, desc, url, (Bitmap) msg.obj);
				}
			});
		}
	}

	// 分享给微信好友
	public static void weChatShare(Context context, String title, String desc, String url, Bitmap icon) {
		share(context, ShareType.WXSession, title, desc, url, icon);
	}

	private static void share(Context context, ShareType type, String title, String desc, String url, Bitmap icon) {
		IWXAPI api = getApi(context);
		if (api == null) {
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = webpage;
		message.title = title;
		message.description = desc;
		if (icon != null) {
			message.setThumbImage(icon);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp suffix makes each request's transaction string differ from the last,
		// unless two requests fall in the same millisecond.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		// Any type other than WXTimeline, null included, goes to a chat session.
		req.scene = type == ShareType.WXTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	// 未安装微信时提示并返回null
	private static IWXAPI getApi(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
		if (!api.isWXAppInstalled()) {
			MyToast.show(context, R.string.pay_wechat_not_installed);
			return null;
		}
		return api;
	}
}
