/*
 * Builds a centered confirmation dialog with a title and OK and Cancel buttons. Either button
 * reports its choice to an optional listener and then dismisses the dialog. Instances come only
 * from from(), which inflates the layout, binds the views and stores the newest instance in a
 * static field. close() dismisses and clears that stored instance. show() applies the title and
 * sizes the content just before displaying.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.util.DisplayUtil;

public class ConfimDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Holds only the most recently built dialog; each from() call overwrites it, so close() cannot
	 * reach earlier instances.
	 */
	private static ConfimDialog dialog = null;
	private String title;
	private RelativeLayout mContent;
	private TextView mTitle;
	private TextView mButtonOk, mButtonCancel;
	private Context mContext;
	private OnConfimDialogListener mOnConfimDialogListener = null;

	public static interface OnConfimDialogListener {
		public enum ConfimClick {
			OK, CANCEL
		};

		public void onConfimClick(ConfimClick click);

	}

	private ConfimDialog(Context context, int resStyle) {
		super(context, resStyle);
		mContext = context;
	}

	public static ConfimDialog from(Context context, String title) {
		return ConfimDialog.from(context, title, false);
	}

	/**
	 * A true isShade selects R.style.dialog, and false selects R.style.load_dialog.
	 */
	public static ConfimDialog from(Context context, String title, boolean isShade) {
		if (isShade) {
			dialog = new ConfimDialog(context, R.style.dialog);
			dialog.title = title;
		} else {
			dialog = new ConfimDialog(context, R.style.load_dialog);
			dialog.title = title;
		}
		// initView must follow setContentView, because findViewById only finds views in the
		// inflated layout.
		dialog.setContentView(R.layout.confim_dialog);
		dialog.initView();
		return dialog;
	}

	public void setOnConfimDialogListener(OnConfimDialogListener mOnConfimDialogListener) {
		this.mOnConfimDialogListener = mOnConfimDialogListener;
	}

	private void initView() {
		mContent = (RelativeLayout) findViewById(R.id.confim_dialog_context);
		mTitle = (TextView) findViewById(R.id.confim_dialog_content_title);
		mButtonOk = (TextView) findViewById(R.id.confim_dialog_ok);
		mButtonCancel = (TextView) findViewById(R.id.confim_dialog_cancel);
		mButtonOk.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
	}

	/**
	 * Takes a string resource id; the button exists because from() always runs initView first.
	 */
	public void setOkText(int res) {
		mButtonOk.setText(res);
	}

	public void setCancelText(int res) {
		mButtonCancel.setText(res);
	}

	@Override
	public void onClick(View v) {
		// Both buttons notify the listener before dismissing; with a null listener they only
		// dismiss, and other view ids are ignored.
		switch (v.getId()) {
		case R.id.confim_dialog_ok:
			if (mOnConfimDialogListener != null) {
				mOnConfimDialogListener.onConfimClick(OnConfimDialogListener.ConfimClick.OK);
			}
			this.dismiss();
			break;
		case R.id.confim_dialog_cancel:
			if (mOnConfimDialogListener != null) {
				mOnConfimDialogListener.onConfimClick(OnConfimDialogListener.ConfimClick.CANCEL);
			}
			this.dismiss();
			break;
		default:
			break;
		}
	}

	public void setTitle(String title) {
	}

	/**
	 * 关闭框
	 */
	public static void close() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		// Cleared even when the dialog is not showing, so a repeated close() with no new from()
		// does nothing.
		dialog = null;
	}

	@Override
	public void show() {

		Window dialogWindow = getWindow();

		WindowManager.LayoutParams wl = dialogWindow.getAttributes();

		// 设置对话框显示在中心位置
		wl.gravity = Gravity.CENTER;

		mTitle.setText(title);

		ViewGroup.LayoutParams paramsContent = mContent.getLayoutParams();
		// Casts the constructor context to Activity, so from() must receive an Activity or show()
		// throws ClassCastException. The content becomes 200 narrower than the width DisplayUtil
		// reports, set before super.show() lays out the window.
		paramsContent.width = DisplayUtil.getDisplayWidth((Activity) mContext) - 200;
		// 设置点击外部时不关闭
		setCanceledOnTouchOutside(false);

		super.show();
	}

}
