/*
 * Shows a centred password-entry dialog built on a grid password view and hands the complete entry
 * to a listener. from() always uses the shaded dialog style, inflates the layout and binds the
 * grid. show() opens the soft keyboard and sizes the content. When the grid reports that it has
 * reached its maximum length, the password is passed on and the dialog closes.
 */
package com.melvirio.mall.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.melvirio.mall.R;
import com.melvirio.mall.util.DisplayUtil;
import com.jungly.gridpasswordview.GridPasswordView;

public class PasswordDialog extends Dialog implements GridPasswordView.OnPasswordChangedListener {

    private static PasswordDialog dialog = null;
    private LinearLayout mContent;
    private GridPasswordView mGrdiPasswordEdit;
    private OnPasswordDialogListener mOnPasswordDialogListener = null;
    private Context mContext;

    private PasswordDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public static PasswordDialog from(Context context){
        dialog = new PasswordDialog(context, R.style.dialog);
        dialog.setContentView(R.layout.password_dialog);
        dialog.initView();
        return dialog;
    }

    public void setOnPasswordDialogListener(OnPasswordDialogListener listener) {
        mOnPasswordDialogListener = listener;
    }

    private void initView(){
        mContent = (LinearLayout) findViewById(R.id.password_dialog_context);
        mGrdiPasswordEdit = (GridPasswordView) findViewById(R.id.password_dialog_edit);
        mGrdiPasswordEdit.setOnPasswordChangedListener(this);
    }

    public interface OnPasswordDialogListener {
        void onPasswordEnter(String psw);
    }

    public void setTitle(String title){

    }

    public static void close(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void show() {
        Window window = getWindow();
        mGrdiPasswordEdit.setSelected(true);
        // Asks for the keyboard to appear with the dialog and for the window to resize around it,
        // so the grid is not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getAttributes().gravity = Gravity.CENTER;
        ViewGroup.LayoutParams paramsContent = mContent.getLayoutParams();
        // Width is the screen width minus a fixed 200 pixels: a 1080-pixel screen gives 880.
        // mContext must be an Activity for the cast.
        paramsContent.width = DisplayUtil.getDisplayWidth((Activity) mContext) - 200;
        // A touch outside dismisses the dialog without notifying the listener, since only a full
        // entry reports.
        setCanceledOnTouchOutside(true);
        super.show();
    }

    @Override
    public void onChanged(String psw) {

    }

    @Override
    public void onMaxLength(String psw) {
        if(mOnPasswordDialogListener != null){
            mOnPasswordDialogListener.onPasswordEnter(psw);
        }
        dismiss();
    }
}
