/*
 * Exercises the user-centre screens, version updates, the red package dialog and push handling
 * under Robolectric, against the server object inherited from MallTestBase. Most screens are
 * reached through fromMine, which opens the mine tab and clicks an entry; when a login is
 * expected, it signs in by passing a user fetched by serverLogin to LoginManager.loginSuccess
 * instead of typing on the login screen. next reads the intent the previous screen started, checks
 * its class and builds that activity without keeping its controller. Some tests change the
 * server's seed data or UserInfo fields through reflection to reach error branches.
 */
package com.melvirio.mall.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.app.Notification;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.melvirio.mall.MainActivity;
import com.melvirio.mall.StartTest;
import com.melvirio.mall.MallTestBase;
import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.PushHelper;
import com.melvirio.mall.common.SharedPreferencesUtil;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.module.login.LoginActivity;
import com.melvirio.mall.module.user.FeedbackActivity;
import com.melvirio.mall.module.user.HelpActivity;
import com.melvirio.mall.module.user.HelpDetailActivity;
import com.melvirio.mall.module.user.MyBalanceActivity;
import com.melvirio.mall.module.user.MyCouponActivity;
import com.melvirio.mall.module.user.MyCouponExpiredActivity;
import com.melvirio.mall.module.user.RechargeActivity;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.service.UpdaterService;

import com.google.gson.JsonObject;
import com.melvirio.mall.view.NewVersionDialog;
import com.melvirio.mall.view.NoScrollGridView;
import com.melvirio.mall.view.PageListView;
import com.melvirio.mall.view.RedPackageDialog;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;

import mallserver.Mall;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Coupons, balance, recharge, help, feedback, new version, red package, push. */
public class UserCentreJobsTest extends MallTestBase {

    /**
     * The one mobile every login in this class uses; issued coupons and SMS codes are looked up
     * under it.
     */
    private static final String MOBILE = "13800000011";

    /** The user the server's login endpoint returns for the mobile and its SMS code. */
    @SuppressWarnings("unchecked")
    private UserInfo serverLogin() {
        Object[] reply = {null};
        // A handler on the main looper that stores each reply's message object in reply.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.obj;
            }
        };
        RemoteClient.getInstance().getMemberService().getSmsCode(MOBILE, "imei", handler);
        waitFor(() -> reply[0] != null);
        // Cleared so the second wait sees the login reply and not the SMS one.
        reply[0] = null;
        // Uses the code the server recorded for the SMS request just made.
        RemoteClient.getInstance().getMemberService().login(MOBILE, server.getLastSmsCode(MOBILE), "imei", handler);
        waitFor(() -> reply[0] != null);
        return ((DataResult<UserInfo>) reply[0]).getData();
    }

    /** Builds the next screen the given one started (skipping the host's own intents). */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent;
        // Skips intents that have no component; the loop ends at the first explicit intent or at
        // null.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null && intent.getComponent() == null) {
        }
        // Unlike the waiting helper in AccountJobsTest, this one never waits: the screen must
        // already have been started.
        assertNotNull("nothing started from " + from, intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The controller is not kept, so the test never pauses or destroys these screens.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** From the start: the main screen on its mine tab. */
    private MainActivity mine() {
        MainActivity main = startApp();
        main.findViewById(R.id.ac_main_menu_user).performClick();
        waitFor(() -> main.findViewById(R.id.user_center_login) != null);
        return main;
    }

    /** From the start: the mine tab, then the given entry; when it asks for a login, logs in first. */
    private <T extends Activity> T fromMine(int entry, Class<T> cls, boolean login) {
        MainActivity main = mine();
        main.findViewById(entry).performClick();
        // Entries that need no login open their own screen directly.
        if (!login) {
            return next(main, cls);
        }
        LoginActivity screen = next(main, LoginActivity.class);
        // Logs in by handing the server's user straight to LoginManager, skipping code entry; the
        // login screen then starts the entry's screen.
        LoginManager.from(screen).loginSuccess(screen, serverLogin());
        return next(screen, cls);
    }

    private static ListAdapter rows(Activity a, int id) {
        return ((ListView) a.findViewById(id)).getAdapter();
    }

    private static String toast() {
        // Null when no toast has been shown; otherwise the text as a String, so assertEquals can
        // compare it with String values.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void myCouponsListRedeemAndExpiredPages() {
        MyCouponActivity coupons = fromMine(R.id.user_center_item_coupon, MyCouponActivity.class, true);
        ListView list = coupons.findViewById(R.id.user_coupon_list);
        // the new user's coupon plus the footer
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertNotNull(findText(list.getAdapter().getView(0, null, list), "新人红包"));
        EditText code = coupons.findViewById(R.id.user_coupon_code);
        // An empty code is refused on the screen with a toast.
        coupons.findViewById(R.id.user_coupon_button).performClick();
        assertEquals(coupons.getString(R.string.input_coupon_code), toast());
        // The padded lower-case code is accepted, and the upper-case form of it is then reported
        // as already used, so case and surrounding spaces do not change the code matched.
        code.setText(" mall2024 ");
        coupons.findViewById(R.id.user_coupon_button).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("兑换成功", toast());
        code.setText("MALL2024");
        coupons.findViewById(R.id.user_coupon_button).performClick();
        waitFor(() -> "该兑换码已使用".equals(toast()));
        // The refused redemption leaves the list unchanged.
        assertEquals(3, list.getAdapter().getCount());

        // twelve expired coupons: a page of ten, then the rest when the list is scrolled to its end
        for (int i = 0; i < 11; i++) {
            // Eleven more coupons are issued to the user; each count below is one more than the
            // coupons shown.
            server.getMall().issueCoupon(MOBILE, 4);
        }
        // The footer row, at position 2, links to the expired coupons.
        list.getAdapter().getView(2, null, list).findViewById(R.id.user_coupon_item_footer_expired).performClick();
        MyCouponExpiredActivity expired = next(coupons, MyCouponExpiredActivity.class);
        PageListView pages = expired.findViewById(R.id.user_coupon_list);
        // Eleven rows: a first page of ten plus one extra row.
        waitFor(() -> pages.getAdapter().getCount() == 11);
        assertNotNull(findText(pages.getAdapter().getView(0, null, pages), "周末券"));
        // onScroll with first 5, visible 6 and total 11 puts the last row in view (5 + 6 = 11);
        // the idle state that follows starts the load of the next page.
        pages.getOnScrollListener().onScroll(pages, 5, 6, 11);
        pages.getOnScrollListener().onScrollStateChanged(pages, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Thirteen rows: all twelve coupons plus the extra row.
        waitFor(() -> pages.getAdapter().getCount() == 13);
    }

    @Test
    public void balanceAndItsLogWithTheRechargeButton() {
        MyBalanceActivity balance = fromMine(R.id.user_center_item_balance, MyBalanceActivity.class, true);
        TextView number = balance.findViewById(R.id.user_balance_number);
        // This screen shows the balance without the currency sign.
        waitFor(() -> number.getText().toString().equals("200.00"));
        waitFor(() -> balance.findViewById(R.id.user_balance_log_listview) != null
                && rows(balance, R.id.user_balance_log_listview).getCount() == 2);
        ListView log = balance.findViewById(R.id.user_balance_log_listview);
        View row = log.getAdapter().getView(0, null, log);
        assertNotNull(findText(row, "新用户赠送"));
        assertNotNull(findText(row, "200.00"));
        // The header's right button opens recharge.
        balance.findViewById(R.id.base_head_right).performClick();
        next(balance, RechargeActivity.class);
    }

    @Test
    public void rechargeChecksTheMobileAndPaysUnpaidThenShowsTheBalance() {
        RechargeActivity recharge = fromMine(R.id.user_center_recharge, RechargeActivity.class, true);
        NoScrollGridView grid = recharge.findViewById(R.id.user_recharge_amount_grid);
        // The three recharge amounts come from the server.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // The phone field's hint shows the logged-in mobile.
        assertEquals(MOBILE, ((EditText) recharge.findViewById(R.id.user_recharge_phone_edit)).getHint().toString());
        ((EditText) recharge.findViewById(R.id.user_recharge_phone_edit)).setText("12345");
        recharge.findViewById(R.id.user_recharge_submit).performClick();
        // A five-digit mobile is refused before any payment starts.
        assertEquals(recharge.getString(R.string.input_moblle_error), toast());
        ((EditText) recharge.findViewById(R.id.user_recharge_phone_edit)).setText("");
        // With the field emptied, the mobile check no longer refuses the submit; the second amount
        // is selected.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // WeChat by default: the stand-in is not installed
        recharge.findViewById(R.id.user_recharge_submit).performClick();
        waitFor(() -> recharge.getString(R.string.pay_wechat_not_installed).equals(toast()));
        // Even after the failed payment, the balance screen is opened.
        next(recharge, MyBalanceActivity.class);
        // Alipay: the SDK stand-in answers cancelled
        recharge.findViewById(R.id.user_recharge_alipay).performClick();
        // Choosing the second payment method unchecks the first.
        assertFalse(((CheckBox) recharge.findViewById(R.id.user_recharge_wecart)).isChecked());
        recharge.findViewById(R.id.user_recharge_submit).performClick();
        waitFor(() -> recharge.getString(R.string.pay_cancel).equals(toast()));
        // The cancelled payment also leads to the balance screen.
        next(recharge, MyBalanceActivity.class);
    }

    @Test
    public void helpListOpensAnEntrysPage() {
        HelpActivity help = fromMine(R.id.user_center_help, HelpActivity.class, false);
        ListView list = help.findViewById(R.id.help_list_view);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Three help entries are listed; the second opens its detail page.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        HelpDetailActivity detail = next(help, HelpDetailActivity.class);
        assertEquals("配送说明", detail.getHeadTitle().getText().toString());
        WebView page = detail.findViewById(R.id.help_detail_text);
        // The detail page loads its content as HTML data into the web view.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("5公里"));
    }

    @Test
    public void helpPageWithoutAnEntryCloses() {
        // The intent carries only an unrelated extra, so the detail page finishes at once with the
        // failure toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpDetailActivity.class).putExtra("other", 1);
        HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, intent).setup().get();
        assertTrue(detail.isFinishing());
        assertEquals(detail.getString(R.string.request_data_failure), toast());
    }

    @Test
    public void feedbackChecksTypeTextAndContactThenSubmits() {
        FeedbackActivity feedback = fromMine(R.id.user_center_item_feedback, FeedbackActivity.class, false);
        GridView types = feedback.findViewById(R.id.feedback_type_list);
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
        View ok = feedback.findViewById(R.id.base_head_right);
        // Each click of the header's right button checks in turn the type, then the content, then
        // the contact.
        ok.performClick();
        assertEquals(feedback.getString(R.string.feedback_type_empty), toast());
        // Selects position 1, which the server stores as suggest_type 2.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        ok.performClick();
        assertEquals(feedback.getString(R.string.feedback_content_empty), toast());
        ((EditText) feedback.findViewById(R.id.feedback_context)).setText("送货很快");
        // Both a non-numeric text and a seven-digit number are refused as a contact.
        for (String contact : new String[] {"abc", "1234567"}) {
            ((EditText) feedback.findViewById(R.id.feedback_link_type)).setText(contact);
            ok.performClick();
            assertEquals(feedback.getString(R.string.feedback_link_error), toast());
        }
        ((EditText) feedback.findViewById(R.id.feedback_link_type)).setText("me@example.com");
        // An e-mail address is accepted as the contact.
        ok.performClick();
        waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_submit_ok_msg), toast());
        // The server holds exactly one feedback entry, with the type and contact chosen.
        assertEquals(1, server.getMall().feedbacks.size());
        assertEquals("2", server.getMall().feedbacks.get(0).get("suggest_type").getAsString());
        assertEquals("me@example.com", server.getMall().feedbacks.get(0).get("suggest_mobile").getAsString());
    }

    @Test
    public void feedbackWithoutTypesShowsTheError() throws Exception {
        // Removes the feedback types from the server's private seed data, so the type request
        // fails.
        Field seed = Mall.class.getDeclaredField("seed");
        seed.setAccessible(true);
        ((JsonObject) seed.get(server.getMall())).remove("feedbackTypes");
        FeedbackActivity feedback = fromMine(R.id.user_center_item_feedback, FeedbackActivity.class, false);
        waitFor(() -> feedback.findViewById(R.id.information_error_button) != null);
        // Idles the main looper so pending layout and visibility changes have run before isShown
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feedback.findViewById(R.id.information_error_button).isShown());
    }

    private static <T extends Dialog> T dialog(Class<T> cls) {
        // Waits until the latest dialog is both of the wanted class and showing, then casts it.
        waitFor(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return cls.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anOptionalVersionDownloadsToTheInstaller() {
        // The cancel button, checked below, is visible for this offer, so the user may decline it.
        server.setVersion(1, "9.9.9", "更快更稳");
        MainActivity main = startApp();
        NewVersionDialog dialog = dialog(NewVersionDialog.class);
        assertEquals("v9.9.9发现新版本", ((TextView) dialog.findViewById(R.id.new_version_dialog_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.new_version_dialog_cancel).getVisibility());
        dialog.findViewById(R.id.new_version_dialog_ok).performClick();
        // The download may first request a permission; when it does, the test grants it and
        // reports the result, where a fresh int array is all zeros, which equals
        // PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // The download is a service start that carries the apk URL under updateUrl.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(server.getBaseUrl() + "/download/mall.apk", download.getStringExtra("updateUrl"));
        // the device reads the downloaded archive as this app, signed as the installed one
        Context app = RuntimeEnvironment.getApplication();
        // The same signature array is given to the installed package and to the archive, so the
        // two match.
        Signature[] signed = {new Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signed;
        // Registers archive info for the path the updater saves the download to.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(
                Environment.getExternalStorageDirectory().getPath() + "/melvirio_mall.apk", archive);
        // Runs the updater service directly, since started services are only recorded.
        Robolectric.buildService(UpdaterService.class, download).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] installer = {null};
        waitFor(() -> (installer[0] = installer()) != null);
        // the progress notification is cleared once the installer opens
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
    }

    /** The next view intent the app started (the installer), or null. */
    private static Intent installer() {
        // Drops every started activity that is not a view action; returns null once the queue runs
        // out.
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !Intent.ACTION_VIEW.equals(next.getAction())) {
        }
        return next;
    }

    @Test
    public void aForcedVersionHasNoCancel() {
        server.setVersion(2, "9.9.9", "必须更新");
        startApp();
        NewVersionDialog dialog = dialog(NewVersionDialog.class);
        // A forced update hides cancel and disables close.
        assertEquals(View.GONE, dialog.findViewById(R.id.new_version_dialog_cancel).getVisibility());
        assertFalse(dialog.findViewById(R.id.new_version_dialog_close).isEnabled());
        // the lone OK keeps its white text readable on the main colour
        GradientDrawable ok = (GradientDrawable) dialog.findViewById(R.id.new_version_dialog_ok).getBackground();
        // The OK background's fill must equal the main style colour.
        assertEquals(dialog.getContext().getColor(R.color.main_style), ok.getColor().getDefaultColor());
    }

    @Test
    public void theInstalledVersionIsNotOfferedAgain() {
        // The server offers the version number that is already installed.
        server.setVersion(2, "2.2.2", "必须更新");
        MainActivity main = startApp();
        // Waiting for the home products to load gives the version check time to run before
        // asserting there is no dialog.
        waitFor(() -> StartTest.homeProducts(main) != null && StartTest.homeProducts(main).getCount() > 0);
        assertFalse(ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
    }

    @Test
    public void redPackageAfterLoginSharesAndOpensMyCoupons() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.user_center_login).performClick();
        LoginActivity screen = next(main, LoginActivity.class);
        LoginManager.from(screen).loginSuccess(screen, serverLogin());
        // back on the main screen
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        RedPackageDialog dialog = dialog(RedPackageDialog.class);
        dialog.findViewById(R.id.red_package_dialog_share).performClick();
        // Sharing shows the not-installed toast.
        assertEquals(main.getString(R.string.pay_wechat_not_installed), toast());
        // The query button closes the dialog and opens my coupons.
        dialog.findViewById(R.id.red_package_dialog_query).performClick();
        assertFalse(dialog.isShowing());
        next(main, MyCouponActivity.class);
        // An account with no share info: the share button leaves the dialog as it is.
        Field share = UserInfo.class.getDeclaredField("share");
        share.setAccessible(true);
        // Clears the user's share data through reflection to reach the branch without it.
        share.set(LoginManager.from(main).getCurrent(), null);
        RedPackageDialog plain = RedPackageDialog.from(main, null);
        plain.show();
        plain.findViewById(R.id.red_package_dialog_share).performClick();
        assertTrue(plain.isShowing());
    }

    @Test
    public void pushMessagesReachTheHandlersPushHelperSet() {
        // Starting the app runs the push setup that installs the handlers used below.
        startApp();
        Context app = RuntimeEnvironment.getApplication();
        UMessage custom = new UMessage();
        // A custom-display message is shown as a toast of its custom text.
        custom.display_type = "custom";
        custom.custom = "今日特价";
        PushAgent.getInstance(app).deliver(custom);
        waitFor(() -> "今日特价".equals(toast()));
        UMessage note = new UMessage();
        // A message with a title and text is posted as a notification.
        note.builder_id = 1;
        note.title = "到货提醒";
        note.text = "您关注的商品到货了";
        PushAgent.getInstance(app).deliver(note);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification appears, with the launcher icon and the message's title.
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(R.drawable.ic_launcher, shown.getSmallIcon().getResId());
        assertEquals("到货提醒", shadowOf(shown).getContentTitle().toString());
        UMessage click = new UMessage();
        // A click with go_custom reaches the custom handler, which toasts the custom text.
        click.after_open = "go_custom";
        click.custom = "去看看";
        PushAgent.getInstance(app).click(click);
        waitFor(() -> "去看看".equals(toast()));
    }

    @Test
    public void aNewUsersPushAliasReplacesTheStoredUsers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PushHelper.init(app);
        PushAgent agent = PushAgent.getInstance(app);
        // Seeds the agent with the alias of the old user 7 and stores 7 as the current user id.
        agent.addAlias("us_7", PushHelper.ALIAS_TYPE);
        SharedPreferencesUtil.writeString(app, "user_id", "7");
        // Adding user 8 stores the new id and swaps the alias, so us_8 replaces us_7.
        PushHelper.addUser(app, 8);
        // The test waits for the stored id rather than assuming addUser has written it by the time
        // it returns.
        waitFor(() -> "8".equals(SharedPreferencesUtil.readString(app, "user_id")));
        assertTrue(agent.hasAlias("us_8", PushHelper.ALIAS_TYPE));
        assertFalse(agent.hasAlias("us_7", PushHelper.ALIAS_TYPE));
    }
}
