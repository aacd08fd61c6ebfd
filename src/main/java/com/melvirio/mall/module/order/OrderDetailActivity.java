/*
 * Shows the detail of one order, fetched by the serial number in the intent extra "order_sn".
 * initView inflates a header and a footer around the product ListView. The header holds the
 * serial, the QR code and the pick-up or delivery block; the footer holds the price breakdown and
 * the order log list. loadData requests the order, and httpCallBack passes the result to
 * showOrderDetail. That method fills the views, builds the adapters and stores currentOrderDetail,
 * which the pay button and the store address tap then use. A completed payment hides the button
 * and reloads the order.
 */
package com.melvirio.mall.module.order;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.melvirio.mall.R;
import com.melvirio.mall.common.PayHelper;
import com.melvirio.mall.entity.AddressBase;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.OrderDetail;
import com.melvirio.mall.entity.OrderLog;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.module.store.StoreDetailMapActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.QRCodeUtil;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.xquick.XView;

import java.util.List;

public class OrderDetailActivity extends BaseActivity {

    @XView(R.id.order_detail_product_list)
    private ListView mProductList;
    @XView(R.id.order_detail_bottom_bar)
    private LinearLayout mBottomBar;
    @XView(R.id.order_detail_button)
    private TextView mButton;
    /**
     * Set true only by showOrderDetail when status is 1 and pay status is 0. Until then the bottom
     * button does nothing.
     */
    private boolean isPay = false;


    /**
     * Empty string when the extras lack "order_sn". It stays null when the intent has no extras.
     */
    private String orderSn;
    private TextView mOrderSn;
    private ImageView mImageCode;
    private TextView mCode;
    private TextView mAddress;
    private TextView mTime;
    private TextView mProductTotal;
    private TextView mShipFee;
    private FrameLayout mShipFeeLayout;
    private TextView mMoney;
    private TextView mPayAmount;
    private TextView mPayAmountTag;
    private View mListHead;
    private View mOrderLogs;


    /*****deliver****/
    private LinearLayout mStoreLayout;
    private LinearLayout mAddressLayout;
    private TextView mConsignee;
    private TextView mConsigneeAddress;
    private TextView mConsigneeTime;
    private View mImagePadding;

    private TextView mCreateTime;

    private TextView mTextCoupon;

    private ListView mOrderLogList;
    private OrderDetailAdapter adapter = null;
    /**
     * Last order shown successfully, used by the address tap and goPay.
     */
    private OrderDetail currentOrderDetail;

    @Override
    protected int getContentViewID() {
        return R.layout.order_detail;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        if (getIntent().getExtras()!= null) {
            orderSn = getIntent().getExtras().getString("order_sn", "");
        }

        // Inflated without a parent, which is what the InflateParams suppression covers.
        mListHead = LayoutInflater.from(this).inflate(R.layout.order_detail_list_head,  null);

        mOrderSn = (TextView)mListHead.findViewById(R.id.order_detail_sn);

        mImageCode = (ImageView)mListHead.findViewById(R.id.order_detail_code_image);
        mCode = (TextView)mListHead.findViewById(R.id.order_detail_code);
        mAddress = (TextView)mListHead.findViewById(R.id.order_detail_address);
        mTime = (TextView)mListHead.findViewById(R.id.order_detail_time);

        mStoreLayout = (LinearLayout)mListHead.findViewById(R.id.order_detail_store_layout);
        mAddressLayout = (LinearLayout)mListHead.findViewById(R.id.order_detail_address_layout);

        mConsignee = (TextView)mListHead.findViewById(R.id.order_detail_consignee_name);
        mConsigneeAddress = (TextView)mListHead.findViewById(R.id.order_detail_deliver_address);
        mConsigneeTime = (TextView)mListHead.findViewById(R.id.order_detail_deliver_time);

        mImagePadding = mListHead.findViewById(R.id.order_detail_code_image_padding);

        // Tapping the store address is handled in onClick, which opens the store map screen.
        mAddress.setOnClickListener(this);

        // The header and footer are added here, before showOrderDetail calls setAdapter. Older
        // ListView versions reject addHeaderView and addFooterView after an adapter is set.
        mProductList.addHeaderView(mListHead);

        mOrderLogs = LayoutInflater.from(this).inflate(R.layout.order_detail_list_log, null);

        mOrderLogList = (ListView)mOrderLogs.findViewById(R.id.order_detail_log_list);

        mProductTotal = (TextView)mOrderLogs.findViewById(R.id.order_detail_product_total);
        mMoney = (TextView)mOrderLogs.findViewById(R.id.order_detail_money);
        mPayAmount = (TextView)mOrderLogs.findViewById(R.id.order_detail_pay_amount);
        mPayAmountTag = (TextView)mOrderLogs.findViewById(R.id.order_detail_pay_amount_tag);
        mShipFee = (TextView)mOrderLogs.findViewById(R.id.order_detail_shipping_fee);
        mShipFeeLayout = (FrameLayout)mOrderLogs.findViewById(R.id.order_detail_shipping_fee_layout);

        mCreateTime = (TextView)mOrderLogs.findViewById(R.id.order_detail_create_time);

        mTextCoupon = (TextView)mOrderLogs.findViewById(R.id.order_detail_coupon);

        // The footer also holds the log ListView, filled in showOrderDetail.
        mProductList.addFooterView(mOrderLogs);

    }

    @Override
    protected void bindEvent() {
        this.setListViewImageLoaderScrollListener(mProductList, null);
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_detail_button:
                // Only starts payment when showOrderDetail found the order unpaid and open.
                if(isPay){
                    goPay();
                }
                break;
            case R.id.order_detail_address:
                Bundle bundle = new Bundle();
                // Passes the store id and name so the map screen can show the pick-up store.
                bundle.putSerializable("store_id", currentOrderDetail.getStoreId());
                bundle.putSerializable("store_name", currentOrderDetail.getStoreName());
                ActivityUtil.startActivity(this, StoreDetailMapActivity.class, bundle);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Pays by the loaded order's serial. When payment completes, the button is hidden and the
     * detail is reloaded. The result message is shown as a toast either way.
     */
    private void goPay() {
        //pay
        PayHelper.from(this).setOnListener(new PayHelper.OnPayHelperListener() {
            @Override
            public void onPayResult(boolean isComplete, String msg) {
                if(isComplete){
                    mButton.setVisibility(View.GONE);
                    OrderDetailActivity.this.loadData();
                }
                MyToast.show(OrderDetailActivity.this, msg);
            }
        }).pay(currentOrderDetail.getOrderSn());
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Sends the serial with the user token and device id. The response is delivered through
        // httpCallback to httpCallBack.
        RemoteClient.getInstance().getOrderService().getOrderInfo(orderSn, getToken(), getUniqueDeviceId(), this.httpCallback);
    }

    /**
     * Code 0 carries the order result. When the data or its products are null, the method returns
     * before super.httpCallBack, leaving the empty or failure view that showOrderDetail set. Other
     * codes go straight to super.
     */
    @Override
    protected void httpCallBack(int what, Object obj, Bundle data) {
        switch (what) {
            case 0:
                @SuppressWarnings("unchecked")
                DataResult<OrderDetail> result = (DataResult<OrderDetail>) obj;
                this.showOrderDetail(result.getData());
                if (result.getData() == null || result.getData().getProducts() == null) return;
                break;
        }
        super.httpCallBack(what, obj, data);
        // Set once, after a code 0 response that went through super.
        if (what == 0 && !this.isDialogLoadView) {
            this.isDialogLoadView = true;
        }
    }

    /**
     * Three outcomes: null data shows the empty view, data without products shows the failure
     * view, and anything else fills the screen.
     */
    private void showOrderDetail(OrderDetail data) {
        if (data == null) {
            super.loadEmpty();
        } else if (data.getProducts() == null) {
            super.loadFailure();
        } else {
            currentOrderDetail = data;
            getHeadTitle().setText(data.getStatusName());
            mOrderSn.setText(data.getOrderSn());
            adapter = new OrderDetailAdapter(this, data.getProducts(), imageLoader);
            mProductList.setAdapter(adapter);
            // Only an open, unpaid order keeps the bottom bar, with a pay label. Otherwise the
            // whole bar is hidden, and nothing here shows it again on reload.
            if(data.getStatus() == 1
                    && data.getPayStatus() == 0){
                mButton.setText(R.string.go_pay);
                isPay = true;
            }else{
                mBottomBar.setVisibility(View.GONE);
            }

            // A non-empty dimension string is drawn as a 500 pixel QR code and the placeholder
            // padding is hidden. If encoding fails, the stack trace is printed and the image view
            // gets no bitmap.
            if(StringUtil.isEmpty(data.getDimension())){
                mImageCode.setVisibility(View.GONE);
            }else{
                mImagePadding.setVisibility(View.GONE);
                mImageCode.setVisibility(View.VISIBLE);
                try {
                    Bitmap code = QRCodeUtil.createQRCode(data.getDimension(), 500);
                    mImageCode.setImageBitmap(code);
                }catch(WriterException e){
                    e.printStackTrace();
                }
            }

            mCreateTime.setText(data.getCreateTime());
            // Shipping is prefixed "+", while balance money and coupon are prefixed "-". For
            // example, a shipping amount of 3.5 shows as "+" then the sign then "3.50".
            mProductTotal.setText(String.format("%s%.2f", StringUtil.getRMBSign(), data.getProductTotal()));
            mShipFee.setText(String.format("+%s%.2f", StringUtil.getRMBSign(), data.getShipAmount()));
            mMoney.setText(String.format("-%s%.2f", StringUtil.getRMBSign(), data.getMoney()));
            mTextCoupon.setText(String.format("-%s%.2f", StringUtil.getRMBSign(), data.getCouponAmount()));
            mPayAmount.setText(String.format("%s%.2f", StringUtil.getRMBSign(), data.getPayAmount()));
            // Only a paid order switches to the total label. Otherwise the label keeps its layout
            // text.
            if(data.getPayStatus() == 1){
                mPayAmountTag.setText(R.string.price_total_tag_);
            }

            // Pick-up (type 1) hides the shipping fee and shows the store block with the collect
            // key, store address and booked time. Delivery (type 2) shows the address block,
            // filled only when an address is present.
            if(currentOrderDetail.getReceiveType() == 1){
                //self
                mShipFeeLayout.setVisibility(View.GONE);
                mStoreLayout.setVisibility(View.VISIBLE);
                mAddressLayout.setVisibility(View.GONE);

                mCode.setText(data.getCollectKey());
                mAddress.setText(data.getStoreAddress());
                mTime.setText(String.format("%s %s", data.getBespokeDay(), data.getBespokeTime()));

            }else if(currentOrderDetail.getReceiveType() == 2){
                //deliver
                mStoreLayout.setVisibility(View.GONE);
                mAddressLayout.setVisibility(View.VISIBLE);

                if(currentOrderDetail.getAddress() != null){
                    AddressBase address = currentOrderDetail.getAddress();
                    // Name and mobile are separated by two spaces. The address joins area, street
                    // and house number with no separators.
                    mConsignee.setText(String.format("%s  %s", address.getName(),  address.getMobile()));
                    mConsigneeAddress.setText(String.format("%s%s%s", address.getAreaName(), address.getAddress(), address.getHouseNumber()));
                    mConsigneeTime.setText(String.format("%s %s", data.getBespokeDay(), data.getBespokeTime()));
                }
            }

            // Logs are shown in the ListView inside the footer. With null logs, no adapter is set.
            if(currentOrderDetail.getLogs()!=null){
                List<OrderLog> logs = currentOrderDetail.getLogs();
                mOrderLogList.setAdapter(new OrderLogAdapter(this, logs));
            }

        }
    }
}
