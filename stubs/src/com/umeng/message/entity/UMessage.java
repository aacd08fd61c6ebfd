// Stand-in for the Umeng push message.
package com.umeng.message.entity;

public class UMessage {
	/** "custom" for a custom message, otherwise ("notification") a notification. */
	public String display_type = "notification";
	/** On a click: "go_custom" goes to dealWithCustomAction, anything else opens the app. */
	public String after_open = "go_app";
	public String title, text, ticker, custom;
	public int builder_id;
}
