/*
 * Checks three startup paths: the default location fix picks the nearest store and shows its
 * products, a stored store far from the fix prompts a dialog before any switch, and a failed fix
 * with no stored store opens the store picker. StartApp also uses homeProducts.
 */
package com.melvirio.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.module.store.StoreListTabActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start job: launcher, main screen, the nearest store's home page. */
public class StartTest extends MallTestBase {

    public static ListAdapter homeProducts(MainActivity main) {
        ListView list = main.findViewById(R.id.home_listview);
        // The home list wraps its adapter in a HeaderViewListAdapter, so the cast assumes headers
        // or footers were added; the inner adapter holds the product rows.
        return list == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The class of the next activity the given one started, passing over the host's own intents. */
    static String startedActivity(android.app.Activity activity) {
        Intent next;
        // Drains intents that have no component, such as permission requests, and returns the
        // class of the first one that names an activity, or null when the queue runs out.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherOpensTheNearestStoresProducts() {
        MainActivity main = startApp();
        waitFor(() -> homeProducts(main) != null && homeProducts(main).getCount() > 0);
        // The default fix lies nearest to the Wangfujing store.
        assertEquals("BJ001", LocalStoreManager.from(main).getDefaultStore().getStoreCode());
        TextView place = main.findViewById(R.id.ac_main_location);
        assertTrue(place.getText().toString().startsWith(main.getString(R.string.deliver_to_tag)));
        ListAdapter products = homeProducts(main);
        boolean apples = false;
        for (int i = 0; i < products.getCount(); i++) {
            // getView is called with no recycled view, so each row is inflated fresh for the
            // search; any row containing the apple name sets the flag.
            apples |= findText(products.getView(i, null, main.findViewById(R.id.home_listview)), "红富士苹果") != null;
        }
        assertTrue(apples);
    }

    @Test
    public void aStoredStoreFarFromTheFixAsksBeforeSwitching() {
        // Stored before startApp, so the app starts with this store as its saved default.
        LocalStoreManager.from(RuntimeEnvironment.getApplication()).setDefaultStore(
                new Gson().fromJson("{\"storeId\":3,\"storeCode\":\"BJ003\",\"storeName\":\"far\"}", StoreInfo.class));
        MainActivity main = startApp();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // While the dialog is up, the saved store has not changed yet.
        assertEquals("BJ003", LocalStoreManager.from(main).getDefaultStore().getStoreCode());
        // Refused: without a saved address the header names the kept store for pick-up.
        ShadowDialog.getLatestDialog().findViewById(R.id.store_confrim_dialog_cancel).performClick();
        TextView place = main.findViewById(R.id.ac_main_location);
        assertEquals(main.getString(R.string.pick_up_to_tag) + "far", place.getText().toString());
        assertEquals("BJ003", LocalStoreManager.from(main).getDefaultStore().getStoreCode());
    }

    @Test
    public void noFixAndNoStoreOpensTheStorePicker() {
        // Set before startApp so the location fix fails, and cleared in finally so it cannot leak
        // into later tests in the same JVM.
        System.setProperty("mall.location", "fail");
        try {
            MainActivity main = startApp();
            // Failed fixes are reported after ten seconds of trying.
            String[] started = {null};
            // The one-element array lets the lambda hand its result out, since a lambda cannot
            // assign a local variable.
            waitFor(() -> (started[0] = startedActivity(main)) != null);
            assertEquals(StoreListTabActivity.class.getName(), started[0]);
        } finally {
            System.clearProperty("mall.location");
        }
    }
}
