/*
 * Drives the same sequence as MallTestBase.startApp, but prints each step and saves PNG
 * screenshots of the launcher and of the main screen once the home list has product rows. Native
 * graphics mode makes drawing produce real pixels, and the qualifiers give a screen of 360 by 1280
 * dp.
 */
package com.melvirio.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melvirio.mall.common.LocalStoreManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (see README): Robolectric plays the host. It runs the mall server replacement, starts the
 * launcher activity, grants its permission request as a user would, lets the splash pass, opens the main screen
 * and waits for the nearest store's home page, saving a screenshot of each screen to target/screens/.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1280dp")
public class StartApp extends MallTestBase {

    /**
     * Draws the decor view into a bitmap of its laid-out size. The window must already be laid
     * out, since a zero width or height makes createBitmap throw.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // Creates target/screens on first use; the path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screenshot " + file);
    }

    @Test
    public void start() throws Exception {
        // mall.location is printed as "default" when the property is unset.
        System.out.println("start: mall server at " + server.getBaseUrl() + ", location "
                + System.getProperty("mall.location", "default"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println("start: launcher " + welcome.getClass().getSimpleName() + " created");
        screenshot(welcome, "1-welcome");
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            System.out.println("start: granted " + String.join(", ", request.requestedPermissions));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("start: splash passed, " + main.getClass().getSimpleName() + " opened");
        // Waits until the home list's inner adapter exists and holds at least one row, which is
        // the sign that the store's products arrived.
        waitFor(() -> {
            ListAdapter products = StartTest.homeProducts(main);
            return products != null && products.getCount() > 0;
        });
        // A condition that is already true skips the loop, so this only runs the looper's final
        // idle to settle pending work before the screen is read.
        waitFor(() -> true);
        System.out.println("start: store " + LocalStoreManager.from(main).getDefaultStore().getStoreName()
                + "; header: " + ((TextView) main.findViewById(R.id.ac_main_location)).getText()
                + "; home rows: " + StartTest.homeProducts(main).getCount());
        screenshot(main, "2-main-home");
    }
}
