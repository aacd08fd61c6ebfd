/*
 * Opens each account, order, address, coupon, settlement, category and cart screen with the extras
 * it reads, against the test server, and checks the first reply it shows. Shared helpers log in
 * with an SMS code taken from the server, set a default store, launch activities, host fragments
 * and confirm dialogs. settle and order chain these into a priced settlement and a placed order,
 * which later tests build on.
 */
package com.melvirio.mall.oldversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvirio.mall.MainActivity;
import com.melvirio.mall.MallTestBase;
import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.OrderProduct;
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.home.IMainChangeListener;
import com.melvirio.mall.module.home.ProductCategoryFragment;
import com.melvirio.mall.module.login.LoginActivity;
import com.melvirio.mall.module.login.UpdateActivity;
import com.melvirio.mall.module.login.UpdateSubmitActivity;
import com.melvirio.mall.module.shopcart.CouponPagerActivity;
import com.melvirio.mall.module.shopcart.SelectTimePopupWindow;
import com.melvirio.mall.module.shopcart.SettlementActivity;
import com.melvirio.mall.module.shopcart.ShopCartAdapter;
import com.melvirio.mall.module.user.MyBeanActivity;
import com.melvirio.mall.module.user.MyBeanLogFragment;
import com.melvirio.mall.module.user.MyOrderActivity;
import com.melvirio.mall.module.user.OrderDetailActivity;
import com.melvirio.mall.module.user.SaveAddressActivity;
import com.melvirio.mall.module.user.SelectAddressActivity;
import com.melvirio.mall.module.user.UserCenterActivity;
import com.melvirio.mall.module.user.UserMainFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The other-version screens: each opens with the intent its old callers gave it and shows its first reply. */
public class OtherVersionScreensTest extends MallTestBase {

    /**
     * The account's phone number, used to log in and expected wherever the user's number is shown.
     */
    private static final String MOBILE = "13800000012";

    /** A fragment host that takes the drawer calls UserMainFragment makes on its activity. */
    public static class Host extends FragmentActivity implements IMainChangeListener {
        /**
         * Stays -1 until closeDrawer is called, then holds the position it was passed.
         */
        int closed = -1;
        public void onStoreChanged(StoreInfo store) { }
        public void onStoreError(String msg) { }
        public void openDrawer(int position) { }
        public void closeDrawer(int position) { closed = position; }
        public void productImageView(ImageView imageView) { }
    }

    private void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_input_login_id)).setText(MOBILE);
        // Requesting a code makes the server record one for this number, which is then typed in as
        // a user would.
        login.findViewById(R.id.login_get_code).performClick();
        waitFor(() -> server.getLastSmsCode(MOBILE) != null);
        ((TextView) login.findViewById(R.id.login_input_code)).setText(server.getLastSmsCode(MOBILE));
        login.findViewById(R.id.login_submit).performClick();
        // Login completes asynchronously, so the test waits until the login manager reports it.
        waitFor(() -> LoginManager.from(login).isLogin());
    }

    private static void store() {
        // Sets store 1, code BJ001, as the default, so that screens which read the default store
        // have one.
        LocalStoreManager.from(RuntimeEnvironment.getApplication()).setDefaultStore(new Gson().fromJson(
                "{\"storeId\":1,\"storeCode\":\"BJ001\",\"storeName\":\"美维生鲜·王府井店\"}", StoreInfo.class));
    }

    private static <T extends Activity> T open(Class<T> type, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() runs create, start and resume and makes the activity visible, so its views are
        // ready when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Bundle extras(String key, Object value) {
        Bundle b = new Bundle();
        // Integers go in as ints; any other value is cast to String, so passing another type
        // throws ClassCastException.
        if (value instanceof Integer) {
            b.putInt(key, (Integer) value);
        } else {
            b.putString(key, (String) value);
        }
        return b;
    }

    private static <T extends Fragment> T host(FragmentActivity host, T fragment) {
        // commitNow attaches the fragment to the content view synchronously, so its views exist
        // when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The settlement priced by the server for two apples at the Wangfujing store. */
    private SettlementActivity settle() {
        login();
        store();
        OrderProductBase apple = new OrderProductBase();
        apple.setProductId(1001);
        apple.setNumber(2);
        // Two units of product 1001 go into the local cart before the settlement opens, since the
        // screen prices what the cart holds.
        ShopCartManager.from(RuntimeEnvironment.getApplication()).cartProductPlus(apple);
        SettlementActivity settlement = open(SettlementActivity.class, null);
        // 13.60 is the server's total for the two units and the sign that the price reply arrived.
        waitFor(() -> text(settlement, R.id.settlement_product_total).contains("13.60"));
        return settlement;
    }

    /** Submits the settlement; returns the order number the order detail was opened with. */
    private String order() {
        return order(settle());
    }

    private String order(SettlementActivity settlement) {
        settlement.findViewById(R.id.stmt_submit_order).performClick();
        Intent[] next = {null};
        // The order screen is started only after the server accepts the order, so the test waits
        // for the next started intent.
        waitFor(() -> (next[0] = next(settlement)) != null);
        assertEquals(OrderDetailActivity.class.getName(), next[0].getComponent().getClassName());
        // The order number travels in the order_sn extra, the same key OrderDetailActivity is
        // opened with later.
        return next[0].getStringExtra("order_sn");
    }

    /** The next activity started, passing over the intents with no component (permission requests). */
    private static Intent next(Activity activity) {
        Intent next;
        // The loop body is empty because the condition itself discards component-less intents;
        // null means nothing else was started.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next;
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The right button of the message dialog is the one that confirms.
        dialog.findViewById(R.id.message_dialog_right).performClick();
    }

    @Test
    public void settlementPricesTheCartAndSubmitsTheOrder() {
        SettlementActivity settlement = settle();
        assertEquals("美维生鲜·王府井店", text(settlement, R.id.settlement_store_name));
        // 200.00 is the account's VIP balance as the server reports it.
        assertTrue(text(settlement, R.id.settlement_account_vip_balance).contains("200.00"));
        assertNotNull(order(settlement));
    }

    @Test
    public void couponPagerListsTheCouponsForTheAmount() {
        login();
        // couponOldMoney is the order amount the coupons are judged against, 60 here.
        Bundle b = extras("couponId", 0);
        b.putFloat("couponOldMoney", 60f);
        CouponPagerActivity pager = open(CouponPagerActivity.class, b);
        // The new user's 10-off-49 coupon suits 60; the weekend coupon has expired.
        waitFor(() -> text(pager, R.id.coupon_pager_available_tab).endsWith("(1)"));
    }

    @Test
    public void couponPagerKeepsItsListsWhenRecreated() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponPagerActivity.class)
                .putExtra("couponId", 0).putExtra("couponOldMoney", 40f);
        ActivityController<CouponPagerActivity> pager = Robolectric.buildActivity(CouponPagerActivity.class, intent).setup();
        // The 10-off-49 coupon does not suit 40: one unusable coupon, on the second page.
        waitFor(() -> text(pager.get(), R.id.coupon_pager_unavailable_tab).endsWith("(1)"));
        // recreate tears the activity down and builds it again, and the second wait checks that
        // the unavailable count comes back afterwards.
        pager.recreate(); // as a rotation does
        waitFor(() -> text(pager.get(), R.id.coupon_pager_unavailable_tab).endsWith("(1)"));
    }

    @Test
    public void settlementRowsTappedBeforeAnyPriceDoNothing() {
        store();
        // With the server stopped no price can arrive, so each row is tapped while unpriced, and
        // none of them may start an activity.
        server.stop();
        SettlementActivity settlement = open(SettlementActivity.class, null);
        for (int id : new int[] {R.id.settlement_vip_balance_checkboax, R.id.settlement_coupon_layout,
                R.id.settlement_time_select_layout}) {
            settlement.findViewById(id).performClick();
        }
        assertNull(next(settlement));
    }

    @Test
    public void timePopupsHourWheelShowsHours() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View popup = new SelectTimePopupWindow(host).getContentView();
        // The hour wheel is filled when the popup is built, so no wait is needed.
        assertNotNull(findText(popup.findViewById(R.id.stm_select_item_hour), "09:00-11:00"));
    }

    @Test
    public void cartRowsBoundToTheirOwnListStay() {
        List<OrderProduct> rows = new ArrayList<>(Arrays.asList(new OrderProduct(), new OrderProduct()));
        ShopCartAdapter adapter = new ShopCartAdapter(Robolectric.buildActivity(Activity.class).setup().get(), rows);
        // Binding the list the adapter already holds must leave both the adapter's count and the
        // list at two rows.
        adapter.bindDataSource(rows);
        assertEquals(2, adapter.getCount());
        assertEquals(2, rows.size());
    }

    @Test
    public void myOrderListsOrdersAndCancelsOnConfirm() {
        order();
        MyOrderActivity orders = open(MyOrderActivity.class, extras("orderType", 4));
        ListView list = orders.findViewById(R.id.user_my_order_listview);
        // A laid-out child row is needed, because the cancel button is found in the first child
        // view and not through the adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.my_order_item_cancel).performClick();
        confirm();
        // 已取消 is the cancelled status the row shows once the server accepts the cancel.
        waitFor(() -> findText(list, "已取消") != null);
    }

    @Test
    public void orderDetailShowsTheOrder() {
        String sn = order();
        OrderDetailActivity detail = open(OrderDetailActivity.class, extras("order_sn", sn));
        // Searches the whole window for the order number, since it may appear in any text view.
        waitFor(() -> findText(detail.getWindow().getDecorView(), sn) != null);
    }

    @Test
    public void userCenterShowsTheAccountAndLogsOutOnConfirm() {
        login();
        UserCenterActivity center = open(UserCenterActivity.class, null);
        // The user name shows the mobile at once from the login state, while the balance needs a
        // server reply and has to be waited for.
        assertEquals(MOBILE, text(center, R.id.user_center_user_name));
        waitFor(() -> text(center, R.id.user_center_balance).contains("200.00"));
        center.findViewById(R.id.user_center_login_out).performClick();
        confirm();
        // Runs what the confirm click queued before checking the logout and that the activity is
        // finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(LoginManager.from(center).isLogin());
        assertTrue(center.isFinishing());
    }

    @Test
    public void userMainMenuShowsTheUserAndClosesTheDrawerHome() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The fragment is hosted before login, so it must update the name when the login arrives.
        host(host, new UserMainFragment());
        // Made at the start like the old side menu, it shows the user once the login comes.
        login();
        waitFor(() -> text(host, R.id.user_main_user_name).equals(MOBILE));
        ListView menu = host.findViewById(R.id.user_main_menu);
        assertEquals(5, menu.getAdapter().getCount());
        // performItemClick with a null view means the listener must not rely on its view argument;
        // item 0 is expected to close drawer 3.
        menu.performItemClick(null, 0, 0);
        assertEquals(3, host.closed);
    }

    @Test
    public void myBeanShowsTheBeansAndTheirLog() {
        login();
        MyBeanActivity bean = open(MyBeanActivity.class, null);
        // 100 is the bean count the server reports for this account.
        waitFor(() -> text(bean, R.id.user_bean_number).equals("100"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The log fragment gets a host activity of its own and loads its list independently.
        host(host, new MyBeanLogFragment());
        ListView log = host.findViewById(R.id.user_bean_log_listview);
        waitFor(() -> log.getAdapter() != null && log.getAdapter().getCount() > 0);
    }

    @Test
    public void selectAddressListsNearbyPoisAndReturnsThePick() {
        login();
        SelectAddressActivity select = open(SelectAddressActivity.class, null);
        ListView list = select.findViewById(R.id.user_address_select_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // 100 is the result code the address screen returns with its pick, which is carried in the
        // poi extra.
        assertEquals(100, shadowOf(select).getResultCode());
        assertNotNull(shadowOf(select).getResultIntent().getParcelableExtra("poi"));
    }

    @Test
    public void saveAddressLoadsTheAddressAndDeletesOnConfirm() {
        login();
        SaveAddressActivity add = open(SaveAddressActivity.class, null);
        add.findViewById(R.id.save_address_consignee_address).performClick();
        // The picker intent is taken from the start-for-result queue and used to build the select
        // screen directly, and its result is fed back with receiveResult as the framework would.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup().get();
        ListView list = select.findViewById(R.id.user_address_select_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        shadowOf(add).receiveResult(pick, 100, shadowOf(select).getResultIntent());
        ((TextView) add.findViewById(R.id.save_address_consignee)).setText("张三");
        ((TextView) add.findViewById(R.id.save_address_cphone)).setText(MOBILE);
        ((TextView) add.findViewById(R.id.save_address_doorplate_number)).setText("1号楼");
        add.findViewById(R.id.save_address_save).performClick();
        // Saving sets the default address, which is the signal that the server accepted the new
        // address.
        waitFor(() -> LocalStoreManager.from(add).getDefaultAddress() != null);

        int id = LocalStoreManager.from(add).getDefaultAddress().getId();
        SaveAddressActivity edit = open(SaveAddressActivity.class, extras("addressId", id));
        waitFor(() -> text(edit, R.id.save_address_consignee).equals("张三"));
        // The head bar's right button starts deletion, and after confirm the screen finishes.
        edit.findViewById(R.id.base_head_right).performClick();
        confirm();
        waitFor(edit::isFinishing);
    }

    @Test
    public void updateMobileSendsTheOldNumberACodeThenChangesTheNumber() {
        login();
        UpdateActivity update = open(UpdateActivity.class, null);
        assertEquals(MOBILE, text(update, R.id.login_update_login_tel));
        update.findViewById(R.id.login_update_get_code).performClick();
        // The code button disables itself once a code is sent, which is the wait's signal; this
        // code goes to the current number.
        waitFor(() -> !update.findViewById(R.id.login_update_get_code).isEnabled());
        ((TextView) update.findViewById(R.id.login_update_input_code)).setText(server.getLastSmsCode(MOBILE));
        update.findViewById(R.id.login_update_next_step).performClick();
        Intent[] next = {null};
        // Next step starts the submit screen, and its intent is handed on to build that screen.
        waitFor(() -> (next[0] = next(update)) != null);

        UpdateSubmitActivity submit = Robolectric.buildActivity(UpdateSubmitActivity.class, next[0]).setup().get();
        String mobile = "13900000012";
        ((TextView) submit.findViewById(R.id.login_update_new_mobile)).setText(mobile);
        submit.findViewById(R.id.login_update_get_new_code).performClick();
        waitFor(() -> !submit.findViewById(R.id.login_update_get_new_code).isEnabled());
        ((TextView) submit.findViewById(R.id.login_update_input_new_code)).setText(server.getLastSmsCode(mobile));
        submit.findViewById(R.id.login_update_submit).performClick();
        // Done once the stored user carries the new number; the screen then starts the main
        // activity with action 4.
        waitFor(() -> mobile.equals(LoginManager.from(submit).getCurrent().getUserMobile()));
        Intent main = next(submit);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(4, main.getIntExtra("action", 0));
    }

    @Test
    public void productCategoryListsTheStoresCategories() {
        store();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host(host, new ProductCategoryFragment());
        ListView groups = host.findViewById(R.id.category_product_group);
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
        // The group list's first row must read 新鲜水果 (fresh fruit), and some row of the product
        // list must show the apple name.
        assertNotNull(findText(groups.getAdapter().getView(0, null, groups), "新鲜水果"));
        ListView products = host.findViewById(R.id.category_product_product);
        boolean apples = false;
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            apples |= findText(products.getAdapter().getView(i, null, products), "红富士苹果") != null;
        }
        assertTrue(apples);
    }
}
