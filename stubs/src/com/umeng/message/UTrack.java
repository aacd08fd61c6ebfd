// Stand-in for Umeng's message tracking (analytics): it only logs.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static final UTrack INSTANCE = new UTrack();

	/**
	 * The context is ignored in this stub, which always returns the same instance; Umeng's UTrack
	 * uses it.
	 */
	public static UTrack getInstance(Context context) {
		return INSTANCE;
	}

	public void trackMsgClick(UMessage msg) {
		Log.d("UTrack", "click " + msg.custom);
	}

	public void trackMsgDismissed(UMessage msg) {
		Log.d("UTrack", "dismissed " + msg.custom);
	}
}
