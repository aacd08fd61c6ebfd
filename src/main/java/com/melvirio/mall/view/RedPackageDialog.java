/*
 * Shows a modal dialog with a caller-supplied background image and three controls: close, share
 * and query. The static from() factory dismisses the dialog it still holds if that one is showing,
 * builds a new one and wires its views. Calling show() then sets the current user's coupon count
 * to zero, reads that user's share info and starts an icon load whose result arrives through
 * loadShareHandler. Share and query clicks go to an optional OnDialogClickListener, and a share
 * click also passes the stored share info and icon to ShareHelper.
 */
package com.melvirio.mall.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.ShareHelper;
import com.melvirio.mall.entity.ShareInfo;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.util.ImageUtil;
import com.melvirio.mall.util.StringUtil;

public class RedPackageDialog extends Dialog implements View.OnClickListener {

	/**
	 * Last instance built by from(); from() dismisses it if it is showing before replacing it, and
	 * close() dismisses it and clears the reference.
	 */
	private static RedPackageDialog dialog = null;
	private ImageView mImageClose;
	private TextView mTextShare;
	private TextView mTextQuery;
	private ImageView mImageBg;
	private Bitmap mBitmap;
	private OnDialogClickListener mOnDialogClickListener = null;
	private Context mContext;
	private ShareInfo shareInfo;

	/**
	 * Stays null until loadShareHandler receives a non-null object, so a share click made before
	 * that passes null to ShareHelper.
	 */
	private Bitmap mShareBitmap;

	/**
	 * Receives the result of the icon load started in show(); a message with a null obj leaves any
	 * earlier bitmap in place.
	 */
	private Handler loadShareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				mShareBitmap = ((Bitmap) msg.obj);
			}
		}
	};

	/**
	 * Private, so instances come only from from(), which sets the layout and views before
	 * returning.
	 */
	private RedPackageDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	/**
	 * The returned dialog is not shown yet, so callers can set the listener and then call show().
	 */
	public static RedPackageDialog from(Context context, Bitmap bitmap) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new RedPackageDialog(context, R.style.dialog);
		// The content view must be set before initView(), because findViewById searches this
		// layout.
		dialog.setContentView(R.layout.red_package_dialog);
		// Stored before initView() because initView() puts it on the background view.
		dialog.mBitmap = bitmap;
		dialog.initView();
		return dialog;
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		mOnDialogClickListener = listener;
	}

	private void initView() {
		mImageClose = (ImageView) findViewById(R.id.red_package_dialog_close);
		mTextShare = (TextView) findViewById(R.id.red_package_dialog_share);
		mTextQuery = (TextView) findViewById(R.id.red_package_dialog_query);
		mImageBg = (ImageView) findViewById(R.id.red_package_dialog_bg);

		mTextShare.setOnClickListener(this);
		mTextQuery.setOnClickListener(this);
		mImageClose.setOnClickListener(this);

		mImageBg.setImageBitmap(mBitmap);
		// FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
		mImageBg.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.red_package_dialog_close:
			dismiss();
			break;
		case R.id.red_package_dialog_share:
			if (mOnDialogClickListener != null) {
				mOnDialogClickListener
						.onRedPackageClick(OnDialogClickListener.DialogClick.SHARE);
			}
			// The dialog stays open after sharing. The listener is told before the share starts.
			// An account with no share info has nothing to share.
			if (shareInfo != null)
				ShareHelper.weChatShare(mContext, shareInfo.getTitle(),
						shareInfo.getDescription(), shareInfo.getUrl(),
						mShareBitmap);
			break;
		case R.id.red_package_dialog_query:
			if (mOnDialogClickListener != null) {
				mOnDialogClickListener
						.onRedPackageClick(OnDialogClickListener.DialogClick.QUERY);
				dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses the tracked dialog if it is showing and drops the static reference.
	 */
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
		params.gravity = Gravity.CENTER;
		// Neither the back key nor a touch outside closes the dialog, so the user leaves through
		// the close or query controls.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		UserInfo userInfo = LoginManager.from(mContext).getCurrent();
		// Resets the coupon count each time the dialog is shown, then reads the share info from
		// the same user object.
		userInfo.setCoupon(0);

		shareInfo = userInfo.getShare();
		// The icon load starts only when share info exists and has a non-empty icon address;
		// otherwise mShareBitmap keeps its earlier value, which is null on a new dialog.
		if (shareInfo != null && !StringUtil.isEmpty(shareInfo.getShareIcon())) {
			ImageUtil.loadBitmap(shareInfo.getShareIcon(), loadShareHandler);
		}
		super.show();
	}

	/**
	 * Callback for share and query clicks; the close control is not reported.
	 */
	public interface OnDialogClickListener {

		public enum DialogClick {
			SHARE, QUERY
		}

		public void onRedPackageClick(DialogClick which);
	}
}
