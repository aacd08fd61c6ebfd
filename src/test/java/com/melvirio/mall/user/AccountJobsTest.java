/*
 * Drives the account screens end to end under Robolectric against the server object inherited from
 * MallTestBase: each test starts the app, clicks through real activities and waits for the
 * server's replies. Screens are chained with next, which reads the intent the previous screen
 * started, checks its target class and builds that activity. Every controller it builds goes into
 * the shared screens list, so closeFinished can destroy the ones that have finished, and
 * forgetScreens empties the list after each test. login and loggedIn reuse the SMS-code flow,
 * typing the code the server recorded for the mobile. Inbox is a content provider registered under
 * the sms authority, so the login screen's inbox observer has something to read.
 */
package com.melvirio.mall.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvirio.mall.MainActivity;
import com.melvirio.mall.MallTestBase;
import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.module.login.LoginActivity;
import com.melvirio.mall.common.SharedPreferencesUtil;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.module.user.security.AuthenticationActivity;
import com.melvirio.mall.module.user.security.CheckOldPasswordActivity;
import com.melvirio.mall.module.user.security.NewPayPasswordActivity;
import com.melvirio.mall.module.user.security.SecurityCenterActivity;
import com.melvirio.mall.module.user.security.UpdateActivity;
import com.melvirio.mall.module.user.security.UpdatePayPasswordTypeActivity;
import com.melvirio.mall.module.user.security.UpdateSubmitActivity;
import com.melvirio.mall.proxy.MemberService;
import com.melvirio.mall.proxy.RemoteClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

/** The account jobs: login, auto-login, the "mine" tab, change of mobile, pay password. */
public class AccountJobsTest extends MallTestBase {

    /** Destroys the finished screens, as the system does (the login screen clears its flag then). */
    static void closeFinished() {
        // Only controllers this class built are visited; an activity already destroyed is skipped,
        // so pause, stop and destroy are never driven on it twice.
        for (ActivityController<?> c : screens) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Waits for the next screen the given one starts (skipping the host's own intents). */
    static Intent started(Activity from) {
        // Finished screens are torn down first, so their destroy work has run before the wait for
        // the next screen begins.
        closeFinished();
        // A one-element array lets the lambda hand its result out, since a captured local must be
        // effectively final.
        Intent[] got = {null};
        waitFor(() -> {
            Intent i;
            // Intents with no component are dropped; the loop stops at the first explicit intent
            // or when the queue is empty, and an empty queue makes the wait poll again.
            while ((i = shadowOf(from).getNextStartedActivity()) != null && i.getComponent() == null) {
            }
            // Assigns and tests in one step, so the explicit intent found is the one the method
            // returns.
            return (got[0] = i) != null;
        });
        return got[0];
    }

    /** Builds the next screen the given one starts. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = started(from);
        // Fails the test when the screen that was started is of a different class than the one
        // asked for.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume with the started intent,
        // so its extras reach it as they would on a device.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        // Recorded so that closeFinished can destroy this screen once it finishes.
        screens.add(screen);
        return screen.get();
    }

    /**
     * Static and shared by every helper here, so it has to be emptied between tests.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void forgetScreens() {
        // Without this, controllers left over from one test would be closed by closeFinished in
        // the next.
        screens.clear();
    }

    /**
     * Clicks the tab, then waits until the login view exists, which shows the user-centre layout
     * is in place; returns the same main activity.
     */
    static MainActivity mineTab(MainActivity main) {
        main.findViewById(R.id.ac_main_menu_user).performClick();
        waitFor(() -> main.findViewById(R.id.user_center_login) != null);
        return main;
    }

    /**
     * Casts without a check, so the id must name an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in on the open login screen with the code the SMS gateway stand-in sent. */
    void login(LoginActivity login, String mobile) {
        type(login, R.id.login_input_login_id, mobile);
        login.findViewById(R.id.login_get_code).performClick();
        // Waits until the server has recorded a code for this mobile, then types exactly that
        // code.
        waitFor(() -> server.getLastSmsCode(mobile) != null);
        type(login, R.id.login_input_code, server.getLastSmsCode(mobile));
        login.findViewById(R.id.login_submit).performClick();
        // Completion is judged by the LoginManager state, not by the screen closing.
        waitFor(() -> LoginManager.from(login).isLogin());
        // Destroys the finished login screen so it does not linger, unclosed, in the controller
        // list.
        closeFinished();
    }

    @Test
    public void loginBySmsCodeOpensTheScreenAskedFor() {
        MainActivity main = mineTab(startApp());
        // The security centre needs a login, so this click leads to the login screen; the last
        // step of the test expects the security centre to open once the login succeeds.
        main.findViewById(R.id.user_center_item_security_center).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        // Refused on the screen: no mobile, then a malformed one.
        login.findViewById(R.id.login_get_code).performClick();
        assertEquals(login.getString(R.string.input_mobile_phone), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_input_login_id, "2380000");
        login.findViewById(R.id.login_get_code).performClick();
        assertEquals(login.getString(R.string.input_moblle_error), ShadowToast.getTextOfLatestToast());
        // A wrong code shows the server's message.
        type(login, R.id.login_input_login_id, "13800000001");
        login.findViewById(R.id.login_get_code).performClick();
        waitFor(() -> server.getLastSmsCode("13800000001") != null);
        // Picks a code that is sure to differ from the real one: if the server sent 000000, 111111
        // is typed, otherwise 000000.
        type(login, R.id.login_input_code, "000000".equals(server.getLastSmsCode("13800000001")) ? "111111" : "000000");
        login.findViewById(R.id.login_submit).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The correct code then succeeds on the same screen without it being reopened.
        type(login, R.id.login_input_code, server.getLastSmsCode("13800000001"));
        login.findViewById(R.id.login_submit).performClick();
        waitFor(() -> login.isFinishing());
        assertTrue(LoginManager.from(login).isLogin());
        assertEquals("13800000001", LoginManager.from(login).getCurrent().getUserMobile());
        // Confirms that the screen first asked for is the one opened after the login.
        next(login, SecurityCenterActivity.class);
    }

    /** Opens the "mine" tab and logs in from its login button. */
    MainActivity loggedIn(String mobile) {
        MainActivity main = mineTab(startApp());
        main.findViewById(R.id.user_center_login).performClick();
        login(next(main, LoginActivity.class), mobile);
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Saves the token and starts the process's application again, as a later start of the app does. */
    static void savedToken(String token) {
        Application app = RuntimeEnvironment.getApplication();
        // The token is written before onCreate, so the application's start-up reads it just as it
        // would after a restart.
        SharedPreferencesUtil.writeString(app, "token", token);
        app.onCreate();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theSavedTokenLogsInOnStartAndABadOneDoesNot() {
        // An unknown token must leave the user logged out.
        savedToken("bad");
        MainActivity first = mineTab(startApp());
        // No event marks the end of a failed auto-login, so the test simply waits one second
        // before it checks.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(LoginManager.from(first).isLogin());
        assertEquals(View.VISIBLE, first.findViewById(R.id.user_center_login).getVisibility());

        // Logs in directly through the member service to get a real token without the screens; the
        // SMS request passes no handler, and the test waits on the server's recorded code instead.
        MemberService members = RemoteClient.getInstance().getMemberService();
        members.getSmsCode("13800000002", "t", null);
        waitFor(() -> server.getLastSmsCode("13800000002") != null);
        Object[] reply = {null};
        // The Handler uses the looper of the thread it is built on; its message object carries the
        // DataResult of the login.
        members.login("13800000002", server.getLastSmsCode("13800000002"), "t", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.obj;
            }
        });
        waitFor(() -> reply[0] != null);
        // The token from that reply is saved, and the restarted application is expected to log in
        // with it.
        savedToken(((DataResult<UserInfo>) reply[0]).getData().getUserToken());
        MainActivity main = mineTab(startApp());
        // The mine tab shows the mobile as the user name once the auto-login has completed.
        waitFor(() -> "13800000002".equals(text(main, R.id.user_center_user_name)));
        assertTrue(LoginManager.from(main).isLogin());
    }

    @Test
    public void mineTabShowsTheAccountDialsServiceAndLogsOut() {
        MainActivity main = loggedIn("13800000003");
        // The balance is waited on because it only arrives from the server after the login.
        waitFor(() -> "¥200.00".equals(text(main, R.id.user_center_balance)));
        assertEquals("1", text(main, R.id.user_center_coupon));
        assertEquals("13800000003", text(main, R.id.user_center_user_name));
        assertEquals("版本2.2.2", text(main, R.id.user_center_version));
        waitFor(() -> "400-800-1234".equals(text(main, R.id.user_center_telphone_text)));
        assertEquals("每天 08:00-22:00", text(main, R.id.user_center_service_time));
        // The config that holds the service number is also cached in preferences under sys_config.
        assertTrue(SharedPreferencesUtil.readString(main, "sys_config").contains("400-800-1234"));
        main.findViewById(R.id.user_center_telphone).performClick();
        // The dial intent is read straight after the click, so the click must start it before
        // returning.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());

        // The header text is captured before logout, to show afterwards that logout leaves it
        // unchanged.
        TextView place = main.findViewById(R.id.ac_main_location);
        String located = place.getText().toString();
        main.findViewById(R.id.user_center_login_out).performClick();
        // Logout asks for confirmation first; the right-hand dialog button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_right).performClick();
        waitFor(() -> !LoginManager.from(main).isLogin());
        // without a saved address the located place stays in the header
        assertTrue(located.startsWith(main.getString(R.string.deliver_to_tag)));
        assertEquals(located, place.getText().toString());
        assertEquals("", text(main, R.id.user_center_user_name));
        // Once logged out, the coupon entry needs a login and so opens the login screen.
        main.findViewById(R.id.user_center_item_coupon).performClick();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void changeOfMobileSavesTheNewTokenAndReturnsToMine() {
        MainActivity main = loggedIn("13800000004");
        main.findViewById(R.id.user_center_item_security_center).performClick();
        SecurityCenterActivity center = next(main, SecurityCenterActivity.class);
        center.findViewById(R.id.security_center_update_phone).performClick();
        UpdateActivity old = next(center, UpdateActivity.class);
        old.findViewById(R.id.login_update_get_code).performClick();
        // The get-code button turns disabled after the click, which the test takes as the sign
        // that the code request went out before it reads the code from the server.
        waitFor(() -> !old.findViewById(R.id.login_update_get_code).isEnabled());
        type(old, R.id.login_update_input_code, server.getLastSmsCode("13800000004"));
        old.findViewById(R.id.login_update_next_step).performClick();
        UpdateSubmitActivity submit = next(old, UpdateSubmitActivity.class);
        // The new mobile gets its own code, read from the server under the new number.
        type(submit, R.id.login_update_new_mobile, "13900000004");
        submit.findViewById(R.id.login_update_get_new_code).performClick();
        waitFor(() -> !submit.findViewById(R.id.login_update_get_new_code).isEnabled());
        type(submit, R.id.login_update_input_new_code, server.getLastSmsCode("13900000004"));
        submit.findViewById(R.id.login_update_submit).performClick();
        // After the submit, the screen starts the main activity rather than only finishing.
        Intent back = started(submit);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("13900000004", LoginManager.from(main).getCurrent().getUserMobile());
        // The new token is written to preferences as well, so a later start logs in with it.
        assertEquals(LoginManager.from(main).getToken(), SharedPreferencesUtil.readString(main, "token"));
        // Robolectric only records started intents, so the test hands this one to the existing
        // main activity's onNewIntent itself.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back);
        waitFor(() -> "13900000004".equals(text(main, R.id.user_center_user_name)));
        // Handling that intent leaves the mine tab selected.
        assertEquals(R.id.ac_main_menu_user, ((RadioGroup) main.findViewById(R.id.ac_main_menu)).getCheckedRadioButtonId());
    }

    /** Sets a new pay password on the screen the previous step opened; waits for the server's answer. */
    static void newPayPassword(Activity from, String password) {
        NewPayPasswordActivity screen = next(from, NewPayPasswordActivity.class);
        type(screen, R.id.pay_new_password_new_pwd, password);
        type(screen, R.id.pay_new_password_confirm_pwd, password);
        screen.findViewById(R.id.pay_new_password_complete).performClick();
        // The screen finishing is the sign that the server accepted the new password.
        waitFor(() -> screen.isFinishing());
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
    }

    /** Checks the old pay password on its screen; returns the screen. */
    static CheckOldPasswordActivity checkOld(UpdatePayPasswordTypeActivity type, String password) {
        // Returns without waiting for the server, so callers wait either for the screen to finish
        // or for an error toast.
        type.findViewById(R.id.user_update_pay_type_old_password).performClick();
        CheckOldPasswordActivity check = next(type, CheckOldPasswordActivity.class);
        type(check, R.id.check_pay_password_old_pwd, password);
        check.findViewById(R.id.check_pay_password_next_step).performClick();
        return check;
    }

    /** The phone's SMS inbox: one unread message, whose cursor is kept to be looked at. */
    public static class Inbox extends ContentProvider {
        /**
         * Static so the test can reach the cursor the login screen was given; each query replaces
         * it.
         */
        static MatrixCursor read;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query builds a fresh cursor with a single body column and one row.
            read = new MatrixCursor(new String[] {"body"});
            read.addRow(new Object[] {"验证码123456"});
            return read;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, while update and delete report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theLoginScreenClosesTheInboxItReadsOnANewSms() {
        // Cleared first because the field is static and may still hold a cursor from an earlier
        // test.
        Inbox.read = null;
        Robolectric.setupContentProvider(Inbox.class, "sms");
        MainActivity main = mineTab(startApp());
        main.findViewById(R.id.user_center_login).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        // Announces a change to the inbox as a new SMS would; the login screen's observer then
        // queries it.
        login.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        waitFor(() -> Inbox.read != null);
        // The screen must close the cursor once it has read it.
        assertTrue(Inbox.read.isClosed());
    }

    @Test
    public void payPasswordSetBySmsThenChangedWithTheOldOne() {
        MainActivity main = loggedIn("13800000005");
        main.findViewById(R.id.user_center_item_security_center).performClick();
        SecurityCenterActivity center = next(main, SecurityCenterActivity.class);
        center.findViewById(R.id.security_center_update_pay_pasword).performClick();
        UpdatePayPasswordTypeActivity type = next(center, UpdatePayPasswordTypeActivity.class);
        // Setting the password by phone means proving the account with an SMS code, then entering
        // the new password.
        type.findViewById(R.id.user_update_pay_type_phone).performClick();
        AuthenticationActivity auth = next(type, AuthenticationActivity.class);
        auth.findViewById(R.id.auth_get_code).performClick();
        waitFor(() -> !auth.findViewById(R.id.auth_get_code).isEnabled());
        type(auth, R.id.auth_input_code, server.getLastSmsCode("13800000005"));
        auth.findViewById(R.id.auth_next_step).performClick();
        // The type screen stays open, so the steps that follow start from it again.
        newPayPassword(auth, "123456");

        CheckOldPasswordActivity check = checkOld(type, "123456");
        // The check screen finishing means the server accepted the old password.
        waitFor(() -> check.isFinishing());
        // The check's loading dialog is closed before the next screen opens its own.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        newPayPassword(check, "654321");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The server now holds the new password, in the form createOrder compares.
        CheckOldPasswordActivity wrong = checkOld(type, "123456");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        // The new password passes the check and leads on to the new-password screen.
        next(checkOld(type, "654321"), NewPayPasswordActivity.class);
    }
}
