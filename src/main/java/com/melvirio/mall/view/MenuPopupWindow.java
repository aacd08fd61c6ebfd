/*
 * Displays a drop-down menu of four navigation entries below an anchor view and forwards the
 * chosen entry to a listener as a MainAction code. The constructor inflates the layout and points
 * each entry's click at this class. onClick maps the view id to an action, calls the listener
 * through doAction, and then always dismisses the popup.
 */
package com.melvirio.mall.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melvirio.mall.R;
import com.melvirio.mall.util.MainAction;

public class MenuPopupWindow extends PopupWindow implements View.OnClickListener {

    public OnMenuPopupWindowListener mListener;
    private Context mContext;
    private View mContentView;

    public MenuPopupWindow(Context context) {
        mContext = context;
        init();
    }

    private void init(){
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.popup_menu, null);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mContentView);
        setTouchable(true);
        setFocusable(true);
        // Focusable plus outside-touchable with a non-null background lets a touch outside the
        // popup, or a back press, dismiss it. The transparent drawable keeps the layout's own
        // look.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mContentView.findViewById(R.id.popup_menu_home).setOnClickListener(this);
        mContentView.findViewById(R.id.popup_menu_category).setOnClickListener(this);
        mContentView.findViewById(R.id.popup_menu_order).setOnClickListener(this);
        mContentView.findViewById(R.id.popup_menu_my).setOnClickListener(this);
    }

    public void show(View parent){
        showAsDropDown(parent);
    }

    public void setOnMenuPopupWindowListener(OnMenuPopupWindowListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.popup_menu_home:
                doAction(MainAction.HOME);
                break;
            case R.id.popup_menu_category:
                doAction(MainAction.CATEGORY);
                break;
            case R.id.popup_menu_order:
                doAction(MainAction.ORDER);
                break;
            case R.id.popup_menu_my:
                doAction(MainAction.USER);
                break;
        }
        dismiss();
    }

    /**
     * With a null listener, a click only dismisses the menu.
     */
    private void doAction(int action){
        if(mListener != null){
            mListener.onMenuClick(action);
        }
    }

    public interface OnMenuPopupWindowListener {
        void onMenuClick(int action);
    }
}
