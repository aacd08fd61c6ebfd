/*
 * Drives the app's screens under Robolectric against the test server, from the home list through
 * cart, settlement, coupons and payment. The helpers chain: openCart adds home products, logs in
 * with a code the server issued, and opens the cart; settle submits it and waits for the
 * settlement; enterPassword and orderDetail finish a payment. openCart reads the pickUp flag and
 * leaves the cart controller and home screen in fields, so later steps can resume the cart or
 * start a new cart. Tests change the server's stock or stop it part way through to check how each
 * screen reacts.
 */
package com.melvirio.mall.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvirio.mall.MainActivity;
import com.melvirio.mall.MallTestBase;
import com.melvirio.mall.R;
import com.melvirio.mall.common.A;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.PayHelper;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.UserInfo;
import com.alipay.sdk.app.PayTask;
import com.melvirio.mall.module.login.LoginActivity;
import com.melvirio.mall.module.order.OrderDetailActivity;
import com.melvirio.mall.module.settlement.CouponPagerActivity;
import com.melvirio.mall.module.settlement.ShopCartActivity;
import com.melvirio.mall.module.settlement.SubmitOrderActivity;
import com.melvirio.mall.module.store.StoreListTabActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cart, delivery time, settlement, coupons, paying an order. */
public class SettlementTest extends MallTestBase {

    /**
     * Used for the login and for the pay password reset, because the server's last SMS code is
     * looked up by this number.
     */
    private static final String MOBILE = "13800000009";

    /** Whether openCart picks up at the store (else delivery, with no address saved). */
    private boolean pickUp = true;
    /**
     * Kept so a test can pause and resume the cart, as coming back from another screen does, which
     * makes it reload.
     */
    private ActivityController<ShopCartActivity> cartScreen;
    /**
     * Set by openCart, so a test can return to the home list after an order and fill a second
     * cart.
     */
    private MainActivity mainScreen;

    /** The home list's rows (the list's own adapter, under its header). */
    private static ListAdapter home(MainActivity main) {
        ListView list = main.findViewById(R.id.home_listview);
        // The list has a header view, so its adapter is a HeaderViewListAdapter; unwrapping it
        // gives product rows with position 0 as the first row, and null before the list exists.
        return list == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The cart button of the home product with the given name, or null. */
    private static View addButton(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.home_listview);
        ListAdapter rows = home(main);
        // Each row holds two products, a left and a right half; the half whose views show the name
        // gives the add button of that same half.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            for (int[] ids : new int[][] {{R.id.product_grid_item_left_layout, R.id.product_grid_item_left_add},
                    {R.id.product_grid_item_right_layout, R.id.product_grid_item_right_add}}) {
                View half = row.findViewById(ids[0]);
                if (half != null && findText(half, name) != null) {
                    return row.findViewById(ids[1]);
                }
            }
        }
        return null;
    }

    /** The user the server's login endpoint returns for the mobile and its SMS code. */
    @SuppressWarnings("unchecked")
    private UserInfo serverLogin() {
        // The SMS code is requested first, so the server has a code to give back through
        // getLastSmsCode for the login.
        call(h -> RemoteClient.getInstance().getMemberService().getSmsCode(MOBILE, "imei", h));
        return ((DataResult<UserInfo>) call(h -> RemoteClient.getInstance().getMemberService()
                .login(MOBILE, server.getLastSmsCode(MOBILE), "imei", h))).getData();
    }

    private static Intent next(Activity activity) {
        Intent next;
        // Skips started intents without a component and returns the first one aimed at a screen
        // class, or null once none are left; each call takes intents off the queue.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next;
    }

    /** From the start: the products put in the cart from the home list, the cart icon, the login, the cart. */
    private ShopCartActivity openCart(String... names) {
        MainActivity main = startApp();
        // The home list fills from a server reply, so clicking waits until the first product's
        // button can be found.
        waitFor(() -> addButton(main, names[0]) != null);
        if (pickUp) {
            // As the store list's pick does (the cart's address row opens it).
            LocalStoreManager.from(main).setType(LocalStoreManager.STORE);
        }
        for (String name : names) {
            // A repeated name adds the same product again, so ("a", "a") puts two of it in the
            // cart.
            addButton(main, name).performClick();
        }
        main.findViewById(R.id.ac_main_cart_icon).performClick();
        // Not logged in yet, so the cart icon opens the login screen; the cart is started only
        // after the login succeeds.
        Intent login = next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Logs in with the user the server returned instead of typing into the login screen.
        LoginManager.from(screen).loginSuccess(screen, serverLogin());
        mainScreen = main;
        return cart(next(screen));
    }

    private ShopCartActivity cart(Intent cart) {
        assertEquals(ShopCartActivity.class.getName(), cart.getComponent().getClassName());
        cartScreen = Robolectric.buildActivity(ShopCartActivity.class, cart).setup();
        ShopCartActivity activity = cartScreen.get();
        // The total stays empty until the cart's first server reply is shown.
        waitFor(() -> ((TextView) activity.findViewById(R.id.ac_shop_cart_total_price)).getText().length() > 0);
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A reply of the app's own service call, as the app's handlers receive it. */
    private static Object call(Consumer<Handler> request) {
        // One-element array written by the anonymous handler; the wait ends at the first message
        // whose obj is set.
        Object[] reply = {null};
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.obj;
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    private static View cartRow(ShopCartActivity cart, int position) {
        ListView list = cart.findViewById(R.id.ac_shop_cart_list);
        // Unwrapping the header adapter makes position 0 the first cart row, not the list's
        // header.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    private static int cartRows(ShopCartActivity cart) {
        ListView list = cart.findViewById(R.id.ac_shop_cart_list);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Runs until the cart shows the total (each reload's reply). */
    private static void waitTotal(ShopCartActivity cart, String total) {
        TextView view = cart.findViewById(R.id.ac_shop_cart_total_price);
        // Every change reloads the cart from the server, so the test waits for the exact total
        // instead of reading it at once.
        waitFor(() -> view.getText().toString().equals(total));
    }

    /** The view of the shown dialog, once a dialog that holds it shows. */
    private static View inDialog(int id) {
        // Dialogs open after a click or a reply, so this waits until the latest dialog is showing
        // and contains the view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Sets a pay password through the server's SMS route, as the app's pay password screens send it. */
    private void setPayPassword(String password) {
        String token = LoginManager.from(RuntimeEnvironment.getApplication()).getToken();
        // The reset needs an SMS code issued for this token first; the reply code 0 below confirms
        // the server took the new password.
        call(h -> RemoteClient.getInstance().getMemberService().getResetPwdSms(MOBILE, token, "imei", h));
        DataResult<?> r = (DataResult<?>) call(h -> RemoteClient.getInstance().getMemberService()
                .resetPayPwdByVerify(null, A.eString(password), server.getLastSmsCode(MOBILE), token, "imei", h));
        assertEquals(0, r.getCode());
    }

    /** From the start, picking up at the store: the cart's submit, then the settlement. */
    private SubmitOrderActivity settle(String... names) {
        return settle(openCart(names));
    }

    private SubmitOrderActivity settle(ShopCartActivity cart) {
        cart.findViewById(R.id.ac_shop_cart_submit).performClick();
        Intent[] next = {null};
        // The cart checks with the server before it starts the settlement, so the next started
        // screen is awaited.
        waitFor(() -> (next[0] = next(cart)) != null);
        assertEquals(SubmitOrderActivity.class.getName(), next[0].getComponent().getClassName());
        SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, next[0]).setup().get();
        // The pay button is enabled only once the settlement has loaded its reply.
        waitFor(() -> submit.findViewById(R.id.order_submit_go_pay).isEnabled());
        return submit;
    }

    @Test
    public void cartIsPricedByTheServerAndReloadsOnEveryChange() {
        // Delivery with no address saved, so the cart cannot be submitted until a place is chosen.
        pickUp = false;
        ShopCartActivity cart = openCart("红富士苹果", "红富士苹果", "海南香蕉");
        // Delivery without an address: the row asks for one, the shipping note offers "add more".
        assertEquals(cart.getString(R.string.shop_cart_not_address_msg_1), text(cart, R.id.ac_shop_cart_consignee));
        // Worked numbers: the total of 19.50 plus the 29.50 still missing makes 49.00 for free
        // shipping.
        assertEquals("还差29.50元免运费，运费5.00元", text(cart, R.id.ac_shop_cart_shipping_info));
        cart.findViewById(R.id.ac_shop_cart_submit).performClick();
        assertEquals(cart.getString(R.string.shop_cart_not_address_msg_3), ShadowToast.getTextOfLatestToast());
        cart.findViewById(R.id.ac_shop_cart_coudan).performClick();
        Intent more = next(cart);
        assertEquals(MainActivity.class.getName(), more.getComponent().getClassName());
        // The same action extra, 2, is sent again by the empty cart's button at the end of this
        // test.
        assertEquals(2, more.getIntExtra("action", 0));
        // 19.50 is two apples at 6.80 each plus bananas at 5.90, prices the totals below bear out.
        assertEquals("¥19.50", text(cart, R.id.ac_shop_cart_total_price));

        // The address row opens the store list; a store picked there makes it a pick-up at that store.
        cart.findViewById(R.id.ac_shop_cart_address_layout).performClick();
        assertEquals(StoreListTabActivity.class.getName(), next(cart).getComponent().getClassName());
        LocalStoreManager.from(cart).setType(LocalStoreManager.STORE);
        // Bananas sold out before the reload, so only 2 × 6.80 = 13.60 is counted and they move
        // under an out-of-stock title.
        server.getMall().setStock("BJ001", "P1002", 0);
        cartScreen.pause().resume(); // back from the store list
        waitTotal(cart, "¥13.60");
        assertEquals(cart.getString(R.string.collect_self_adress), text(cart, R.id.ac_shop_cart_address_tag));
        assertEquals(3, cartRows(cart)); // apples, the out-of-stock title, bananas

        // Plus makes three apples, 3 × 6.80 = 20.40; each minus then takes 6.80 off, down to one
        // apple.
        cartRow(cart, 0).findViewById(R.id.shop_cart_item_add).performClick();
        waitTotal(cart, "¥20.40");
        cartRow(cart, 0).findViewById(R.id.shop_cart_item_del).performClick();
        waitTotal(cart, "¥13.60");
        cartRow(cart, 0).findViewById(R.id.shop_cart_item_del).performClick();
        waitTotal(cart, "¥6.80");
        // At one, minus asks first.
        cartRow(cart, 0).findViewById(R.id.shop_cart_item_del).performClick();
        inDialog(R.id.message_dialog_right).performClick();
        // Only sold-out bananas are left, which count for nothing, so the total is 0.00 and submit
        // is disabled.
        waitTotal(cart, "¥0.00");
        assertFalse(cart.findViewById(R.id.ac_shop_cart_submit).isEnabled());
        // With the apples gone, row 0 is the out-of-stock title and row 1 the bananas.
        cartRow(cart, 1).findViewById(R.id.shop_cart_not_stock_item_delete).performClick();
        inDialog(R.id.message_dialog_right).performClick();
        waitFor(() -> cart.findViewById(R.id.shop_cart_empty_button) != null
                && cart.findViewById(R.id.shop_cart_empty_button).isShown());
        assertEquals(0, ShopCartManager.from(cart).getNumberTotal());
        cart.findViewById(R.id.shop_cart_empty_button).performClick();
        assertEquals(2, next(cart).getIntExtra("action", 0));
    }

    @Test
    public void chosenDeliveryTimeIsShownAndSentWithTheNextCartCall() {
        ShopCartActivity cart = openCart("红富士苹果");
        // Kept to show that the chosen day differs from the one shown before choosing.
        String first = text(cart, R.id.ac_shop_cart_time);
        cart.findViewById(R.id.ac_shop_cart_time_layout).performClick();
        ((WheelView) inDialog(R.id.stm_select_item_day)).setCurrentItem(1);
        ((WheelView) inDialog(R.id.stm_select_item_hour)).setCurrentItem(2);
        inDialog(R.id.smt_select_item_ok).performClick();
        // Shown at once (date, week, hours), then as the next cart reply names it.
        String chosen = text(cart, R.id.ac_shop_cart_time);
        assertTrue(chosen, chosen.endsWith("14:00-16:00"));
        // The first ten characters are taken as the date part of the shown time.
        String date = chosen.substring(0, 10);
        assertFalse(first.startsWith(date));
        // The next cart reply replaces the shown text with the date and the time slot only.
        waitFor(() -> text(cart, R.id.ac_shop_cart_time).equals(date + " 14:00-16:00"));
    }

    @Test
    public void checkedCartOpensTheSettlementWithItsTotalsAndBalanceSwitch() {
        SubmitOrderActivity submit = settle("红富士苹果", "红富士苹果");
        assertNotNull(submit.getIntent().getStringExtra("orderKey"));
        // receiveType is 1 here because openCart, with pickUp left true, set the store pick-up
        // type.
        assertEquals(1, submit.getIntent().getIntExtra("receiveType", 0));
        assertEquals("¥13.60", text(submit, R.id.order_submit_product_total));
        assertEquals("¥0.00", text(submit, R.id.order_submit_shipping_fee));
        assertEquals("¥13.60", text(submit, R.id.order_submit_pay_amount));
        // The new user's balance of 200.00 covers the whole 13.60, so turning it on leaves 0.00 to
        // pay.
        assertEquals("¥200.00", text(submit, R.id.order_submit_balance));
        CheckBox balance = submit.findViewById(R.id.order_submit_is_balance);
        assertTrue(balance.isEnabled());
        balance.performClick();
        waitFor(() -> text(submit, R.id.order_submit_pay_amount).equals("¥0.00"));
        assertEquals("-¥13.60", text(submit, R.id.order_submit_balance_amount));
    }

    @Test
    public void checkingTheCartShowsAShortfallAndSurvivesANetworkFailure() {
        ShopCartActivity cart = openCart("红富士苹果", "海南香蕉");
        // The stock is changed after the cart has loaded, so only the submit's check finds the
        // shortfall.
        server.getMall().setStock("BJ001", "P1001", 0);
        cart.findViewById(R.id.ac_shop_cart_submit).performClick();
        assertEquals("红富士苹果已售罄", ((TextView) inDialog(R.id.message_dialog_content_title)).getText().toString());
        inDialog(R.id.message_dialog_right).performClick();
        // After the dialog is confirmed the cart reloads, and only the bananas, 5.90, are still
        // counted.
        waitTotal(cart, "¥5.90");
        assertEquals(3, cartRows(cart));

        // With the server gone, the submit's check fails: a failure toast shows and the cart stays
        // open.
        server.stop();
        cart.findViewById(R.id.ac_shop_cart_submit).performClick();
        waitFor(() -> cart.getString(R.string.request_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cart.isFinishing());
    }

    @Test
    public void aSettlementWithoutOrderKeyCloses() {
        // Without an orderKey extra the settlement closes right after it starts.
        assertTrue(Robolectric.buildActivity(SubmitOrderActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aUsableCouponPickedInItsTabRepricesTheSettlement() {
        SubmitOrderActivity submit = settle("土鸡蛋", "土鸡蛋", "土鸡蛋", "土鸡蛋");
        // Four eggs at 14.80 each make 59.20, enough for the 10-off coupon.
        assertEquals("¥59.20", text(submit, R.id.order_submit_pay_amount));
        String token = LoginManager.from(submit).getToken();
        // Adds a coupon to the account, so the pager shows one usable coupon and one unusable one.
        call(h -> RemoteClient.getInstance().getMemberService().checkCardCoupon("MALL2024", token, "imei", h));
        submit.findViewById(R.id.order_submit_coupon_layout).performClick();
        Intent choose = next(submit);
        CouponPagerActivity pager = Robolectric.buildActivity(CouponPagerActivity.class, choose).setup().get();
        waitFor(() -> text(pager, R.id.coupon_pager_available_tab).equals("可用优惠券(1)")
                && text(pager, R.id.coupon_pager_unavailable_tab).equals("不可用优惠券(1)"));
        // The first fragment holds the usable coupons.
        ListView usable = pager.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.coupon_list_view);
        assertNotNull(findText(usable.getAdapter().getView(0, null, usable), "新人红包"));
        usable.performItemClick(usable.getAdapter().getView(0, null, usable), 0, 0);
        assertTrue(pager.isFinishing());
        // Robolectric does not pass the finished pager's result on by itself, so it is given to
        // the settlement here.
        shadowOf(submit).receiveResult(choose, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        // 59.20 − 10.00 = 49.20 once the settlement has been repriced with the coupon.
        waitFor(() -> text(submit, R.id.order_submit_pay_amount).equals("¥49.20"));
        assertEquals("-¥10.00", text(submit, R.id.order_submit_coupon_amount));
    }

    @Test
    public void theCouponPagesKeepTheirListsWhenRecreated() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginManager.from(login).loginSuccess(login, serverLogin());
        // couponId 0 with a product amount of 40, below the coupon's 49 minimum.
        Intent intent = new Intent(login, CouponPagerActivity.class).putExtra("couponId", 0).putExtra("productAmount", 40f);
        ActivityController<CouponPagerActivity> pager = Robolectric.buildActivity(CouponPagerActivity.class, intent).setup();
        // The new user's 10-off-49 coupon does not suit 40: one unusable coupon, on the second page.
        waitFor(() -> text(pager.get(), R.id.coupon_pager_unavailable_tab).equals("不可用优惠券(1)"));
        // Recreated, the pager must load its lists again and show the same counts.
        pager.recreate(); // as a rotation does
        waitFor(() -> text(pager.get(), R.id.coupon_pager_unavailable_tab).equals("不可用优惠券(1)"));
        assertEquals("可用优惠券(0)", text(pager.get(), R.id.coupon_pager_available_tab));
    }

    @Test
    public void aCartWhosePlaceHasNoStoreIsNotSubmitted() {
        ShopCartActivity cart = openCart("红富士苹果");
        // As an address that no store serves leaves it, back from the store list.
        LocalStoreManager.from(cart).setDefaultStore(null);
        cartScreen.pause().resume();
        waitFor(() -> cart.findViewById(R.id.ac_shop_cart_submit).isEnabled());
        cart.findViewById(R.id.ac_shop_cart_submit).performClick();
        assertEquals(cart.getString(R.string.address_no_service_message), ShadowToast.getTextOfLatestToast());
        // Nothing is started: the toast is the only result of the click.
        assertNull(next(cart));
    }

    /** Enters the pay password in the dialog that paying by balance opens. */
    private static void enterPassword(SubmitOrderActivity submit, String password) {
        // Paying by balance opens the password dialog instead of paying at once.
        submit.findViewById(R.id.order_submit_go_pay).performClick();
        ((TextView) inDialog(R.id.password_dialog_edit)).setText(password);
    }

    /** The order detail the settlement opens as it closes. */
    private static void orderDetail(SubmitOrderActivity submit) {
        Intent[] next = {null};
        waitFor(() -> (next[0] = next(submit)) != null);
        assertEquals(OrderDetailActivity.class.getName(), next[0].getComponent().getClassName());
        // The settlement closes as it opens the order detail, which gets the new order's number.
        assertTrue(submit.isFinishing());
        assertNotNull(next[0].getStringExtra("order_sn"));
        // Starting the detail screen checks that it opens from that intent.
        Robolectric.buildActivity(OrderDetailActivity.class, next[0]).setup();
    }

    @Test
    public void anOrderPaidByBalanceWithThePayPasswordLeavesTheCart() {
        SubmitOrderActivity submit = settle("红富士苹果");
        // The password is set on the server after the settlement has opened, before paying.
        setPayPassword("123456");
        ((CheckBox) submit.findViewById(R.id.order_submit_is_balance)).performClick();
        waitFor(() -> text(submit, R.id.order_submit_pay_amount).equals("¥0.00"));

        enterPassword(submit, "654321");
        // A wrong password shows the server's error and leaves the one cart item in place.
        assertEquals("支付密码错误", ((TextView) inDialog(R.id.confrim_dialog_desc)).getText().toString());
        assertEquals(1, ShopCartManager.from(submit).getNumberTotal());

        enterPassword(submit, "123456");
        orderDetail(submit);
        assertEquals(0, ShopCartManager.from(submit).getNumberTotal());
        String token = LoginManager.from(submit).getToken();
        DataResult<?> money = (DataResult<?>) call(h -> RemoteClient.getInstance().getMemberService().getUserAmount(token, "imei", h));
        // 200.00 − 6.80 = 193.20 left on the account after the balance payment.
        assertEquals(193.2, ((Number) money.getData()).doubleValue(), 0.001);
    }

    @Test
    public void anOrderPaidByWeChatIsToldUnpaidAndOpensItsDetail() {
        SubmitOrderActivity submit = settle("红富士苹果");
        // With no other way chosen, the pay button goes to WeChat, which is not installed here;
        // the order detail still opens and the cart is emptied.
        submit.findViewById(R.id.order_submit_go_pay).performClick();
        orderDetail(submit);
        assertEquals(submit.getString(R.string.pay_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShopCartManager.from(submit).getNumberTotal());
    }

    @Test
    public void anAlipayThatPaysIsReportedPaid() {
        SubmitOrderActivity submit = settle("红富士苹果");
        ((CheckBox) submit.findViewById(R.id.order_submit_alipay)).performClick();
        // A static hook that makes the Alipay call return this status; it is set back in finally,
        // so other tests get the value they expect.
        PayTask.testResultStatus = PayHelper.ALIPAY_SUCCESS;
        try {
            submit.findViewById(R.id.order_submit_go_pay).performClick();
            orderDetail(submit);
        } finally {
            PayTask.testResultStatus = "6001";
        }
        assertEquals(submit.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatsPayCallbackIsPassedToPayHelper() {
        List<String> results = new ArrayList<>();
        // Each reply the listener gets is kept as the complete flag and the message, to compare in
        // order.
        PayHelper.from(Robolectric.buildActivity(Activity.class).setup().get())
                .setOnListener((complete, msg) -> results.add(complete + " " + msg));
        for (int code : new int[] {0, -2}) {
            // The extras hold a pay response with the given error code; codes 0 and -2 give
            // success and cancellation.
            Intent resp = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                    .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", code);
            // The entry screen passes the response on and closes, so it finishes during setup.
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, resp).setup().get().isFinishing());
        }
        assertEquals(Arrays.asList("true 支付成功", "false 支付已取消"), results);
    }

    @Test
    public void withNoBalanceLeftTheBalanceSwitchIsOffAndDisabled() {
        // Fourteen eggs are 14 × 14.80 = 207.20, more than the 200.00 balance, so the balance part
        // stops at −200.00 and nothing is left.
        String[] eggs = new String[14];
        Arrays.fill(eggs, "土鸡蛋");
        SubmitOrderActivity submit = settle(eggs);
        setPayPassword("123456");
        ((CheckBox) submit.findViewById(R.id.order_submit_is_balance)).performClick();
        waitFor(() -> text(submit, R.id.order_submit_balance_amount).equals("-¥200.00"));
        enterPassword(submit, "123456");
        orderDetail(submit);

        // Back on the home list, already logged in, so the cart icon opens the cart directly.
        addButton(mainScreen, "红富士苹果").performClick();
        mainScreen.findViewById(R.id.ac_main_cart_icon).performClick();
        SubmitOrderActivity next = settle(cart(next(mainScreen)));
        CheckBox balance = next.findViewById(R.id.order_submit_is_balance);
        // With the balance used up, the switch shows 0.00 and cannot be turned on.
        assertEquals("¥0.00", text(next, R.id.order_submit_balance));
        assertFalse(balance.isChecked());
        assertFalse(balance.isEnabled());
    }
}
