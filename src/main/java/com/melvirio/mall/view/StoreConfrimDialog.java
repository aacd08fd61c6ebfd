/*
 * Shows a centred dialog with a store address and OK, cancel and close controls, and reports the
 * outcome to an optional listener as a SotreResult. from() picks one of two dialog styles by
 * isShade, stores the address and wires the views. Calling show() writes the address, sizes the
 * content to 80% of the display width and registers a cancel listener. from() replaces the static
 * reference without dismissing the instance it held before.
 */
package com.melvirio.mall.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.util.DisplayUtil;

public class StoreConfrimDialog extends Dialog implements View.OnClickListener {

	/**
	 * Last instance built by from(); close() dismisses it if it is showing and then clears it.
	 */
	private static StoreConfrimDialog dialog = null;
	private LinearLayout mContent;
	private ImageView mImageClose;
	private TextView mTextAddress;
	private String mAddress;
	private TextView mTextCancel;
	private TextView mTextOk;
	private OnStoreConfrimDialogListener mOnStoreConfrimDialogListener = null;

	private Context mContext;

	private StoreConfrimDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	public void setOnStoreConfrimDialogListener(OnStoreConfrimDialogListener listener) {
		mOnStoreConfrimDialogListener = listener;
	}
	
	public static StoreConfrimDialog from(Context context, String address) {
		// The two-argument form passes isShade false, which selects the load_dialog style.
		return from(context, address, false);
	}

	public static StoreConfrimDialog from(Context context, String address,
			boolean isShade) {
		// isShade true selects the dialog style and false selects load_dialog; both branches store
		// the address for show() to display.
		if (isShade) {
			dialog = new StoreConfrimDialog(context, R.style.dialog);
			dialog.mAddress = address;
		}
		else {
			dialog = new StoreConfrimDialog(context, R.style.load_dialog);
			dialog.mAddress = address;
		}
		// The layout must be set before initView() can find its views.
		dialog.setContentView(R.layout.store_confrim_dialog);
		dialog.initView();
		return dialog;
	}

	private void initView() {
		mContent = (LinearLayout) findViewById(R.id.store_confrim_dialog_content);
		mImageClose = (ImageView) findViewById(R.id.store_confrim_dialog_close);
		mTextAddress = (TextView) findViewById(R.id.store_confrim_dialog_address);
		mTextCancel = (TextView) findViewById(R.id.store_confrim_dialog_cancel);
		mTextOk = (TextView) findViewById(R.id.store_confrim_dialog_ok);

		mTextOk.setOnClickListener(this);
		mTextCancel.setOnClickListener(this);
		mImageClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Close and cancel both report CANCEL, so the listener cannot tell them apart; each button
		// reports first and then dismisses.
		case R.id.store_confrim_dialog_close:
			if (mOnStoreConfrimDialogListener != null) {
				mOnStoreConfrimDialogListener
						.onDialogResult(SotreResult.CANCEL);
			}
			dismiss();
			break;
		case R.id.store_confrim_dialog_ok:
			if (mOnStoreConfrimDialogListener != null) {
				mOnStoreConfrimDialogListener
						.onDialogResult(SotreResult.OK);
			}
			dismiss();
			break;
		case R.id.store_confrim_dialog_cancel:
			if (mOnStoreConfrimDialogListener != null) {
				mOnStoreConfrimDialogListener
						.onDialogResult(SotreResult.CANCEL);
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
		params.gravity = Gravity.CENTER;
		// The text is set at show time from the address stored by from().
		mTextAddress.setText(mAddress);

		ViewGroup.LayoutParams paramsContent = mContent.getLayoutParams();
		// For example, a 1080-pixel-wide display gives (int)(1080 * 0.8) = 864 pixels; the cast
		// drops any fraction. The context must be an Activity for the cast.
		int width = (int) (DisplayUtil.getDisplayWidth((Activity) mContext) * 0.8);
		paramsContent.width = width;
		// A touch outside does nothing, but the dialog stays cancelable, so the back key still
		// cancels it.
		this.setCanceledOnTouchOutside(false);
		// Only a cancel such as the back key reaches this listener; the buttons call dismiss(),
		// not cancel(), so each path reports exactly once.
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (mOnStoreConfrimDialogListener != null) {
					mOnStoreConfrimDialogListener
							.onDialogResult(SotreResult.CANCEL);
				}
			}
		});
		super.show();
	}

	/**
	 * Outcome passed to the listener.
	 */
	public enum SotreResult {
		CANCEL, OK
	}

	public interface OnStoreConfrimDialogListener {

		public void onDialogResult(SotreResult result);
	}
}
