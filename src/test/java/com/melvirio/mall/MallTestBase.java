package com.melvirio.mall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import mallserver.MallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts a fresh mall server replacement for each test and clears the app's process-wide singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTestBase {

    private static final String[] SINGLETONS = {"common.LoginManager", "common.ShopCartManager",
            "common.LocalStoreManager", "common.PayHelper", "common.PushHelper", "proxy.RemoteClient",
            "view.StoreConfrimDialog", "view.PasswordDialog", "view.NewVersionDialog", "view.LoadDialog",
            "view.ConfimDialog", "view.ConfrimDialog", "view.RedPackageDialog", "view.ShareDialog",
            "view.MessageDialog", "module.settlement.SelectTimeDialog",
            "util.FragmentUtil"};

    protected MallServer server;

    @Before
    public void startServer() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName("com.melvirio.mall." + name).getDeclaredFields()) {
                int m = f.getModifiers();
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

    /** Runs the main looper until the condition holds, as the app waits for the server's replies. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
