/*
 * A plain ListView subclass with the three standard constructors, so it can be built from code or
 * inflated from XML; it adds no behavior of its own.
 */
package com.melvirio.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 分组列表，配合GroupBaseAdapter使用
 */
public class GroupListView extends ListView {

	public GroupListView(Context context) {
		super(context);
	}

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
