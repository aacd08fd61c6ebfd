package com.melvirio.mall.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.HeaderViewListAdapter;

import com.melvirio.mall.MainActivity;
import com.melvirio.mall.MallTestBase;
import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.entity.AddressBase;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.OrderPay;
import com.melvirio.mall.entity.ShopCartInfo;
import com.melvirio.mall.entity.ShopCartProductBase;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.module.login.LoginActivity;
import com.melvirio.mall.module.order.OrderActivity;
import com.melvirio.mall.module.order.OrderDetailActivity;
import com.melvirio.mall.module.order.OrderFragment;
import com.melvirio.mall.module.order.OrderPagerFragment;
import com.melvirio.mall.module.store.StoreDetailMapActivity;
import com.melvirio.mall.proxy.OrderService;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.view.PageListView;

import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The orders tab, order detail, cancel, pay again, OrderActivity. */
public class OrderTest extends MallTestBase {

    private MainActivity main;
    private String token;

    private String imei() {
        return MallApplication.getApplication(main).getDeviceId_2();
    }

    private static OrderService orders() {
        return RemoteClient.getInstance().getOrderService();
    }

    /** Sends a request with a main-looper handler and waits for its reply. */
    private static Message call(Consumer<Handler> request) {
        Message[] got = {null};
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        });
        waitFor(() -> got[0] != null);
        return got[0];
    }

    /** Starts the app, opens the orders tab and returns its pager fragment (logged out). */
    private OrderPagerFragment openOrdersTab() {
        main = startApp();
        main.findViewById(R.id.ac_main_menu_order).performClick();
        waitFor(() -> pager() != null && pager().getView() != null);
        return pager();
    }

    private OrderPagerFragment pager() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderPagerFragment) {
                return (OrderPagerFragment) f;
            }
        }
        return null;
    }

    /** Logs in at the server's login endpoint (token kept for making orders) without telling the app. */
    @SuppressWarnings("unchecked")
    private UserInfo serverLogin() {
        String mobile = "13800000010";
        call(h -> RemoteClient.getInstance().getMemberService().getSmsCode(mobile, imei(), h));
        Message m = call(h -> RemoteClient.getInstance().getMemberService().login(mobile, server.getLastSmsCode(mobile), imei(), h));
        UserInfo user = ((DataResult<UserInfo>) m.obj).getData();
        token = user.getUserToken();
        return user;
    }

    /** The login prompt's button opens login; the app is then told of the server's login. */
    private void loginFromPrompt(UserInfo user) {
        main.findViewById(R.id.order_not_login_button).performClick();
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        LoginManager.from(main).loginSuccess(login, user);
        waitFor(() -> pager().getView().findViewById(R.id.order_list_pager_view) != null
                && ((ViewPager) pager().getView().findViewById(R.id.order_list_pager_view)).getAdapter() != null);
    }

    /** Makes an order of one P1001 picked up at BJ001 through the checkout's calls: cart, order, createOrder. */
    @SuppressWarnings("unchecked")
    private String makeOrder(int isMoney, String pwd) {
        ShopCartProductBase p = new ShopCartProductBase();
        p.setId(1001);
        p.setNumber(1);
        Message cart = call(h -> orders().showCart("BJ001", null, 0, 0, 1, Arrays.asList(p), token, imei(), h));
        String key = ((DataResult<ShopCartInfo>) cart.obj).getData().getKey();
        assertEquals(0, call(h -> orders().showOrderSettlement(isMoney, 1, 0, key, "BJ001", token, imei(), h)).what);
        Message made = call(h -> orders().createOrder(key, pwd, isMoney, "ALI", 1, 0, "BJ001", token, imei(), h));
        return ((DataResult<OrderPay>) made.obj).getData().getOrderSn();
    }

    private OrderFragment tab(int index) {
        ViewPager vp = pager().getView().findViewById(R.id.order_list_pager_view);
        return (OrderFragment) ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(index);
    }

    private static PageListView list(OrderFragment tab) {
        return tab.getView() == null ? null : (PageListView) tab.getView().findViewById(R.id.order_list_view);
    }

    private static int rows(OrderFragment tab) {
        PageListView l = list(tab);
        return l == null || l.getAdapter() == null ? -1 : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }


    /** Sets the pay password by the SMS route, so that orders can be paid by balance. */
    private void setPayPassword() {
        call(h -> RemoteClient.getInstance().getMemberService().getResetPwdSms(null, token, imei(), h));
        String code = server.getLastSmsCode("13800000010");
        assertEquals(0, call(h -> RemoteClient.getInstance().getMemberService().resetPayPwdByVerify(null, "123456", code, token, imei(), h)).what);
    }

    /** The row view of the given tab's list at a position, as the list shows it. */
    private static View row(OrderFragment tab, int position) {
        PageListView l = list(tab);
        return l.getAdapter().getView(position, null, l);
    }

    /** Clicks the row's content and opens the order detail it starts. */
    private OrderDetailActivity openDetail(OrderFragment tab, int position) {
        row(tab, position).findViewById(R.id.order_list_item_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        waitFor(() -> ((ListView) detail.findViewById(R.id.order_detail_product_list)).getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) ((ListView) detail.findViewById(R.id.order_detail_product_list)).getAdapter()).getWrappedAdapter() != null);
        return detail;
    }

    @Test
    public void ordersTabPromptsLoginThenPagesFourStatusTabs() {
        OrderPagerFragment tabs = openOrdersTab();
        View prompt = tabs.getView().findViewById(R.id.order_not_login_button);
        assertNotNull(prompt);
        UserInfo user = serverLogin();
        String[] sns = new String[12];
        for (int i = 0; i < sns.length; i++) {
            sns[i] = makeOrder(0, null);
        }
        server.getMall().finishOrder(sns[0]);
        loginFromPrompt(user);
        // all (4): a first page of ten, then the rest on load-more
        waitFor(() -> rows(tab(0)) == 10);
        PageListView all = list(tab(0));
        AbsListView.OnScrollListener scroll = all.getOnScrollListener();
        int last = all.getAdapter().getCount();
        scroll.onScroll(all, 0, last, last);
        scroll.onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(tab(0)) == 12);
        // to pay (1), to receive (2), done (3)
        pager().getView().findViewById(R.id.order_list_pager_wait_pay_tab).performClick();
        waitFor(() -> rows(tab(1)) == 10);
        waitFor(() -> rows(tab(3)) == 1);
        assertNotNull(findText(row(tab(3), 0), "已完成"));
        // pull to refresh shows an order finished since
        server.getMall().finishOrder(sns[1]);
        tab(3).onRefresh();
        waitFor(() -> rows(tab(3)) == 2);
        // logging out brings the prompt back
        LoginManager.from(main).logout();
        waitFor(() -> pager().getView().findViewById(R.id.order_not_login_button).isShown());
    }

    @Test
    public void orderDetailShowsProductsCodeLogsAmountsAndPickUpStoreOpensItsMap() {
        openOrdersTab();
        UserInfo user = serverLogin();
        setPayPassword();
        String sn = makeOrder(1, "123456");
        loginFromPrompt(user);
        waitFor(() -> rows(tab(0)) == 1);
        OrderDetailActivity detail = openDetail(tab(0), 0);
        ListView products = detail.findViewById(R.id.order_detail_product_list);
        assertEquals("待自提", detail.getHeadTitle().getText().toString());
        assertEquals(sn, ((TextView) detail.findViewById(R.id.order_detail_sn)).getText().toString());
        assertNotNull(findText(products.getAdapter().getView(1, null, products), "红富士苹果 (500g)"));
        View gift = products.getAdapter().getView(2, null, products);
        assertNotNull(findText(gift, "环保购物袋 (1个)"));
        assertNotNull(findText(gift, "环保购物袋").getCompoundDrawables()[0]);
        ImageView code = detail.findViewById(R.id.order_detail_code_image);
        assertTrue(code.isShown() && code.getDrawable() != null);
        assertEquals(6, ((TextView) detail.findViewById(R.id.order_detail_code)).getText().length());
        assertEquals("-¥6.80", ((TextView) detail.findViewById(R.id.order_detail_money)).getText().toString());
        assertEquals("¥6.80", ((TextView) detail.findViewById(R.id.order_detail_pay_amount)).getText().toString());
        ListView logs = detail.findViewById(R.id.order_detail_log_list);
        assertEquals(2, logs.getAdapter().getCount());
        assertNotNull(findText(logs.getAdapter().getView(0, null, logs), "余额支付"));
        assertTrue(!detail.findViewById(R.id.order_detail_bottom_bar).isShown());
        TextView address = detail.findViewById(R.id.order_detail_address);
        assertTrue(address.getText().toString().contains("王府井"));
        address.performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(StoreDetailMapActivity.class.getName(), map.getComponent().getClassName());
        StoreDetailMapActivity mapScreen = Robolectric.buildActivity(StoreDetailMapActivity.class, map).setup().get();
        assertTrue(mapScreen.getHeadTitle().getText().toString().contains("王府井"));
    }

    /** Logs in from the orders tab with one unpaid (Alipay) order made first. */
    private String loginWithUnpaidOrder() {
        openOrdersTab();
        UserInfo user = serverLogin();
        String sn = makeOrder(0, null);
        loginFromPrompt(user);
        waitFor(() -> rows(tab(0)) == 1 && rows(tab(1)) == 1);
        return sn;
    }

    @Test
    public void cancellingFromTheListMarksTheRowAndMovesTheOrderOutOfToPay() {
        loginWithUnpaidOrder();
        row(tab(0), 0).findViewById(R.id.order_list_item_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.message_dialog_right).performClick();
        waitFor(() -> findText(row(tab(0), 0), "已取消") != null);
        View cancelled = row(tab(0), 0);
        assertEquals(View.GONE, cancelled.findViewById(R.id.order_list_item_pay).getVisibility());
        assertEquals(View.GONE, cancelled.findViewById(R.id.order_list_item_cancel).getVisibility());
        // showing the to-pay tab again reloads it without the cancelled order
        pager().getView().findViewById(R.id.order_list_pager_wait_pay_tab).performClick();
        waitFor(() -> rows(tab(1)) == 0);
    }

    @Test
    public void payingAgainFromTheListAndTheDetailStaysUnpaid() {
        loginWithUnpaidOrder();
        row(tab(0), 0).findViewById(R.id.order_list_item_pay).performClick();
        waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, row(tab(0), 0).findViewById(R.id.order_list_item_pay).getVisibility());
        ShadowToast.reset();
        OrderDetailActivity detail = openDetail(tab(0), 0);
        TextView pay = detail.findViewById(R.id.order_detail_button);
        assertEquals("去支付", pay.getText().toString());
        pay.performClick();
        waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isShown());
    }

    @Test
    public void orderActivityListsTheOrdersOfItsType() {
        loginWithUnpaidOrder();
        Intent intent = new Intent(main, OrderActivity.class).putExtra("orderType", OrderFragment.WAIT_PAY);
        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        assertEquals("待付款", screen.getHeadTitle().getText().toString());
        waitFor(() -> {
            ListView l = screen.findViewById(R.id.order_list_view);
            return l != null && ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount() == 1;
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDeliveryOrderShowsItsConsigneeAddressInTheListAndTheDetail() {
        openOrdersTab();
        UserInfo user = serverLogin();
        // saved as the address screen saves a picked place: codes, and the city and place as text
        AddressBase a = new AddressBase();
        a.setName("张三");
        a.setMobile("13800000010");
        a.setHouseNumber("2单元");
        a.setLatitude(39.9143);
        a.setLongitude(116.4108);
        a.setProvince("110000");
        a.setCity("010");
        a.setArea("110101");
        a.setDefault(1);
        a.setAddress("北京市 王府井百货大楼");
        a.setToken(token);
        a.setImei(imei());
        assertEquals(0, call(h -> RemoteClient.getInstance().getMemberService().saveAddress(a, h)).what);
        ShopCartProductBase p = new ShopCartProductBase();
        p.setId(1001);
        p.setNumber(1);
        Message cart = call(h -> orders().showCart("BJ001", null, 0, 0, 2, Arrays.asList(p), token, imei(), h));
        String key = ((DataResult<ShopCartInfo>) cart.obj).getData().getKey();
        assertEquals(0, call(h -> orders().showOrderSettlement(0, 2, 0, key, "BJ001", token, imei(), h)).what);
        assertEquals(0, call(h -> orders().createOrder(key, null, 0, "ALI", 2, 0, "BJ001", token, imei(), h)).what);
        loginFromPrompt(user);
        waitFor(() -> rows(tab(0)) == 1);
        assertEquals("张三 北京市东城区北京市 王府井百货大楼2单元",
                ((TextView) row(tab(0), 0).findViewById(R.id.order_list_item_store)).getText().toString());
        OrderDetailActivity detail = openDetail(tab(0), 0);
        assertEquals(View.GONE, detail.findViewById(R.id.order_detail_store_layout).getVisibility());
        assertEquals("张三  13800000010", ((TextView) detail.findViewById(R.id.order_detail_consignee_name)).getText().toString());
        assertEquals("东城区北京市 王府井百货大楼2单元",
                ((TextView) detail.findViewById(R.id.order_detail_deliver_address)).getText().toString());
        assertEquals("+¥5.00", ((TextView) detail.findViewById(R.id.order_detail_shipping_fee)).getText().toString());
    }
}
