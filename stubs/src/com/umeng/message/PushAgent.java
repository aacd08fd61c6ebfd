// Stand-in for the Umeng push agent (a push service): keeps its handlers and aliases; deliver and click hand a
// message to the handlers on the main thread, as the push service would once enabled.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;
import com.umeng.message.proguard.k;

import org.json.JSONException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushAgent {
	private static PushAgent instance;
	private Context context;
	private boolean enabled;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
	private final Set<String> aliases = Collections.synchronizedSet(new HashSet<String>());

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void onAppStart() {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public boolean addAlias(String alias, String type) throws k.e, JSONException {
		aliases.add(type + ":" + alias);
		return true;
	}

	public boolean removeAlias(String alias, String type) throws k.e, JSONException {
		aliases.remove(type + ":" + alias);
		return true;
	}

	public boolean hasAlias(String alias, String type) {
		return aliases.contains(type + ":" + alias);
	}

	/** A message arrives (ignored until enable): to the message handler. */
	public void deliver(final UMessage msg) {
		if (enabled) {
			new Handler(Looper.getMainLooper()).post(() -> messageHandler.handleMessage(context, msg));
		}
	}

	/** The user taps the notification of msg: to the click handler. */
	public void click(final UMessage msg) {
		new Handler(Looper.getMainLooper()).post(() -> clickHandler.handleMessage(context, msg));
	}
}
