/*
 * Shows a bottom-anchored dialog with two WeChat targets: a chat session and the timeline. from()
 * dismisses the previous instance if it is showing, creates a new one and wires the two text
 * controls. Calling show() stretches the content to the full display width and lets a touch
 * outside dismiss it. Each target click reports its ShareClick value to the optional listener and
 * then dismisses the dialog, so the listener does the actual sharing.
 */
package com.melvirio.mall.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.util.DisplayUtil;

public class ShareDialog extends Dialog implements View.OnClickListener {

	/**
	 * Last instance built by from(); from() dismisses it if it is showing, and close() dismisses
	 * it and clears the reference.
	 */
	private static ShareDialog dialog = null;
	private TextView mWxSession;
	private TextView mWxTimeLine;
	private LinearLayout mContent;
	private Context mContext;
	private OnShareDialogListener mOnShareDialogListener = null;

	private ShareDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public static ShareDialog from(Context context) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new ShareDialog(context, R.style.dialog);
		// setContentView must run before initView(), whose lookups search this layout.
		dialog.setContentView(R.layout.share_dialog);
		dialog.initView();
		return dialog;
	}

	public void setOnShareDialogListener(OnShareDialogListener listener) {
		mOnShareDialogListener = listener;
	}

	private void initView() {
		mWxSession = (TextView) findViewById(R.id.share_dialog_wx_session);
		mWxTimeLine = (TextView) findViewById(R.id.share_dialog_wx_timeline);
		mContent = (LinearLayout) findViewById(R.id.share_dialog_layout);

		mWxSession.setOnClickListener(this);
		mWxTimeLine.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_dialog_wx_session:
			if (mOnShareDialogListener != null) {
				mOnShareDialogListener
						.onShareClick(OnShareDialogListener.ShareClick.WX_SESSION);
			}
			// Dismisses after the listener returns, and also when no listener is set.
			dismiss();
			break;
		case R.id.share_dialog_wx_timeline:
			if (mOnShareDialogListener != null) {
				mOnShareDialogListener
						.onShareClick(OnShareDialogListener.ShareClick.WX_TIME_LINE);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public static void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	@Override
	public void show() {
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;

		// The width is set on the layout params before super.show(), so the first layout already
		// uses it.
		ViewGroup.LayoutParams paramsContent = mContent.getLayoutParams();
		// The context given to from() must be an Activity, or this cast throws ClassCastException.
		paramsContent.width = DisplayUtil.getDisplayWidth((Activity) mContext);
		// A touch outside dismisses without calling the listener.
		this.setCanceledOnTouchOutside(true);
		super.show();
	}

	public interface OnShareDialogListener {

		public enum ShareClick {
			WX_SESSION, WX_TIME_LINE
		}

		public void onShareClick(ShareClick which);
	}
}
