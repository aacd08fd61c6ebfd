/*
 * Connects the app to the push agent and ties the signed-in user to the device through an alias.
 * init stores the context, enables the agent and installs handlers: custom messages are tracked
 * and shown as a toast, builder_id 1 gets a simple notification, and custom click actions show a
 * toast. addUser first removes the alias of any stored user_id through removeUser and then adds
 * the new one through addAlias. Both agent calls run on new threads and report to Handlers as what
 * 1 for success or 2 for failure, and the static mPushAgent they share is created lazily when init
 * has not run.
 */
package com.melvirio.mall.common;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.melvirio.mall.R;
import com.melvirio.mall.util.StringUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.message.proguard.k;

import org.json.JSONException;

public class PushHelper {
	/**
	 * Set only by init, yet the message tracking and the user_id write after a successful add both
	 * read it, so init must run before those.
	 */
	static Context mContext = null;
	private static PushAgent mPushAgent = null;
	public static final String ALIAS_TYPE = "GDM";

	public static void init(Context context) {
		mContext = context;
		mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();

		
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			/**
			 * 自定义消息的回调方法
			 * */
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// new Handler() binds to the looper of the thread running this callback, so the
				// tracking and toast run there after the callback returns.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						// 对自定义消息的处理方式，点击或者忽略
						boolean isClickOrDismissed = true;
						
						if(isClickOrDismissed) {
							//自定义消息的点击统计
							UTrack.getInstance(mContext).trackMsgClick(msg);
						} else {
							//自定义消息的忽略统计
							UTrack.getInstance(mContext).trackMsgDismissed(msg);
						}
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
					}
				});
				
			}

			/**
			 * 自定义通知栏样式的回调方法
			 * */
			@Override
			public Notification getNotification(Context context, UMessage msg) {
				// Only builder_id 1 gets the notification built here, with title, text and
				// launcher icon; any other id falls through to the library default.
				switch (msg.builder_id) {
				case 1:
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context);
					builder.setContentTitle(msg.title);
					builder.setContentText(msg.text);
					builder.setSmallIcon(R.drawable.ic_launcher);
					return builder.build();
				default:
					// 默认为0，若填写的builder_id并不存在，也使用默认。
					return super.getNotification(context, msg);
				}
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

	        @Override
	        public void dealWithCustomAction(Context context, UMessage msg) {
	           Toast.makeText(context, msg.custom,Toast.LENGTH_LONG).show();

	        }
	    };
	    mPushAgent.setNotificationClickHandler(notificationClickHandler);

	}

	/**
	 * With userId 42 the alias is "us_42", type "GDM". If a user_id is stored, the add waits until
	 * the removal of its alias reports back (1 or 2); otherwise it starts at once. "user_id" is
	 * saved only after the add reports success.
	 */
	public static void addUser(final Context context, final int userId) {
		if(mPushAgent==null)
			mPushAgent = PushAgent.getInstance(context);
		// Created on the caller's thread, so addUser must be called from a thread with a Looper;
		// the worker threads post their results to it.
		final Handler saveUserHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1) {
					SharedPreferencesUtil.writeString(mContext, "user_id", userId+"");
					// 成功
				}
			}
		};
		// Reacts to any result of the removal, 1 or 2 alike, so the new alias is added even when
		// the old one could not be removed.
		Handler removeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				addAlias("us_"+userId, saveUserHandler);
			}
		};
		boolean isAdd = !removeUser(context, userId, removeHandler);
		if(isAdd)
			addAlias("us_"+userId, saveUserHandler);
	}
	
	protected static void addAlias(final String alias, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A blocking agent call, which is why it runs on its own thread; true becomes
					// what 1 and false what 2.
					boolean flag = mPushAgent.addAlias(alias, ALIAS_TYPE);
					if (handler != null) {
						Message msg = handler
								.obtainMessage(flag ? 1 : 2);
						handler.sendMessage(msg);
					}
				} catch (k.e e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		).start();
	}
	
	/**
	 * Returns true only when a stored user_id exists and removal of that user's alias has been
	 * started. The outcome arrives later on the handler as 1 or 2 (2 also when the call throws).
	 */
	public static boolean removeUser(Context context, final int userId, final Handler handler) {
		if(mPushAgent==null)
			mPushAgent = PushAgent.getInstance(context);
		// The alias removed comes from the id saved by an earlier successful add, not from the
		// userId argument.
		final String savedUserId = SharedPreferencesUtil.readString(context, "user_id");
		if (!StringUtil.isEmpty(savedUserId)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						boolean flag = mPushAgent.removeAlias("us_"+savedUserId, ALIAS_TYPE);
						if (handler != null) {
							Message msg = handler
									.obtainMessage(flag ? 1 : 2);
							handler.sendMessage(msg);
						}
					} catch (k.e e) {
						e.printStackTrace();
						if (handler != null) handler.sendEmptyMessage(2);
					} catch (JSONException e) {
						e.printStackTrace();
						if (handler != null) handler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
						if (handler != null) handler.sendEmptyMessage(2);
					}
				}
			}).start();
			return true;
		} else {
			return false;
		}
	}
}
