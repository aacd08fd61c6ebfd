/*
 * Builds a centred message dialog with scrollable text and one or two buttons, and reports a LEFT,
 * RIGHT or CANCEL result to a listener. from() inflates the layout and binds the views. The caller
 * may then relabel the buttons, choose single-button mode and set the listener. show() fills in
 * the message, hides the left button if needed and sizes the content. The newest instance sits in
 * a static field for the static close().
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.util.DisplayUtil;

public class MessageDialog extends Dialog implements View.OnClickListener {

    private static MessageDialog dialog = null;
    private LinearLayout mContent;
    private TextView mTextContext;
    private TextView mButtonLeft;
    private TextView mButtonRight;
    private String msgContext;
    private OnMessageDialogListener mOnMessageDialogListener = null;
    /**
     * DEFAULT keeps both buttons. SINGLE_BUTTOM hides the left one in show(), leaving only the
     * right button to report a result.
     */
    private MessageButton mButtonType = MessageButton.DEFAULT;
    private Context mContext;

    private MessageDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public static MessageDialog from(Context context, String msg){
        return from(context, msg, false);
    }

    public static MessageDialog from(Context context, String msg, boolean isShade){
        if(isShade){
            dialog = new MessageDialog(context, R.style.dialog);
            dialog.msgContext = msg;
        }else{
            dialog = new MessageDialog(context, R.style.load_dialog);
            dialog.msgContext = msg;
        }
        // Content must be set before initView() so that findViewById finds the buttons.
        // setLeftButtonText and setRightButtonText rely on those bindings too.
        dialog.setContentView(R.layout.message_dialog);
        dialog.initView();
        return dialog;
    }

    public void setOnMessageDialogListener(OnMessageDialogListener listener) {
        mOnMessageDialogListener = listener;
    }

    private void initView(){
        mContent = (LinearLayout) findViewById(R.id.message_dialog_context);
        mTextContext = (TextView) findViewById(R.id.message_dialog_content_title);
        mButtonLeft = (TextView) findViewById(R.id.message_dialog_left);
        mButtonRight = (TextView) findViewById(R.id.message_dialog_right);
        // A scrolling movement method lets a message taller than the text view be scrolled inside
        // it.
        mTextContext.setMovementMethod(ScrollingMovementMethod.getInstance());
        mButtonLeft.setOnClickListener(this);
        mButtonRight.setOnClickListener(this);
    }

    public void setLeftButtonText(int resId){
        mButtonLeft.setText(resId);
    }

    public void setRightButtonText(int resId){
        mButtonRight.setText(resId);
    }

    @Override
    public void onClick(View v){
        // The listener hears the result before dismiss(). dismiss() does not trigger the cancel
        // listener, so a button press gives only one result.
        switch(v.getId()){
            case R.id.message_dialog_left:
                if(mOnMessageDialogListener != null){
                    mOnMessageDialogListener.onDialogResult(MessageResult.LEFT);
                }
                dismiss();
                break;
            case R.id.message_dialog_right:
                if(mOnMessageDialogListener != null){
                    mOnMessageDialogListener.onDialogResult(MessageResult.RIGHT);
                }
                dismiss();
                break;
        }
    }

    public interface OnMessageDialogListener {
        void onDialogResult(MessageResult result);
    }

    /**
     * CANCEL is produced only by the cancel listener set in show(), such as on a back press, and
     * never by a button.
     */
    public enum MessageResult {
        CANCEL, LEFT, RIGHT
    }

    public enum MessageButton {
        DEFAULT, SINGLE_BUTTOM
    }

    public static void close(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = null;
    }

    public void setMessageButton(MessageButton buttonType){
        mButtonType = buttonType;
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        if(mButtonType == MessageButton.SINGLE_BUTTOM){
            mButtonLeft.setVisibility(View.GONE);
        }
        mTextContext.setText(msgContext);
        ViewGroup.LayoutParams paramsContent = mContent.getLayoutParams();
        // Width is 80% of the screen: a display 720 pixels wide gives 576. mContext must be an
        // Activity for this cast.
        int width = (int)(DisplayUtil.getDisplayWidth((Activity) mContext) * 0.8);
        paramsContent.width = width;
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mOnMessageDialogListener != null){
                    mOnMessageDialogListener.onDialogResult(MessageResult.CANCEL);
                }
            }
        });
        super.show();
    }
}
