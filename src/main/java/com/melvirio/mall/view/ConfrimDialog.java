/*
 * Builds and shows a centred confirmation dialog with a message, OK and cancel buttons and a close
 * icon, and reports the user's choice to one listener as OK or CANCEL. The static from() factory
 * inflates the layout and binds the views. Callers may then adjust the icon, the buttons and
 * single-button mode before show(), which applies the text and sizing. The most recently built
 * instance is kept in a static field, so the static close() can dismiss it from anywhere.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.util.DisplayUtil;

public class ConfrimDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds only the last instance created by from(). Building a new one replaces it, so close()
     * reaches only the newest dialog.
     */
    private static ConfrimDialog dialog = null;
    private LinearLayout mContent;
    private String mDesc;
    private ImageView mImageClose;
    private ImageView mImageIcon;
    private TextView mTextCancel;
    private TextView mTextDesc;
    private TextView mTextOk;
    private OnConfrimDialogListener mOnConfrimDialogListener = null;
    private Context mContext;
    /**
     * Read only in show(), so setSingleButton must be called before show() to take effect.
     */
    private boolean mIsSingleButton;

    private ConfrimDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public void setOnConfrimDialogListener(OnConfrimDialogListener listener) {
        mOnConfrimDialogListener = listener;
    }

    public static ConfrimDialog from(Context context, String desc) {
        return from(context, desc, false);
    }

    public static ConfrimDialog from(Context context, int strId){
        return from(context, strId, false);
    }

    public static ConfrimDialog from(Context context, int strId, boolean isShade){
        return from(context, context.getString(strId), isShade);
    }

    /**
     * isShade selects between two dialog styles. The layout must be set before initView(), because
     * findViewById searches the content view and would otherwise return null for every button.
     */
    public static ConfrimDialog from(Context context, String desc, boolean isShade) {
        if (isShade) {
            dialog = new ConfrimDialog(context, R.style.dialog);
            dialog.mDesc = desc;
        } else {
            dialog = new ConfrimDialog(context, R.style.load_dialog);
            dialog.mDesc = desc;
        }
        dialog.setContentView(R.layout.confrim_dialog);
        dialog.initView();
        return dialog;
    }

    public ImageView getIconView(){
        return mImageIcon;
    }

    public TextView getLeftButton(){
        return mTextCancel;
    }

    public TextView getRightButton(){
        return mTextOk;
    }

    public void setSingleButton(boolean isSingleButton){
        mIsSingleButton = isSingleButton;
    }

    private void initView(){
        mContent = (LinearLayout)findViewById(R.id.confrim_dialog_content);
        mImageClose = (ImageView)findViewById(R.id.confrim_dialog_close);
        mImageIcon = (ImageView)findViewById(R.id.confrim_dialog_icon);
        mTextDesc = (TextView)findViewById(R.id.confrim_dialog_desc);
        mTextCancel = (TextView)findViewById(R.id.confrim_dialog_cancel);
        mTextOk = (TextView)findViewById(R.id.confrim_dialog_ok);
        mTextOk.setOnClickListener(this);
        mTextCancel.setOnClickListener(this);
        mImageClose.setOnClickListener(this);
    }

    /**
     * The close icon and the cancel button both report CANCEL. The listener is told before
     * dismiss(), and dismiss() does not fire the OnCancelListener set in show(), so each click
     * yields one result.
     */
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.confrim_dialog_close:
                if(mOnConfrimDialogListener != null){
                    mOnConfrimDialogListener.onResult(Result.CANCEL);
                }
                dismiss();
                break;
            case R.id.confrim_dialog_cancel:
                if(mOnConfrimDialogListener != null){
                    mOnConfrimDialogListener.onResult(Result.CANCEL);
                }
                dismiss();
                break;
            case R.id.confrim_dialog_ok:
                if(mOnConfrimDialogListener != null){
                    mOnConfrimDialogListener.onResult(Result.OK);
                }
                dismiss();
                break;
        }
    }
	
    public interface OnConfrimDialogListener {
        void onResult(Result result);
    }

    public enum Result {
        CANCEL, OK
    }

    public static void close(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void show() {
        // All of this runs on every show(), so text and single-button changes made between shows
        // are picked up.
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        mTextDesc.setText(mDesc);
        // Single-button mode removes cancel from the layout with GONE and gives OK the bottom
        // background drawable, so it stands alone.
        if(mIsSingleButton){
            mTextCancel.setVisibility(View.GONE);
            mTextOk.setBackgroundResource(R.drawable.dialog_bottom_bg);
        }
        ViewGroup.LayoutParams paramsContent = mContent.getLayoutParams();
        // Width is 80% of the screen: on a 1080-pixel-wide display, 1080 * 0.8 = 864 pixels.
        // mContext must be an Activity, or the cast throws ClassCastException.
        int width = (int)(DisplayUtil.getDisplayWidth((Activity) mContext) * 0.8);
        paramsContent.width = width;
        // Outside touches are ignored, but back press still cancels the dialog; that path reports
        // CANCEL through the listener below.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mOnConfrimDialogListener != null){
                    mOnConfrimDialogListener.onResult(Result.CANCEL);
                }
            }
        });
        super.show();
    }
}
