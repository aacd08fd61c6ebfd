/*
 * Shows one shared, centred loading dialog and counts nested requests, so it stays up until every
 * caller has closed it. from() either creates the dialog or, when one is already showing, raises
 * showNumber. close() lowers the count and dismisses the dialog only once the count is zero.
 */
package com.melvirio.mall.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.melvirio.mall.R;

public class LoadDialog extends Dialog {

    private static LoadDialog dialog = null;
    private int showNumber = 0;

    private LoadDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadDialog from(Context context){
        return from(context, false);
    }

    public static LoadDialog from(Context context, boolean isShade){
        if(dialog != null && dialog.isShowing()){
            // Example: the first caller shows the dialog with a count of 0. A second from() raises
            // the count to 1, and its show() is skipped. The first close() lowers the count to 0,
            // and the second close() dismisses the dialog.
            dialog.showNumber ++;
        }else{
            if(isShade){
                dialog = new LoadDialog(context, R.style.dialog);
            }else{
                dialog = new LoadDialog(context, R.style.load_dialog);
            }
        }
        dialog.setContentView(R.layout.load_dialog);
        return dialog;
    }

    public static void close(){
        if(dialog != null && dialog.isShowing()){
            if(dialog.showNumber > 0){
                dialog.showNumber --;
            }else{
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e) {

                }
            }

        }
    }

    @Override
    public void show() {
        if(showNumber <= 0){
            Window window = getWindow();
            window.getAttributes().gravity = Gravity.CENTER;
            setCanceledOnTouchOutside(false);
            super.show();
        }
    }
}
