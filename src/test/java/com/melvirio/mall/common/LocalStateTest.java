/*
 * Writes state through the app's managers, then nulls the manager singleton and reads the state
 * back through a fresh instance, as on a new process start. Each test covers one kind of state:
 * search history, the default store and address, and the login token.
 */
package com.melvirio.mall.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.melvirio.mall.MallTestBase;
import com.melvirio.mall.entity.AddressBase;
import com.melvirio.mall.entity.SearchKey;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.entity.UserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** What the app keeps on the device: search history, the chosen store and address, the login token. */
public class LocalStateTest extends MallTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Nulls the named private static field through reflection; the tests then call from() and
     * initialize() to read state back the way a fresh start would.
     */
    private static void forget(Class<?> manager, String field) throws Exception {
        Field f = manager.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void searchHistoryKeepsTheFiveNewestOnce() {
        // Trace: b is entered twice but kept once, at its newer place; the empty key is not
        // stored; and of the six distinct keys only the five newest remain, so a drops out. The
        // expected order is newest first.
        for (String key : new String[]{"a", "b", "c", "b", "d", "e", "f", ""}) {
            SearchHistoryManager.addKey(context, key);
        }
        List<String> keys = new ArrayList<>();
        for (SearchKey key : SearchHistoryManager.queryAll(context)) {
            keys.add(key.getKey());
        }
        assertEquals(List.of("f", "e", "d", "c", "b"), keys);
    }

    @Test
    public void storeAndAddressAreReadBackOnTheNextStart() throws Exception {
        Gson gson = new Gson();
        LocalStoreManager.from(context).setDefaultStore(
                gson.fromJson("{\"storeId\":2,\"storeName\":\"西单店\"}", StoreInfo.class));
        AddressBase address = new AddressBase();
        address.setId(9);
        address.setAddress("西单北大街1号");
        LocalStoreManager.from(context).setDefaultAddress(address);

        // Dropping the instance makes the store and address come back from storage rather than
        // from memory.
        forget(LocalStoreManager.class, "manager");
        LocalStoreManager next = LocalStoreManager.from(context);
        next.initialize();
        assertEquals(2, next.getDefaultStore().getStoreId());
        assertEquals("西单店", next.getDefaultStore().getStoreName());
        assertEquals("西单北大街1号", next.getDefaultAddress().getAddress());

        // Setting the address to null must persist as well, so that a fresh manager reads back no
        // address.
        next.setDefaultAddress(null);
        forget(LocalStoreManager.class, "manager");
        LocalStoreManager.from(context).initialize();
        assertNull(LocalStoreManager.from(context).getDefaultAddress());
    }

    @Test
    public void theLoginTokenIsSavedAndLogoutClearsIt() throws Exception {
        // loginSuccess takes an Activity, so a bare created one is supplied.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        UserInfo user = new Gson().fromJson("{\"userToken\":\"t-1\",\"userMobile\":\"13800000001\"}", UserInfo.class);
        LoginManager.from(context).loginSuccess(activity, user);

        forget(LoginManager.class, "loginManager");
        LoginManager.from(context).initialize();
        assertEquals("t-1", LoginManager.from(context).getToken());

        // After logout, a fresh manager must read back no saved token.
        LoginManager.from(context).logout();
        forget(LoginManager.class, "loginManager");
        LoginManager.from(context).initialize();
        assertEquals("", LoginManager.from(context).getToken());
    }
}
