/*
 * Exercises the local cart through ShopCartManager: repeated adds of a product merge, a row goes
 * away when its count reaches zero, adds stop at MAX, chosen rows are removed, and a change notice
 * is sent to ShopCartManager.CHANGED. MallTestBase resets the singleton before each test.
 */
package com.melvirio.mall.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.melvirio.mall.MallTestBase;
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.entity.ShopCartProduct;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The local cart's rules, through ShopCartManager over ShopCartTableManager. */
public class ShopCartManagerTest extends MallTestBase {

    private final android.content.Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a cart line with only the product id and the count set.
     */
    private static OrderProductBase product(int id, int number) {
        OrderProductBase p = new OrderProductBase();
        p.setProductId(id);
        p.setNumber(number);
        return p;
    }

    @Test
    public void plusMergesMinusDeletesAndTotalIsNoticed() {
        ShopCartManager cart = ShopCartManager.from(context);
        final int[] changes = {0};
        // The observer's handler runs on the main looper, so its callback only arrives when that
        // looper is idled, which the waitFor at the end does.
        context.getContentResolver().registerContentObserver(ShopCartManager.CHANGED, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changes[0]++;
                    }
                });
        // Adds merge by product id: 2 and then 3 of product 7 give one row of 5, and 1 of product
        // 8 makes 6 items in two rows.
        assertTrue(cart.cartProductPlus(product(7, 2)));
        assertTrue(cart.cartProductPlus(product(7, 3)));
        cart.cartProductPlus(product(8, 1));
        assertEquals(5, cart.getProduct(7, 0).getNumber());
        assertEquals(6, cart.getNumberTotal());
        assertEquals(2, cart.queryCartProduct().size());

        // Subtracting 1 leaves 4 and subtracting all 4 deletes the row; after that a further
        // subtraction returns false, and the total is product 8's single unit.
        assertTrue(cart.cartProductMinus(product(7, 1)));
        assertEquals(4, cart.getProduct(7, 0).getNumber());
        assertTrue(cart.cartProductMinus(product(7, 4)));
        assertNull(cart.getProduct(7, 0));
        assertFalse(cart.cartProductMinus(product(7, 1)));
        assertEquals(1, cart.getNumberTotal());
        waitFor(() -> changes[0] > 0);
    }

    @Test
    public void plusStopsAtTheLimit() {
        ShopCartManager cart = ShopCartManager.from(context);
        cart.cartProductPlus(product(3, ShopCartManager.MAX));
        // The cart already holds MAX, so one more is refused and the count stays at MAX.
        assertFalse(cart.cartProductPlus(product(3, 1)));
        assertEquals(ShopCartManager.MAX, cart.getProduct(3, 0).getNumber());
    }

    @Test
    public void orderedRowsLeaveAndTheOthersStay() {
        ShopCartManager cart = ShopCartManager.from(context);
        cart.cartProductPlus(product(1, 2));
        cart.cartProductPlus(product(2, 1));
        Gson gson = new Gson();
        ShopCartProduct inStock = gson.fromJson("{\"id\":1,\"number\":2}", ShopCartProduct.class);
        ShopCartProduct outOfStock = gson.fromJson("{\"id\":2,\"number\":1}", ShopCartProduct.class);
        // Product 1 goes in the first list and product 2 in the second; remveBySelected(1) then
        // removes product 1 only, leaving product 2 with its count of 1.
        cart.updateAll(Collections.singletonList(inStock), Arrays.asList(outOfStock));
        cart.remveBySelected(1);
        assertNull(cart.getProduct(1, 0));
        assertEquals(1, cart.getProduct(2, 0).getNumber());
        cart.removeAll();
        assertEquals(0, cart.getNumberTotal());
    }
}
