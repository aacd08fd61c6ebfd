/*
 * Presents a new-version notice with the version code in the title and scrollable release notes,
 * and reports the user's OK or CANCEL to a listener together with whether the update is forced.
 * from() stores the Version, derives the forced flag from its type and binds the views. show()
 * then applies the forced-mode restrictions, fills in the text and sizes the dialog. The newest
 * instance is kept in a static field for the static close().
 */
package com.melvirio.mall.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.entity.Version;
import com.melvirio.mall.util.DisplayUtil;

public class NewVersionDialog extends Dialog implements View.OnClickListener {

    private static NewVersionDialog dialog = null;
    private LinearLayout mContent;
    private ImageView mImageClose;
    private TextView mTextTitle;
    private TextView mTextDetails;
    private TextView mTextCancel;
    private TextView mTextOk;
    private OnNewVersionDialogListener mOnNewVersionDialogListener = null;
    private Context mContext;
    private Version mVersion;
    /**
     * True only when the Version's type is 2. It is passed with every result, so the listener can
     * tell an optional refusal from a forced one.
     */
    private boolean mIsForce;

    private NewVersionDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public void setOnNewVersionDialogListener(OnNewVersionDialogListener listener) {
        mOnNewVersionDialogListener = listener;
    }

    public static NewVersionDialog from(Context context, Version version) {
        return from(context, version,false);
    }

    public static NewVersionDialog from(Context context, Version version,boolean isShade) {
        if (isShade) {
            dialog = new NewVersionDialog(context, R.style.dialog);
            dialog.mVersion = version;
        } else {
            dialog = new NewVersionDialog(context, R.style.load_dialog);
            dialog.mVersion = version;
        }
        // A null version leaves mIsForce false here, but show() reads mVersion without a check, so
        // a Version must be supplied before the dialog is shown.
        if(dialog.mVersion != null && dialog.mVersion.getType() == 2){
            dialog.mIsForce = true;
        }
        dialog.setContentView(R.layout.new_version_dialog);
        dialog.initView();
        return dialog;
    }

    private void initView() {
        mContent = (LinearLayout) findViewById(R.id.new_version_dialog_content);
        mImageClose = (ImageView) findViewById(R.id.new_version_dialog_close);
        mTextTitle = (TextView) findViewById(R.id.new_version_dialog_title);
        mTextDetails = (TextView) findViewById(R.id.new_version_dialog_details);
        mTextCancel = (TextView) findViewById(R.id.new_version_dialog_cancel);
        mTextOk = (TextView) findViewById(R.id.new_version_dialog_ok);
        mTextOk.setOnClickListener(this);
        mTextCancel.setOnClickListener(this);
        mImageClose.setOnClickListener(this);
    }

    /**
     * The close icon and the cancel button both map to CANCEL. Each branch notifies before
     * dismiss(), which does not fire the cancel listener, so one click gives one result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_version_dialog_close:
                if (mOnNewVersionDialogListener != null) {
                    mOnNewVersionDialogListener.onDialogResult(VersionResult.CANCEL,mIsForce);
                }
                dismiss();
                break;
            case R.id.new_version_dialog_cancel:
                if (mOnNewVersionDialogListener != null) {
                    mOnNewVersionDialogListener.onDialogResult(VersionResult.CANCEL,mIsForce);
                }
                dismiss();
                break;
            case R.id.new_version_dialog_ok:
                if (mOnNewVersionDialogListener != null) {
                    mOnNewVersionDialogListener.onDialogResult(VersionResult.OK,mIsForce);
                }
                dismiss();
                break;
        }
    }

    public interface OnNewVersionDialogListener{
        void onDialogResult(VersionResult result,boolean isForce);
    }

    public enum VersionResult {
        CANCEL, OK
    }

    public static void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        // In forced mode the cancel button is GONE. The close icon is made INVISIBLE, which keeps
        // its space in the layout, and is disabled so it takes no clicks. OK gets the bottom
        // background so it can stand alone.
        if (mIsForce) {
            mTextCancel.setVisibility(View.GONE);
            mImageClose.setVisibility(View.INVISIBLE);
            mImageClose.setEnabled(false);
            mTextOk.setBackgroundResource(R.drawable.dialog_bottom_bg);
        }
        // Puts a v before the version code: a code of 2.1 yields a title starting with v2.1.
        mTextTitle.setText(String.format("v%s发现新版本", mVersion.getCode()));
        mTextDetails.setMovementMethod(new ScrollingMovementMethod());
        mTextDetails.setText(mVersion.getDesc());
        ViewGroup.LayoutParams paramsContent = mContent.getLayoutParams();
        int width = (int) (DisplayUtil.getDisplayWidth((Activity) mContext) * 0.8);
        paramsContent.width = width;
        // Back press still cancels the dialog, even in forced mode. It reports CANCEL with isForce
        // true and leaves the decision to the listener.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnNewVersionDialogListener != null) {
                    mOnNewVersionDialogListener.onDialogResult(VersionResult.CANCEL,mIsForce);
                }
            }
        });
        super.show();
    }

}
