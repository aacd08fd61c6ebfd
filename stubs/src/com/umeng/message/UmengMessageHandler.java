// Stand-in for the Umeng message handler: a custom message goes to dealWithCustomMessage, any other is posted as
// the notification getNotification builds.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	private static int notificationId;

	public void handleMessage(Context context, UMessage msg) {
		if ("custom".equals(msg.display_type)) {
			dealWithCustomMessage(context, msg);
		} else {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(++notificationId, getNotification(context, msg));
		}
	}

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** The default style: title, text and ticker with the app's icon. */
	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context).setContentTitle(msg.title).setContentText(msg.text)
				.setTicker(msg.ticker).setSmallIcon(context.getApplicationInfo().icon).setAutoCancel(true).build();
	}
}
