/*
 * Shows the order list for one order type, read from the intent extra "orderType" and defaulting
 * to ALL. It sets the header title to match that type, then puts an OrderFragment built for the
 * same type into the layout container.
 */
package com.melvirio.mall.module.order;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melvirio.mall.R;
import com.melvirio.mall.module.base.BaseActivity;

public class OrderActivity extends BaseActivity {

    /**
     * Filter value handed to OrderFragment.newInstance. It stays ALL when the intent carries no
     * extras or no "orderType" key.
     */
    private int orderType = OrderFragment.ALL;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_order;
    }

    @Override
    protected boolean isShowLoad() {
        return false;
    }

    @Override
    protected void initView() {
        // This is the default title. It remains for ALL and for any value the switch below does
        // not match, because the switch has no default branch.
        getHeadTitle().setText(R.string.order_all);

        if (getIntent() != null && getIntent().getExtras() != null) {
            orderType = getIntent().getExtras().getInt("orderType", OrderFragment.ALL);
        }

        switch (orderType) {
            case OrderFragment.WAIT_PAY:
                getHeadTitle().setText(R.string.order_wait_pay);
                break;
            case OrderFragment.WAIT_RECEIPT:
                getHeadTitle().setText(R.string.order_wait_delivery);
                break;
            case OrderFragment.COMPLETE:
                getHeadTitle().setText(R.string.order_complete);
                break;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        // replace removes any fragment already in R.id.ac_order_layout before adding the new one.
        tran.replace(R.id.ac_order_layout, OrderFragment.newInstance(orderType));
        tran.commit();

    }
}
