/*
 * Base for the Robolectric tests. Before each test it nulls the static non-final reference fields
 * of the listed app classes, starts a MallServer and publishes its base URL in the mall.server
 * system property; after each test it stops the server. Subclasses then use startApp to run the
 * launcher through to the main screen, findText to search view trees, and waitFor to pump the main
 * looper while server replies arrive.
 */
package com.melvirio.mall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import mallserver.MallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts a fresh mall server replacement for each test and clears the app's process-wide singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTestBase {

    /**
     * Class names are relative to com.melvirio.mall, and every listed class must exist, since
     * Class.forName throws otherwise and fails the setup of every test.
     */
    private static final String[] SINGLETONS = {"common.LoginManager", "common.ShopCartManager",
            "common.LocalStoreManager", "common.PayHelper", "common.PushHelper", "proxy.RemoteClient",
            "view.StoreConfrimDialog", "view.PasswordDialog", "view.NewVersionDialog", "view.LoadDialog",
            "view.ConfimDialog", "view.ConfrimDialog", "view.RedPackageDialog", "view.ShareDialog",
            "view.MessageDialog", "module.settlement.SelectTimeDialog", "module.shopcart.SelectTimeDialog",
            "util.FragmentUtil"};

    protected MallServer server;

    @Before
    public void startServer() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName("com.melvirio.mall." + name).getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final reference fields are reset: final fields cannot be set,
                // and setting a primitive field to null throws IllegalArgumentException. Nulling
                // them makes each test build its singletons afresh.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        server = new MallServer();
        server.start(0);
        System.setProperty("mall.server", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app as its host does: the launcher, its permission request granted, then the main screen. */
    protected MainActivity startApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // An all-zero result array reports every permission as granted, because
            // PERMISSION_GRANTED is 0.
            welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // Advances the looper clock by three seconds, so tasks the launcher posted with delays up
        // to that long get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The first shown text view under the view whose text contains the given text, or null. */
    protected static TextView findText(View view, String text) {
        // Pre-order depth-first search: a view is checked before its children, and children are
        // checked in index order, so the first match in that order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, as the app waits for the server's replies. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper by 10 ms of simulated time and also sleeps 10 ms of
            // real time so the server's threads can reply; the 15-second limit counts real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Once the condition holds, one more idle runs whatever the last reply queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
