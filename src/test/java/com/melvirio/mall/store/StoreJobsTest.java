/*
 * Robolectric tests drive the store list, address editing, map picking, store detail and store map
 * screens end to end against the `server` object of MallTestBase. Each test checks that a pick
 * lands in LocalStoreManager and in the main header. The helpers chain the screens: next() pops
 * the next started intent off a shadowed activity and builds its target, listHas() scans list rows
 * for text, and login() and saveAddress() call the member service directly and poll with waitFor
 * until a main-looper Handler holds the reply. A return to a singleTask screen is simulated by
 * handing the sent intent to callActivityOnNewIntent on the instance already built.
 */
package com.melvirio.mall.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvirio.mall.MainActivity;
import com.melvirio.mall.MallTestBase;
import com.melvirio.mall.R;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.entity.AddressBase;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.module.store.EditAddressActivity;
import com.melvirio.mall.module.store.SelectAddressActivity;
import com.melvirio.mall.module.store.StoreDetailActivity;
import com.melvirio.mall.module.store.StoreDetailMapActivity;
import com.melvirio.mall.module.store.StoreListTabActivity;
import com.melvirio.mall.module.store.StoreMapActivity;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stores, addresses, store detail and maps. */
public class StoreJobsTest extends MallTestBase {

    /** Starts the next activity the given one started (skipping the host's own intents), or null. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The empty loop body is intended, because the condition does the work. Intents with no
        // component, such as implicit actions, are consumed and dropped. The loop stops at the
        // first intent naming a class, or at null once the queue is empty.
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null && intent.getComponent() == null) {
        }
        // An empty queue fails here with a clear assertion instead of a NullPointerException on
        // getComponent below.
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The target is built from the very intent that was sent, so its extras reach onCreate. It
        // is a separate controller with no link back to from, so any result has to be passed back
        // by hand, as pick() does.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Whether a row of the list (by its id) shows the name. */
    static boolean listHas(Activity activity, int id, String name) {
        // A list that is not inflated yet yields false rather than an exception, so waitFor keeps
        // polling until it appears.
        ListView list = activity.findViewById(id);
        ListAdapter products = list == null ? null : list.getAdapter();
        // ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added.
        // Unwrapping means only data rows are scanned and the indexes match the data.
        if (products instanceof HeaderViewListAdapter) {
            products = ((HeaderViewListAdapter) products).getWrappedAdapter();
        }
        for (int i = 0; products != null && i < products.getCount(); i++) {
            // Passing a null convertView inflates a fresh row each time. The check therefore sees
            // what the adapter would render now, not a recycled view that is already on screen.
            if (findText(products.getView(i, null, list), name) != null) {
                return true;
            }
        }
        return false;
    }

    /** Logs in through the server's login endpoint and the app's LoginManager; returns the token. */
    @SuppressWarnings("unchecked")
    String login(Activity activity) {
        String mobile = "13800000007";
        String imei = MallApplication.getApplication(activity).getUniqueDeviceId();
        Message[] reply = {null};
        // Message.obtain(msg) copies the reply because the Handler recycles the original after
        // dispatch. Since obtain never returns null, the callback always returns true and marks
        // the message handled. The one-slot array lets the lambda store the copy.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> (reply[0] = Message.obtain(msg)) != null);
        RemoteClient.getInstance().getMemberService().getSmsCode(mobile, imei, handler);
        waitFor(() -> reply[0] != null);
        // Clearing the slot makes the second waitFor wait for the login reply instead of returning
        // at once on the stale SMS reply.
        reply[0] = null;
        // getLastSmsCode reads the code the server issued for this number, so the test needs no
        // real SMS. The same device id goes with both requests.
        RemoteClient.getInstance().getMemberService().login(mobile, server.getLastSmsCode(mobile), imei, handler);
        waitFor(() -> reply[0] != null);
        // loginSuccess gets a throwaway activity built just for this call. The token returned
        // below is then read back from LoginManager, not from the reply.
        LoginManager.from(activity).loginSuccess(Robolectric.buildActivity(Activity.class).setup().get(),
                ((DataResult<UserInfo>) reply[0].obj).getData());
        return LoginManager.from(activity).getToken();
    }

    /** Saves an address through the app's member service, as the edit screen does. */
    void saveAddress(Activity activity, String place, double lat, double lng) {
        AddressBase a = new AddressBase();
        a.setName("张三");
        a.setMobile("13800000007");
        a.setAddress(place);
        a.setHouseNumber("1号");
        a.setLatitude(lat);
        a.setLongitude(lng);
        // The token comes from LoginManager, so login() must run before this helper.
        a.setToken(LoginManager.from(activity).getToken());
        Message[] reply = {null};
        RemoteClient.getInstance().getMemberService().saveAddress(a,
                new Handler(Looper.getMainLooper(), msg -> (reply[0] = Message.obtain(msg)) != null));
        waitFor(() -> reply[0] != null);
        // what == 0 is taken as success, so a failed save stops the test here instead of at a
        // later list check.
        assertEquals(0, reply[0].what);
    }

    private MainActivity started() {
        MainActivity main = startApp();
        // Waiting for a home product means each test starts only after the home data for the
        // default store has loaded.
        waitFor(() -> listHas(main, R.id.home_listview, "有机菠菜"));
        return main;
    }

    /**
     * The category tab is opened first so that its product list is also loaded; the end of the
     * test can then check that both lists change with the store. The picked store sells apples but
     * not spinach, so both lists must drop spinach.
     */
    @Test
    public void choosingAStoreMakesItThePickUpStore() {
        MainActivity main = started();
        main.findViewById(R.id.ac_main_menu_category).performClick();
        waitFor(() -> listHas(main, R.id.category_product_product, "有机菠菜"));
        main.findViewById(R.id.ac_main_location).performClick();
        StoreListTabActivity tab = next(main, StoreListTabActivity.class);
        // The right header button switches the tab to its store page. The wait covers both the
        // list being inflated and its rows arriving.
        tab.findViewById(R.id.store_list_head_select_right).performClick();
        waitFor(() -> tab.findViewById(R.id.store_list_store_list) != null
                && ((ListView) tab.findViewById(R.id.store_list_store_list)).getAdapter().getCount() > 0);
        ListView stores = tab.findViewById(R.id.store_list_store_list);
        // Distances from the fix (Wangfujing lies 1.29 km from it).
        waitFor(() -> findText(stores.getAdapter().getView(0, null, stores), "1.29km") != null);
        // The second area, nearest first: Guomao, then Zhongguancun (which sells no spinach).
        ListView areas = tab.findViewById(R.id.store_list_area_list);
        // performItemClick takes the view, position and id; position 1 selects the second area,
        // which reorders the store rows.
        areas.performItemClick(areas.getAdapter().getView(1, null, areas), 1, 1);
        assertEquals("美维生鲜·国贸店", findText(stores.getAdapter().getView(0, null, stores), "美维").getText());
        stores.performItemClick(stores.getAdapter().getView(1, null, stores), 1, 1);
        // Clicking a store row finishes the tab at once, with no wait needed, while the header and
        // lists update asynchronously afterwards.
        assertTrue(tab.isFinishing());
        TextView place = main.findViewById(R.id.ac_main_location);
        waitFor(() -> place.getText().toString().equals(main.getString(R.string.pick_up_to_tag) + "美维生鲜·中关村店"));
        waitFor(() -> listHas(main, R.id.home_listview, "红富士苹果") && !listHas(main, R.id.home_listview, "有机菠菜"));
        waitFor(() -> listHas(main, R.id.category_product_product, "红富士苹果")
                && !listHas(main, R.id.category_product_product, "有机菠菜"));
    }

    @Test
    public void choosingADeliveryAddressAndLocatingMe() {
        MainActivity main = started();
        login(main);
        saveAddress(main, "西单大悦城", 39.9105, 116.3735);
        main.findViewById(R.id.ac_main_location).performClick();
        StoreListTabActivity tab = next(main, StoreListTabActivity.class);
        waitFor(() -> listHas(tab, R.id.address_list_view, "西单大悦城"));
        ListView list = tab.findViewById(R.id.address_list_view);
        // Picking the first saved address makes it the delivery address. The store tied to it is
        // checked by its code, BJ002.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> tab.isFinishing());
        LocalStoreManager stores = LocalStoreManager.from(main);
        assertEquals("BJ002", stores.getDefaultStore().getStoreCode());
        assertEquals("西单大悦城", stores.getDefaultAddress().getAddress());
        TextView place = main.findViewById(R.id.ac_main_location);
        waitFor(() -> place.getText().toString().equals(main.getString(R.string.deliver_to_tag) + "西单大悦城"));

        // "Locate me" takes the store nearest the fix for delivery to the fix's place.
        main.findViewById(R.id.ac_main_location).performClick();
        StoreListTabActivity again = next(main, StoreListTabActivity.class);
        waitFor(() -> again.findViewById(R.id.address_list_location_layout) != null);
        again.findViewById(R.id.address_list_location_layout).performClick();
        // The locate-me row sends an intent back. The wait skips both an empty queue and implicit
        // intents until an explicit one is found.
        Intent[] back = {null};
        waitFor(() -> (back[0] = shadowOf(again).getNextStartedActivity()) != null && back[0].getComponent() != null);
        // MainActivity is singleTask, so the intent has to go to the existing instance through
        // onNewIntent. Robolectric does not route it by itself.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back[0]);
        assertEquals("BJ001", stores.getDefaultStore().getStoreCode());
        // Locating me replaces the saved address with the fix's place, so the default address
        // becomes null while the store switches to BJ001.
        assertEquals(null, stores.getDefaultAddress());
        waitFor(() -> place.getText().toString().equals(main.getString(R.string.deliver_to_tag) + "劳动人民文化宫"));
    }

    /** Types into the POI search box of the map screen and waits for the named row; returns its position. */
    static int search(SelectAddressActivity select, String key, String name) {
        ((EditText) select.findViewById(R.id.user_address_select_head_edit)).setText(key);
        // Setting the text comes before the poll. Each pass scans every row and keeps the last
        // matching index, and -1 means not found yet, so waitFor keeps polling.
        int[] at = {-1};
        waitFor(() -> {
            ListView list = select.findViewById(R.id.user_address_select_list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (findText(list.getAdapter().getView(i, null, list), name) != null) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    /** Opens the map screen from the edit screen, picks the keyword's row, and hands the pick back. */
    static void pick(EditAddressActivity edit, String key, String name) {
        edit.findViewById(R.id.edit_address_consignee_address).performClick();
        // peek leaves the request in the queue so next() can still pop it. Holding it here lets
        // receiveResult below match the request the edit screen actually made.
        Intent request = shadowOf(edit).peekNextStartedActivity();
        SelectAddressActivity select = next(edit, SelectAddressActivity.class);
        ListView list = select.findViewById(R.id.user_address_select_list);
        // Waiting for the first nearby rows before typing keeps that initial answer from landing
        // after the keyword's and hiding the row being searched for.
        waitFor(() -> list.getAdapter().getCount() > 0);
        int at = search(select, key, name);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        assertTrue(select.isFinishing());
        // The result code and intent the map screen set go to the edit screen's onActivityResult,
        // as the framework would deliver them once the map screen finishes.
        shadowOf(edit).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void addingEditingAndDeletingAnAddress() {
        MainActivity main = started();
        login(main);
        main.findViewById(R.id.ac_main_location).performClick();
        StoreListTabActivity tab = next(main, StoreListTabActivity.class);
        // On the address page the header's right text opens the edit screen for a new address.
        tab.getHeadRightText().performClick();
        EditAddressActivity edit = next(tab, EditAddressActivity.class);
        ((EditText) edit.findViewById(R.id.edit_address_consignee)).setText("李四");
        ((EditText) edit.findViewById(R.id.edit_address_cphone)).setText("13900000001");
        pick(edit, "西单", "西单大悦城");
        TextView label = edit.findViewById(R.id.edit_address_consignee_address);
        // The label puts the city, a space, and then the picked place name.
        assertEquals("北京市 西单大悦城", label.getText().toString());
        ((EditText) edit.findViewById(R.id.edit_address_doorplate_number)).setText("3层");
        edit.findViewById(R.id.edit_address_save).performClick();
        waitFor(() -> edit.isFinishing());

        // The list shows it; its edit icon loads it, and saving it unchanged keeps its place.
        StoreListTabActivity tab2 = reopen(main);
        ListView list = tab2.findViewById(R.id.address_list_view);
        // The row joins the place and the door number, here shown as "3层".
        waitFor(() -> listHas(tab2, R.id.address_list_view, "西单大悦城 3层"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.user_address_item_edit).performClick();
        EditAddressActivity edit2 = next(tab2, EditAddressActivity.class);
        TextView label2 = edit2.findViewById(R.id.edit_address_consignee_address);
        // The edit screen loads the address asynchronously, so the test waits for the label before
        // comparing fields.
        waitFor(() -> label2.getText().length() > 0);
        assertEquals("13900000001", ((EditText) edit2.findViewById(R.id.edit_address_cphone)).getText().toString());
        assertEquals("北京市 西单大悦城", label2.getText().toString());
        edit2.findViewById(R.id.edit_address_save).performClick();
        waitFor(() -> edit2.isFinishing());
        StoreListTabActivity tab3 = reopen(main);
        // After the unchanged save, the row shows the city prefix the edit screen added, so the
        // list is checked for it.
        waitFor(() -> listHas(tab3, R.id.address_list_view, "北京市 西单大悦城 3层"));

        // Deleting: refused for the chosen address, else asked and done.
        ListView list3 = tab3.findViewById(R.id.address_list_view);
        list3.getAdapter().getView(0, null, list3).findViewById(R.id.user_address_item_edit).performClick();
        EditAddressActivity edit3 = next(tab3, EditAddressActivity.class);
        // The header's right text doubles as the delete button. Waiting until it is visible
        // ensures the address has loaded before delete is tried.
        waitFor(() -> edit3.getHeadRightText().getVisibility() == View.VISIBLE);
        // Marking the row's address as chosen straight in LocalStoreManager makes the first delete
        // be refused with a toast. Clearing it lets the second delete reach the confirm dialog.
        LocalStoreManager.from(main).setDefaultAddress((AddressBase) list3.getAdapter().getItem(0));
        edit3.getHeadRightText().performClick();
        assertEquals("不能删除当前选择的地址！", ShadowToast.getTextOfLatestToast());
        LocalStoreManager.from(main).setDefaultAddress(null);
        edit3.getHeadRightText().performClick();
        // The dialog's right button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_right).performClick();
        waitFor(() -> edit3.isFinishing());
        StoreListTabActivity tab4 = reopen(main);
        // With the only address gone, the empty view replaces the list, and it may appear only
        // after the reload.
        waitFor(() -> tab4.findViewById(R.id.address_list_empty) != null
                && tab4.findViewById(R.id.address_list_empty).getVisibility() == View.VISIBLE);
    }

    private StoreListTabActivity reopen(MainActivity main) {
        main.findViewById(R.id.ac_main_location).performClick();
        // The header location opens a new store list each time, because next() builds a fresh
        // instance from the intent.
        return next(main, StoreListTabActivity.class);
    }

    /** The store tab of the store list opened from the main header, with its rows loaded. */
    private ListView storeRows(StoreListTabActivity tab) {
        tab.findViewById(R.id.store_list_head_select_right).performClick();
        waitFor(() -> tab.findViewById(R.id.store_list_store_list) != null
                && ((ListView) tab.findViewById(R.id.store_list_store_list)).getAdapter().getCount() > 0);
        return tab.findViewById(R.id.store_list_store_list);
    }

    /** Hands the main screen the intent an activity sent it (it is singleTask) and checks the pick-up store. */
    private void backToMain(Activity from, MainActivity main, String storeCode, String storeName) {
        // The first queued intent must be the main screen, so a caller has to drain earlier
        // intents first, as the dial test does.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
        assertEquals(storeCode, LocalStoreManager.from(main).getDefaultStore().getStoreCode());
        assertEquals(null, LocalStoreManager.from(main).getDefaultAddress());
        TextView place = main.findViewById(R.id.ac_main_location);
        assertEquals(main.getString(R.string.pick_up_to_tag) + storeName, place.getText().toString());
        // The home list reloads for the new store, so the test waits for a product that store
        // sells.
        waitFor(() -> listHas(main, R.id.home_listview, "红富士苹果"));
    }

    @Test
    public void storeDetailDialsAndEntersTheStore() {
        MainActivity main = started();
        StoreListTabActivity tab = reopen(main);
        ListView stores = storeRows(tab);
        // The row's image opens the detail screen. Clicking the row itself picks the store and
        // closes the tab, as the first test shows.
        stores.getAdapter().getView(1, null, stores).findViewById(R.id.store_info_item_image).performClick();
        StoreDetailActivity detail = next(tab, StoreDetailActivity.class);
        assertEquals("08:00-22:00", ((TextView) detail.findViewById(R.id.store_detail_shop_hours)).getText().toString());
        assertEquals("北京市西城区西单北大街120号", ((TextView) detail.findViewById(R.id.store_detail_address)).getText().toString());
        // The range depends on the location fix, so only the unit is checked.
        assertTrue(((TextView) detail.findViewById(R.id.store_detail_range)).getText().toString().endsWith("km"));
        detail.findViewById(R.id.store_detail_tel_layout).performClick();
        // Taking the dial intent here leaves the main-screen intent at the head of the queue for
        // backToMain.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-66020002", dial.getDataString());
        detail.findViewById(R.id.store_detail_in_store).performClick();
        backToMain(detail, main, "BJ002", "美维生鲜·西单店");
    }

    @Test
    public void storeMapShowsTheStoreAndEntersIt() {
        MainActivity main = started();
        StoreListTabActivity tab = reopen(main);
        ListView stores = storeRows(tab);
        stores.getAdapter().getView(1, null, stores).findViewById(R.id.store_info_item_image).performClick();
        StoreDetailActivity detail = next(tab, StoreDetailActivity.class);
        detail.findViewById(R.id.store_detail_map_text).performClick();
        StoreDetailMapActivity map = next(detail, StoreDetailMapActivity.class);
        AMap amap = ((MapView) map.findViewById(R.id.store_map_detail_map)).getMap();
        // The detail map opens its store's info window without any tap, but only after the map
        // loads, so the test polls for it.
        waitFor(() -> amap.getShownInfoWindow() != null);
        View window = amap.getShownInfoWindow();
        assertNotNull(findText(window, "美维生鲜·西单店"));
        assertNotNull(findText(window, "北京市西城区西单北大街120号"));
        window.findViewById(R.id.store_map_popup_enter).performClick();
        backToMain(map, main, "BJ002", "美维生鲜·西单店");
    }

    @Test
    public void theStoreTabsMapButtonShowsAllStores() {
        MainActivity main = started();
        StoreListTabActivity tab = reopen(main);
        storeRows(tab);
        tab.getHeadRightText().performClick();
        StoreMapActivity map = next(tab, StoreMapActivity.class);
        AMap amap = ((MapView) map.findViewById(R.id.store_map_map)).getMap();
        // The test waits for exactly four markers on screen, because markers are added only after
        // the stores load.
        waitFor(() -> amap.getMapScreenMarkers().size() == 4);
        Marker guomao = null;
        for (Marker m : amap.getMapScreenMarkers()) {
            if (m.getTitle().equals("美维生鲜·国贸店")) {
                guomao = m;
            }
        }
        // A tap on the marker opens its window.
        guomao.showInfoWindow();
        View window = amap.getShownInfoWindow();
        assertNotNull(findText(window, "北京市朝阳区建国门外大街1号"));
        window.findViewById(R.id.store_map_popup_enter).performClick();
        backToMain(map, main, "BJ003", "美维生鲜·国贸店");
    }

    @Test
    public void placesWithoutAStoreAreRefusedOrSentToTheStoreList() {
        MainActivity main = started();
        login(main);
        StoreListTabActivity tab = reopen(main);
        tab.getHeadRightText().performClick();
        EditAddressActivity edit = next(tab, EditAddressActivity.class);
        ((EditText) edit.findViewById(R.id.edit_address_consignee)).setText("王五");
        ((EditText) edit.findViewById(R.id.edit_address_cphone)).setText("13900000002");
        ((EditText) edit.findViewById(R.id.edit_address_doorplate_number)).setText("T3");
        // Outside the served city (code 010) the map screen stays, with the no-service message.
        System.setProperty("mall.location", "31.2397,121.4998");
        // The property is set before the map screen opens and is cleared in finally. A failing
        // assertion therefore cannot leave it set for later tests.
        try {
            edit.findViewById(R.id.edit_address_consignee_address).performClick();
            SelectAddressActivity select = next(edit, SelectAddressActivity.class);
            ListView list = select.findViewById(R.id.user_address_select_list);
            waitFor(() -> listHas(select, R.id.user_address_select_list, "东方明珠"));
            // Clicking the first row keeps the screen open, and the dialog shows the no-service
            // message instead of returning a pick.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertFalse(select.isFinishing());
            assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    select.getString(R.string.address_no_service_message)));
        } finally {
            System.clearProperty("mall.location");
        }
        // A Beijing place far from every store: saving offers the store list, opened on its store tab.
        pick(edit, "机场", "首都国际机场");
        edit.findViewById(R.id.edit_address_save).performClick();
        // The id check makes sure the latest dialog is the confirm one, not the earlier no-service
        // dialog that was still the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confrim_dialog_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confrim_dialog_ok).performClick();
        assertTrue(edit.isFinishing());
        // Confirming finishes the edit screen and starts the store list, which is expected to open
        // on its store page.
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(StoreListTabActivity.class.getName(), intent.getComponent().getClassName());
        // The store list is singleTask, so the open one gets the intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(tab, intent);
        // A store row on the open tab shows the intent switched it to its store page.
        waitFor(() -> listHas(tab, R.id.store_list_store_list, "美维生鲜·王府井店"));
    }

    @Test
    public void loggingOutDropsTheDeliveryAddressFromTheHeader() {
        MainActivity main = started();
        login(main);
        saveAddress(main, "西单大悦城", 39.9105, 116.3735);
        StoreListTabActivity tab = reopen(main);
        waitFor(() -> listHas(tab, R.id.address_list_view, "西单大悦城"));
        ListView list = tab.findViewById(R.id.address_list_view);
        // Picking the address sets the delivery mode that logging out must undo.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TextView place = main.findViewById(R.id.ac_main_location);
        waitFor(() -> place.getText().toString().equals(main.getString(R.string.deliver_to_tag) + "西单大悦城"));
        main.findViewById(R.id.ac_main_menu_user).performClick();
        waitFor(() -> main.findViewById(R.id.user_center_login_out) != null);
        main.findViewById(R.id.user_center_login_out).performClick();
        // After the logout is confirmed, the header falls back to pick-up at a store, and the
        // saved delivery address is cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_right).performClick();
        waitFor(() -> place.getText().toString().equals(main.getString(R.string.pick_up_to_tag) + "美维生鲜·西单店"));
        assertEquals(null, LocalStoreManager.from(main).getDefaultAddress());
    }

    /** Late POI answers: a keyword's after the box was cleared, the map's nearby one after typing began. */
    @Test
    public void lateSearchAnswersLeaveTheListTheUserNowSees() {
        // The map screen is built directly, with no intent, and the test waits for its first
        // nearby answer.
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        int list = R.id.user_address_select_list;
        waitFor(() -> listHas(select, list, "劳动人民文化宫"));
        EditText box = select.findViewById(R.id.user_address_select_head_edit);
        // The box is filled and then cleared before the looper runs. When idle() lets the late
        // keyword answer arrive, it must not replace the nearby list the cleared box shows.
        box.setText("西单");
        box.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listHas(select, list, "劳动人民文化宫"));
        assertFalse(listHas(select, list, "西单大悦城"));
        // The map settles on its place while the user types: its nearby answer comes after the keyword's.
        box.setText("西单");
        ((MapView) select.findViewById(R.id.user_address_select_mapview)).getMap()
                .moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9087, 116.3975), 18));
        // The camera moves after typing, so the nearby answer for the new spot arrives after the
        // keyword's. The list must still show the keyword results.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listHas(select, list, "西单大悦城"));
        assertFalse(listHas(select, list, "劳动人民文化宫"));
    }
}
