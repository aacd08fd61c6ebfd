/*
 * Order confirmation screen: reads an order key and receive type from the launching intent and
 * closes at once if the key is empty. A header (payment choice, balance, coupon) and a footer
 * (amount breakdown) frame the product list. loadOrder asks the server for a settlement using the
 * balance flag and coupon, and the reply is shown and kept in currentSettlement, which coupon
 * selection and order creation read later. Submitting asks for a password when the balance is
 * used, creates the order through mHandlerSubmit, then either pays or goes straight to the order
 * detail and finishes.
 */
package com.melvirio.mall.module.settlement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.common.A;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.PayHelper;
import com.melvirio.mall.common.PaymentMode;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.Coupon;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.OrderPay;
import com.melvirio.mall.entity.SettlementInfo;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.module.order.OrderDetailActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.MessageDialog;
import com.melvirio.mall.view.PasswordDialog;
import com.melvirio.xquick.XView;

public class SubmitOrderActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @XView(R.id.order_submit_view)
    private ListView mListView;
    private SubmitAdapter mAdapter;

    @XView(R.id.order_submit_pay_amount)
    private TextView mTextPayAmount;
    @XView(R.id.order_submit_go_pay)
    private Button mButtonSubmit;

    //HeadView组件
    private View mViewHeader;
    /**
     * Payment check box paired with mCheckAliPay; onCheckedChanged keeps exactly one of them
     * chosen.
     */
    private CheckBox mCheckWepay;
    private CheckBox mCheckAliPay;
    private TextView mTextBalance;  //可用余额
    private CheckBox mCheckIsbalance;  //是否使用余额
    private RelativeLayout mLayoutCoupon;  //优惠券跳转页面
    private TextView mTextCouponWord;  //优惠券多少减多少
    private TextView mTextCouponNumber;  //可用优惠券张数

    //FooterView组件
    private View mViewFooter;
    private TextView mTextProductTotal;  //商品总金额
    private TextView mTextShippingFee;  //配送费用
    private TextView mTextBalanceAmount;  //余额抵付
    private TextView mTextCouponAmount;   //优惠券抵扣金额
    private TextView mTextOrderAmount;


    /**
     * Last settlement returned by the server; null until the first successful load, and the source
     * of the coupon id and product amount used later.
     */
    private SettlementInfo currentSettlement;
    private String orderKey;
    private String storeCode;
    private int receiveType;
    /**
     * True until a settlement has been shown; while true, onResume does not reload, so the first
     * resume does not duplicate the request made by loadData.
     */
    private boolean isFirst = true;
    private OrderPay mOrderPay;
    /**
     * Set once an order exists so coming back to this screen, for example after payment, does not
     * reload the settlement for a consumed order key.
     */
    private boolean isCreateOrder = false;

    @Override
    protected int getContentViewID() {
        return R.layout.order_submit;
    }

    @Override
    protected void initView() {
        getHeadTitle().setText(R.string.confirm_order);
        // Without extras orderKey stays null, which leads to finish below; a missing receiveType
        // reads as 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            orderKey = getIntent().getExtras().getString("orderKey");
            receiveType = getIntent().getExtras().getInt("receiveType");
        }
        super.initView();

        // On an empty key the header and footer views are never created, which is why bindEvent
        // and loadData check isFinishing before touching them.
        if (StringUtil.isEmpty(orderKey)) {
            finish();
        } else {
            storeCode = LocalStoreManager.from(this).getDefaultStore().getStoreCode();
            mViewHeader = getLayoutInflater().inflate(R.layout.order_submit_head, null);
            mListView.addHeaderView(mViewHeader);
            mViewFooter = getLayoutInflater().inflate(R.layout.order_submit_footer, null);
            mListView.addFooterView(mViewFooter);
            loadHeaderView();
            loadFooterView();

            mAdapter = new SubmitAdapter(this);
            mListView.setAdapter(mAdapter);
            // Matches the rule in onCheckedChanged that the selected payment box is disabled so
            // the user cannot uncheck it.
            mCheckWepay.setEnabled(false);
        }
    }

    private void loadHeaderView() {
        mCheckWepay = (CheckBox) mViewHeader.findViewById(R.id.order_submit_wepay);
        mCheckAliPay = (CheckBox) mViewHeader.findViewById(R.id.order_submit_alipay);
        mTextBalance = (TextView) mViewHeader.findViewById(R.id.order_submit_balance);
        mCheckIsbalance = (CheckBox) mViewHeader.findViewById(R.id.order_submit_is_balance);
        mLayoutCoupon = (RelativeLayout) mViewHeader.findViewById(R.id.order_submit_coupon_layout);
        mTextCouponWord = (TextView) mViewHeader.findViewById(R.id.order_submit_coupon_word);
        mTextCouponNumber = (TextView) mViewHeader.findViewById(R.id.order_submit_coupon);
    }

    private void loadFooterView() {
        mTextProductTotal = (TextView) mViewFooter.findViewById(R.id.order_submit_product_total);
        mTextShippingFee = (TextView) mViewFooter.findViewById(R.id.order_submit_shipping_fee);
        mTextBalanceAmount = (TextView) mViewFooter.findViewById(R.id.order_submit_balance_amount);
        mTextCouponAmount = (TextView) mViewFooter.findViewById(R.id.order_submit_coupon_amount);
        mTextOrderAmount = (TextView) mViewFooter.findViewById(R.id.order_submit_order_amount);
    }

    @Override
    protected void bindEvent() {
        if (isFinishing()) return;
        //优惠券
        mLayoutCoupon.setOnClickListener(this);
        //是否使用余额
        mCheckIsbalance.setOnCheckedChangeListener(this);
        //支付方式
        mCheckAliPay.setOnCheckedChangeListener(this);
        mCheckWepay.setOnCheckedChangeListener(this);
        //立即付款
        mButtonSubmit.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one payment box unchecks the other and disables itself, so tapping can never
        // leave both unchecked. Toggling the balance box reloads the settlement so the server
        // recomputes the amounts, keeping the current coupon.
        if (buttonView.equals(mCheckAliPay) && isChecked) {
            mCheckWepay.setChecked(false);
            mCheckAliPay.setEnabled(false);
            mCheckWepay.setEnabled(true);
        } else if (buttonView.equals(mCheckWepay) && isChecked) {
            mCheckAliPay.setChecked(false);
            mCheckWepay.setEnabled(false);
            mCheckAliPay.setEnabled(true);
        } else if (buttonView.equals(mCheckIsbalance)) {
            //是否使用余额
            loadOrder(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_submit_go_pay:
                toSubmit();
                break;
            case R.id.order_submit_coupon_layout:
                showSelectCoupon();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void loadData() {
        // Initial settlement request, skipped when initView already called finish.
        if (!isFinishing()) loadOrder(0);
    }

    @Override
    protected void onResume() {
        // Refreshes the settlement on return to the screen, except on the first resume and after
        // an order has been created.
        if (!isFirst && !isCreateOrder) {
            loadOrder(0);
        }
        super.onResume();
    }

    /**
     * A positive coupon selects that coupon; otherwise the last settlement's coupon is kept, or 0
     * if none has loaded. For example, loadOrder(5) sends 5, while loadOrder(0) after a settlement
     * with coupon 12 sends 12.
     */
    private void loadOrder(int coupon) {
        int isMoney = mCheckIsbalance.isChecked() ? 1 : 0;
        int couponId = 0;
        if (coupon > 0) {
            couponId = coupon;
        } else if (currentSettlement != null) {
            couponId = currentSettlement.getCoupon();
        }
        super.loadData();
        // Submission stays disabled until showSettlementInfo has put the recomputed amounts on
        // screen.
        mButtonSubmit.setEnabled(false);
        RemoteClient.getInstance().getOrderService().showOrderSettlement(isMoney, receiveType, couponId, orderKey, storeCode, getToken(), getUniqueDeviceId(), httpCallback);
    }

    @Override
    protected void httpCallBack(int what, Object obj, Bundle data) {
        // what 0 carries the settlement; 9 carries a server message shown in a dialog that closes
        // the screen; any other code is left to the base class.
        switch (what) {
            case 0:
                DataResult<SettlementInfo> result = (DataResult<SettlementInfo>) obj;
                showSettlementInfo(result.getData());
                break;
            case 9:
                DataResult<Object> resultError = (DataResult<Object>) obj;
                showProductError(resultError);
                super.loadComplete();
                break;
            default:
                super.httpCallBack(what, obj, data);
                break;
        }
    }

    private void showSettlementInfo(SettlementInfo data) {
        // On null data the submit button stays disabled from loadOrder.
        if (data == null) {
            super.loadFailure();
        } else {
            currentSettlement = data;
            mTextBalance.setText(StringUtil.getRMBMoney(currentSettlement.getMoney()));
            // The server's isMoney value decides the box state, replacing the user's last choice.
            if (currentSettlement.getIsMoney() == 1) {
                mCheckIsbalance.setChecked(true);
            } else {
                mCheckIsbalance.setChecked(false);
            }
            // A balance of zero or less forces the box off and disables it with the disabled
            // background.
            if (currentSettlement.getMoney() <= 0) {
                mCheckIsbalance.setChecked(false);
                mCheckIsbalance.setEnabled(false);
                mCheckIsbalance.setBackgroundResource(R.drawable.radiobutton_disable);
            } else {
                mCheckIsbalance.setBackgroundResource(R.drawable.radio_button);
                mCheckIsbalance.setEnabled(true);
            }

            if (StringUtil.isEmpty(currentSettlement.getCouponMoneyWord())) {
                mTextCouponWord.setText("");
            } else {
                mTextCouponWord.setText(currentSettlement.getCouponMoneyWord());
            }
            String tag = getResources().getString(R.string.coupon_msg);
            // A count of 2 shows as "2" followed by the coupon_msg text.
            mTextCouponNumber.setText(String.format("%d%s", currentSettlement.getCouponCount(), tag));
            mTextCouponNumber.setText(String.format("%d%s", currentSettlement.getCouponCount(), tag));


            mAdapter.setProducts(currentSettlement.getProducts());

            mTextProductTotal.setText(StringUtil.getRMBMoney(currentSettlement.getProductAmount()));
            mTextShippingFee.setText(StringUtil.getRMBMoney(currentSettlement.getShipAmount()));
            // Balance and coupon deductions are prefixed with "-".
            mTextBalanceAmount.setText(StringUtil.getRMBMoney("-", currentSettlement.getMoneyPay()));
            mTextCouponAmount.setText(StringUtil.getRMBMoney("-", currentSettlement.getCouponMoney()));
            mTextPayAmount.setText(StringUtil.getRMBMoney(currentSettlement.getPayAmount()));
            mTextOrderAmount.setText(StringUtil.getRMBMoney(currentSettlement.getOrderAmount()));
            super.loadComplete();
            mButtonSubmit.setEnabled(true);
            if (!isDialogLoadView) {
                isDialogLoadView = true;
            }
            // After the first successful load, later resumes reload the settlement.
            if (isFirst) {
                isFirst = false;
            }
        }

    }

    /**
     * Passes the current coupon id and product amount to the coupon page; the choice comes back
     * through onActivityResult.
     */
    private void showSelectCoupon() {
        Intent intent = new Intent();
        Bundle bunlde = new Bundle();
        bunlde.putInt("couponId", currentSettlement.getCoupon());
        bunlde.putFloat("productAmount", currentSettlement.getProductAmount());
        intent.putExtras(bunlde);
        intent.setClass(this, CouponPagerActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any RESULT_OK is treated as a coupon choice, whatever the request code. isFirst is set
        // again so the onResume that follows does not issue a second request beside loadOrder with
        // the chosen coupon id.
        if (resultCode == RESULT_OK) {
            Coupon coupon = (Coupon) intent.getSerializableExtra("coupon");
            isFirst = true;
            loadOrder(coupon.getId());
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Does nothing until a settlement has loaded. With the balance in use, the entered password is
     * passed through A.eString before createOrder; otherwise the password is null.
     */
    private void toSubmit() {
        if (currentSettlement != null) {
            if (mCheckIsbalance.isChecked()) {
                PasswordDialog dialog = PasswordDialog.from(this);
                dialog.setOnPasswordDialogListener(new PasswordDialog.OnPasswordDialogListener() {
                    @Override
                    public void onPasswordEnter(String password) {
                        createOrder(A.eString(password));
                    }
                });
                dialog.show();
            } else {
                createOrder(null);
            }
        }
    }

    private void createOrder(String ePwd) {
        // The payment type is the Alipay value when that box is checked, otherwise the WeCart
        // value.
        int isMoney = mCheckIsbalance.isChecked() ? 1 : 0;
        String payType = mCheckAliPay.isChecked() ? PaymentMode.Alipay.getValue() : PaymentMode.WeCart.getValue();
        int couponId = currentSettlement.getCoupon();
        String storeCode = LocalStoreManager.from(this).getDefaultStore().getStoreCode();
        mButtonSubmit.setEnabled(false);
        super.loadData();
        RemoteClient.getInstance().getOrderService().createOrder(orderKey, ePwd, isMoney, payType, receiveType, couponId, storeCode, getToken(), getUniqueDeviceId(), mHandlerSubmit);
    }

    /**
     * what 0 means the order was created; 9 shows the server message and closes the screen; other
     * codes go to httpCallBack and re-enable submit so the user can retry.
     */
    private Handler mHandlerSubmit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {//创建订单成功
                loadComplete();
                DataResult<OrderPay> result = (DataResult<OrderPay>) msg.obj;
                handlerResult(result.getData());
            } else if (msg.what == 9) {//错误提示
                loadComplete();
                showProductError((DataResult<Object>) msg.obj);
            } else {
                httpCallBack(msg.what, msg.obj, msg.getData());
                mButtonSubmit.setEnabled(true);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 跳转支付的地方
     */
    private void handlerResult(OrderPay data) {
        // On null data a toast is shown and submit is re-enabled for another attempt. Otherwise
        // the order is kept for goOrderDetail and selected cart items are removed. An isPay of 0
        // opens the order detail directly. Any other value starts PayHelper, whose result message
        // is shown before the detail opens, whether or not payment completed.
        if (data == null) {
            MyToast.show(SubmitOrderActivity.this, R.string.request_data_failure);
            mButtonSubmit.setEnabled(true);
        } else {
            mOrderPay = data;
            ShopCartManager.from(this).remveBySelected(1);
            if (data.getIsPay() == 0) {
                goOrderDetail();
            } else {
                PayHelper.from(this).setOnListener(new PayHelper.OnPayHelperListener() {
                    @Override
                    public void onPayResult(boolean isComplete, String msg) {
                        MyToast.show(SubmitOrderActivity.this, msg);
                        goOrderDetail();
                    }
                }).pay(data);
            }
            // Stops onResume from reloading the settlement for this order key once the order
            // exists.
            isCreateOrder = true;
        }
    }

    private void goOrderDetail() {
        // Without an order only the screen is closed.
        if (mOrderPay != null) {
            Bundle bundle = new Bundle();
            bundle.putString("order_sn", mOrderPay.getOrderSn());
            ActivityUtil.startActivity(this, OrderDetailActivity.class, bundle);
        }
        finish();
    }

    /**
     * Single-button dialog; any answer closes this screen.
     */
    private void showProductError(DataResult<Object> result) {
        MessageDialog dialog = MessageDialog.from(this, result.getMessage(), true);
        dialog.setMessageButton(MessageDialog.MessageButton.SINGLE_BUTTOM);
        dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {
            @Override
            public void onDialogResult(MessageDialog.MessageResult click) {
                finish();
            }
        });
        dialog.show();
    }

}
