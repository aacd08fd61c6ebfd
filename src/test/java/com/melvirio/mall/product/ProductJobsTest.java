/*
 * Drives the product-facing screens from the home tab against the inherited test server: the home
 * list, banner carousel and banner web page, promotion and sale lists, categories, the local cart
 * from lists, the fly-to-cart animation, product detail and search. Most tests start with
 * startHome, which waits until the home list has its banner rows followed by product rows. Clicks
 * are followed through next and open, which read the intents an activity started and build the
 * target activity from them. Rows are found by the product a view carries under tag_data rather
 * than by position, through tagged, inList and shown. A few steps reach private members by
 * reflection, such as onNewIntent, a pager adapter's view list and a fragment's HTTP handler, to
 * drive code no click reaches directly.
 */
package com.melvirio.mall.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvirio.mall.MainActivity;
import com.melvirio.mall.MallTestBase;
import com.melvirio.mall.R;
import com.melvirio.mall.animation.ParabolaCopy1Animation;
import com.melvirio.mall.animation.ParabolaCopyAnimation;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.SearchHistoryManager;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.Banner;
import com.melvirio.mall.entity.BannerExt;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.OrderProductBase;
import com.melvirio.mall.module.banner.BannerActivity;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.module.category.CategoryFragment;
import com.melvirio.mall.module.login.LoginActivity;
import com.melvirio.mall.module.product.ProductDetailActivity;
import com.melvirio.mall.module.product.PromotionActivity;
import com.melvirio.mall.module.product.SearchActivity;
import com.melvirio.mall.module.product.SearchResultActivity;
import com.melvirio.mall.module.product.SuperDiscountActivity;
import com.melvirio.mall.module.settlement.ShopCartActivity;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.view.ConfrimDialog;
import com.melvirio.mall.view.FlowLayout;
import com.melvirio.mall.view.PageListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

/** The product jobs: home page, banners, promotions, super discount, categories, cart from lists, detail, search. */
public class ProductJobsTest extends MallTestBase {

    /** The next started activity's intent, passing over the host's own intents. */
    private static Intent next(Activity activity) {
        // Each call consumes the intents it reads, dropping those with no component; it returns
        // null once the queue is empty, so a click's intent can be read only once.
        Intent i;
        while ((i = shadowOf(activity).getNextStartedActivity()) != null && i.getComponent() == null) {
        }
        return i;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Consumes the next explicit intent, checks that it targets type, and builds, creates and
        // resumes that activity from it.
        Intent i = next(from);
        assertNotNull(i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps the header wrapper so that counts and positions are those of the data rows; a
        // plain adapter is returned as is.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static View row(ListView list, int position) {
        // A new view from the adapter, not a child of the list, so it also works for rows scrolled
        // out of view.
        return rows(list).getView(position, null, list);
    }

    /** The first view under the given one whose tag under tag_data is the product of the given sn. */
    private static View tagged(View view, int id, String sn) {
        // Depth-first search: a view matches only when both its id and its tagged product's sn
        // match, and the first match in child order wins.
        Object d = view.getTag(R.id.tag_data);
        if (view.getId() == id && d instanceof com.melvirio.mall.entity.Product
                && sn.equals(((com.melvirio.mall.entity.Product) d).getProductSn())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), id, sn);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with the given id that is tagged with the product, in any row of the list. */
    private static View inList(ListView list, int id, String sn) {
        // Builds each data row in turn; the first row holding the view wins, and null means no row
        // has it.
        for (int i = 0; i < rows(list).getCount(); i++) {
            View v = tagged(row(list, i), id, sn);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The shown view with the given id tagged with the product, scrolling the list to it as a user would. */
    private static View shown(ListView list, int id, String sn) {
        // Unlike inList, this returns a view attached to the list and laid out, so its screen
        // location is real. Each position is selected in turn and only the list's visible children
        // are searched.
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            // An always-true wait, used only for the main-looper work waitFor does while it polls,
            // such as the layout the selection asks for.
            waitFor(() -> true);
            for (int c = 0; c < list.getChildCount(); c++) {
                View v = tagged(list.getChildAt(c), id, sn);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static int cartNumber(int productId) {
        // A product with no cart entry counts as zero.
        OrderProductBase p = ShopCartManager.from(null).getProduct(productId, 0);
        return p == null ? 0 : p.getNumber();
    }

    private MainActivity startHome() {
        MainActivity main = startApp();
        // The row positions 0 to 4 that the tests use are valid only once this wait has passed.
        ListView list = main.findViewById(R.id.home_listview);
        // Two promotion-bar rows and two activity rows above the product rows.
        waitFor(() -> rows(list).getCount() > 4 && rows(list).getItemViewType(3) == 0
                && rows(list).getItemViewType(4) != 0);
        return main;
    }

    private static void deliver(MainActivity main, Intent intent) throws Exception {
        // onNewIntent is protected, so reflection hands the intent back to the running main
        // activity. The wait that follows lets the looper run whatever that posts.
        Method m = MainActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(main, intent);
        waitFor(() -> true);
    }

    @Test
    public void homePageShowsBannersPromotionsActivitiesAndProducts() throws Exception {
        MainActivity main = startHome();
        ListView list = main.findViewById(R.id.home_listview);
        com.melvirio.mall.module.banner.BannerViewPager pager = main.findViewById(R.id.home_top_banner);
        waitFor(() -> pager.getAdapter() != null);
        // The tips view under the top banner has three children.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.home_top_banner_tips)).getChildCount());
        // Rows 0 and 2 are bar rows whose image carries a Banner under tag_data, and row 4 is the
        // first product row.
        Banner first = (Banner) row(list, 0).findViewById(R.id.home_ad_item_image).getTag(R.id.tag_data);
        assertEquals("今日特惠", first.getTitle());
        assertEquals("会员日", ((Banner) row(list, 2).findViewById(R.id.home_ad_item_image).getTag(R.id.tag_data)).getTitle());
        assertNotNull(findText(row(list, 4), "红富士苹果"));
        // Pull to refresh reloads all without doubling the banner rows.
        android.support.v4.widget.SwipeRefreshLayout swipe = main.findViewById(R.id.home_swipeRefreshLayout);
        int count = rows(list).getCount();
        // HomeFragment's public onRefresh, called on the first attached fragment, which is the
        // home fragment here.
        Method refresh = com.melvirio.mall.module.home.HomeFragment.class.getMethod("onRefresh");
        // The spinner is turned on first, so the wait below ends when the reload turns it off.
        swipe.setRefreshing(true);
        refresh.invoke(main.getSupportFragmentManager().getFragments().get(0));
        waitFor(() -> !swipe.isRefreshing());
        // A reload must replace the banner rows, leaving the count as before.
        assertEquals(count, rows(list).getCount());
        // Go top: shown once the list is scrolled past the header.
        View top = main.findViewById(R.id.home_go_top);
        // Position 5 is past the header rows, which shows the go-top button; its click scrolls
        // back and hides it again.
        list.setSelection(5);
        waitFor(() -> top.getVisibility() == View.VISIBLE);
        top.performClick();
        waitFor(() -> top.getVisibility() != View.VISIBLE);
        // Shortcuts.
        main.findViewById(R.id.home_order_query).performClick();
        // The order shortcut asks main for action 3 and the category shortcut for action 2.
        assertEquals(3, next(main).getIntExtra("action", 0));
        main.findViewById(R.id.home_recharge).performClick();
        // Recharge needs a logged-in user, so a logged-out one is sent to the login screen.
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.home_super_discount).performClick();
        assertEquals(SuperDiscountActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.home_category).performClick();
        assertEquals(2, next(main).getIntExtra("action", 0));
    }

    private static View page(ViewGroup pager, int type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The banner pager's children each carry their Banner as plain tag; this returns the
            // first of the given type, or null while none is attached.
            if (((Banner) pager.getChildAt(i).getTag()).getType() == type) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private void login(LoginActivity login) {
        ((EditText) login.findViewById(R.id.login_input_login_id)).setText("13800000001");
        login.findViewById(R.id.login_get_code).performClick();
        // The code request is asynchronous, so the code field is filled only after the server has
        // issued one.
        waitFor(() -> server.getLastSmsCode("13800000001") != null);
        ((EditText) login.findViewById(R.id.login_input_code)).setText(server.getLastSmsCode("13800000001"));
        login.findViewById(R.id.login_submit).performClick();
        waitFor(() -> LoginManager.from(login).isLogin());
    }

    @Test
    public void aBannerOpensProductDetailOrItsPageWithLinksAndShare() {
        MainActivity main = startHome();
        ViewGroup pager = main.findViewById(R.id.home_top_banner);
        waitFor(() -> page(pager, 1) != null);
        // A type 2 banner opens product detail with its product sn, and a type 1 banner opens
        // BannerActivity.
        page(pager, 2).performClick();
        Intent detail = next(main);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P1003", detail.getStringExtra("productSn"));
        page(pager, 1).performClick();
        BannerActivity banner = open(main, BannerActivity.class);
        android.webkit.WebView web = banner.findViewById(R.id.ac_banner_web);
        // The banner's page URL gets a from parameter appended.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/page/spring.html?from="));
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // Goods links on the server are taken over (true) and open product detail for product_sn,
        // with or without further parameters.
        assertTrue(client.shouldOverrideUrlLoading(web, server.getBaseUrl() + "/page/goods?product_sn=P1004"));
        assertEquals("P1004", next(banner).getStringExtra("productSn"));
        assertTrue(client.shouldOverrideUrlLoading(web, server.getBaseUrl() + "/page/goods?product_sn=P1005&from=android"));
        assertEquals("P1005", next(banner).getStringExtra("productSn"));
        // The server's login path opens login; once the user logs in, the page reloads with the
        // new token in its URL.
        assertTrue(client.shouldOverrideUrlLoading(web, server.getBaseUrl() + "/index/login"));
        login(open(banner, LoginActivity.class));
        waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("token=" + LoginManager.from(banner).getToken()));
        // A banner page on an outside site gets neither the token nor the device id.
        Bundle outside = new Bundle();
        outside.putSerializable("data", new com.google.gson.Gson().fromJson(
                "{\"type\":1,\"title\":\"外站\",\"url\":\"http://outside.example/page.html\"}", Banner.class));
        BannerActivity other = Robolectric.buildActivity(BannerActivity.class,
                new Intent(main, BannerActivity.class).putExtras(outside)).setup().get();
        String loaded = shadowOf((android.webkit.WebView) other.findViewById(R.id.ac_banner_web)).getLastLoadedUrl();
        assertTrue(loaded.startsWith("http://outside.example/page.html?from="));
        // The outside page gets the from parameter only.
        assertFalse(loaded.contains("token") || loaded.contains("imei"));
        // The header's right button opens the share dialog, and the session share option answers
        // with the not-installed message as a toast.
        banner.findViewById(R.id.base_head_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_wx_session).performClick();
        assertEquals(banner.getString(R.string.pay_wechat_not_installed), ShadowToast.getTextOfLatestToast());
    }

    /** Pages forward as a user swipes; the adapter keeps only the pages around the shown one. */
    private static void keepsFewPages(ViewPager pager) throws Exception {
        for (int i = 0; i < 6; i++) {
            // Six single-step moves without animation, each followed by a looper turn so pages are
            // created and destroyed.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            waitFor(() -> true);
        }
        // mViewList is the adapter's private SparseArray of live pages; at most three entries
        // means pages away from the current one were released.
        java.lang.reflect.Field views = pager.getAdapter().getClass().getDeclaredField("mViewList");
        views.setAccessible(true);
        assertTrue(((android.util.SparseArray<?>) views.get(pager.getAdapter())).size() <= 3);
    }

    /** Detached, the pager stands still; attached again, it pages on. */
    private static void standsStillWhileDetached(ViewPager pager) {
        ViewGroup parent = (ViewGroup) pager.getParent();
        // The index is kept so the pager goes back into the same place in its parent.
        int index = parent.indexOfChild(pager);
        parent.removeView(pager);
        int item = pager.getCurrentItem();
        // Ten seconds of main-looper time with the pager off the window must leave the current
        // item unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(item, pager.getCurrentItem());
        parent.addView(pager, index);
        // Five seconds after reattaching must bring exactly one auto-advance, no more and no
        // fewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(item + 1, pager.getCurrentItem());
    }

    @Test
    public void theBannerCarouselKeepsFewPagesAndStopsWhileDetached() throws Exception {
        MainActivity main = startHome();
        com.melvirio.mall.module.banner.BannerViewPager pager = main.findViewById(R.id.home_top_banner);
        // The first load and the reload for the located store both bind the banners; a second
        // lets the later one arrive before the pager is watched.
        long until = System.currentTimeMillis() + 1000;
        // The time check holds the wait at least one second past its start, even when a type 1
        // page shows sooner.
        waitFor(() -> page(pager, 1) != null && System.currentTimeMillis() > until);
        keepsFewPages(pager);
        standsStillWhileDetached(pager);
        // The other banner pager, on three plain pages.
        com.melvirio.mall.view.BannerViewPager plain = new com.melvirio.mall.view.BannerViewPager(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(plain);
        // Minimal adapter: three bare views, each added on instantiate and removed on destroy, so
        // a page's view and its object are the same.
        plain.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(main);
                container.addView(v);
                return v;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        standsStillWhileDetached(plain);
    }

    @Test
    public void aPromotionRowListsTheProductsOfItsEndpoint() {
        MainActivity main = startHome();
        ListView list = main.findViewById(R.id.home_listview);
        // Row 1 is a bar row; its image opens PromotionActivity, which lists the two products its
        // endpoint returns.
        row(list, 1).findViewById(R.id.home_ad_item_image).performClick();
        PromotionActivity promotion = open(main, PromotionActivity.class);
        ListView products = promotion.findViewById(R.id.super_discount_list);
        waitFor(() -> rows(products).getCount() == 2);
        assertNotNull(findText(row(products, 0), "智利车厘子"));
        assertNotNull(findText(row(products, 1), "鲜牛奶"));
        // The entity keeps its type when the reply names none.
        assertEquals(-100, new com.google.gson.Gson().fromJson("{\"apiMethod\":\"x\"}", BannerExt.class).getType());
    }

    @Test
    public void superDiscountListsTheSaleProductsAndCountsTheCart() {
        MainActivity main = startHome();
        main.findViewById(R.id.home_super_discount).performClick();
        SuperDiscountActivity sale = open(main, SuperDiscountActivity.class);
        ListView products = sale.findViewById(R.id.super_discount_list);
        // The sale list has one product, shown at 19.90.
        waitFor(() -> rows(products).getCount() == 1);
        assertNotNull(findText(row(products, 0), "19.90"));
        // Adding P1009 from its right-hand add button raises the sale screen's own cart count to
        // 1.
        inList(products, R.id.product_grid_item_right_add, "P1009").performClick();
        waitFor(() -> "1".equals(((TextView) sale.findViewById(R.id.super_discount_cart_number)).getText().toString()));
    }

    @Test
    public void categoriesJumpToASectionAndScrollingMovesTheHighlight() throws Exception {
        MainActivity main = startHome();
        main.findViewById(R.id.home_category).performClick();
        // The category shortcut restarts main, and delivering that intent switches it to the
        // category tab.
        deliver(main, next(main));
        ListView groups = main.findViewById(R.id.category_product_group);
        ListView products = main.findViewById(R.id.category_product_product);
        // Four groups on the left, one per product section.
        waitFor(() -> groups != null && groups.getAdapter() != null && groups.getAdapter().getCount() == 4);
        groups.performItemClick(null, 2, 2);
        // Sections of 4, 3, 3 and 2 products, each under a header.
        waitFor(() -> products.getFirstVisiblePosition() == 9);
        // The selected group is drawn with an opaque white background.
        assertEquals(0xffffffff, ((ColorDrawable) groups.getAdapter().getView(2, null, groups).getBackground()).getColor());
        // AbsListView has no getter for its scroll listener, so the private field is read to reach
        // the listener the category screen set.
        java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        // A drag that brings row 6 (second section) to the top; the list reports it to its listener.
        AbsListView.OnScrollListener drag = (AbsListView.OnScrollListener) f.get(products);
        drag.onScrollStateChanged(products, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible row 6 lies in rows 6 to 8, the second section, so the highlight moves to
        // group 1.
        drag.onScroll(products, 6, 4, products.getAdapter().getCount());
        drag.onScrollStateChanged(products, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0xffffffff, ((ColorDrawable) groups.getAdapter().getView(1, null, groups).getBackground()).getColor());
    }

    @Test
    public void listsAddAndRemoveInTheLocalCart() throws Exception {
        MainActivity main = startHome();
        ListView list = main.findViewById(R.id.home_listview);
        TextView badge = main.findViewById(R.id.ac_main_cart_number);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int views = decor.getChildCount();
        inList(list, R.id.product_grid_item_left_add, "P1001").performClick();
        // The add updates the local cart at once, before any wait.
        assertEquals(1, cartNumber(1001));
        // Each add puts one view on the decor view for the fly-in animation.
        assertEquals(views + 1, decor.getChildCount());
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        // Removing the only unit empties the cart and hides the badge.
        inList(list, R.id.product_grid_item_left_del, "P1001").performClick();
        assertEquals(0, cartNumber(1001));
        waitFor(() -> badge.getVisibility() != View.VISIBLE);
        // The 99 limit: a tap at 99 shows the message and keeps the number.
        inList(list, R.id.product_grid_item_left_add, "P1001").performClick();
        // The number is set to 99 directly in the local cart; the next tap must show
        // shop_cart_max_msg and leave 99.
        OrderProductBase apples = ShopCartManager.from(main).getProduct(1001, 0);
        apples.setNumber(99);
        ShopCartManager.from(main).updateProduct(apples);
        inList(list, R.id.product_grid_item_left_add, "P1001").performClick();
        assertEquals(main.getString(R.string.shop_cart_max_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(99, cartNumber(1001));
        // A change made in the category list shows on the home rows on return.
        list.setSelection(5);
        waitFor(() -> list.getFirstVisiblePosition() == 5);
        main.findViewById(R.id.home_category).performClick();
        deliver(main, next(main));
        ListView products = main.findViewById(R.id.category_product_product);
        waitFor(() -> products != null && products.getAdapter() != null && products.getAdapter().getCount() > 0);
        inList(products, R.id.category_product_item_add, "P1002").performClick();
        assertEquals(1, cartNumber(1002));
        main.findViewById(R.id.ac_main_menu_home).performClick();
        waitFor(() -> list.isShown());
        // The child index is the row's position minus the first visible position; the right-hand
        // number on home row 5 must show the 1 added from the category list.
        TextView number = list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.product_grid_item_right_number);
        assertEquals("1", number.getText().toString());
    }

    /** The offset (x, y) an animation that started at 0 gives at the given time. */
    private static float[] frame(Animation anim, long ms) {
        // Applies the animation at the given time and reads only the translation from its matrix,
        // leaving out any scale or rotation.
        Transformation t = new Transformation();
        anim.getTransformation(ms, t);
        float[] v = new float[9];
        t.getMatrix().getValues(v);
        return new float[] {v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]};
    }

    @Test
    public void theAddedProductsIconFliesFromItsButtonIntoTheCartWithoutJumps() {
        MainActivity main = startHome();
        View add = shown(main.findViewById(R.id.home_listview), R.id.product_grid_item_left_add, "P1001");
        View cart = main.findViewById(R.id.ac_main_cart_icon);
        int[] from = new int[2], to = new int[2];
        add.getLocationOnScreen(from);
        cart.getLocationOnScreen(to);
        // The button and the cart must differ on both axes, or the offset checks below could not
        // tell start from end.
        assertTrue(from[0] != to[0] && from[1] != to[1]);
        add.performClick();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The flying view is the last child added to the decor view; setting its start time to 0
        // makes frame times absolute.
        Animation flight = decor.getChildAt(decor.getChildCount() - 1).getAnimation();
        flight.setStartTime(0);
        // The icon sits on the button, so the fly-in is an offset from there to the cart.
        float[] start = frame(flight, 0), end = frame(flight, flight.getDuration());
        assertEquals(0, start[0], 0.5);
        assertEquals(0, start[1], 0.5);
        assertEquals(to[0] - from[0], end[0], 0.5);
        assertEquals(to[1] - from[1], end[1], 0.5);
        // Each animation is run for 1000 ms. Its vertical travel must equal the screen distance
        // within 1 pixel, and the values at 1 ms and 999 ms must lie within 2 pixels of the ends,
        // so there is no jump at either end.
        for (Animation anim : new Animation[] {flight, new ParabolaCopyAnimation(add, cart), new ParabolaCopy1Animation(add, cart)}) {
            anim.setDuration(1000);
            anim.setStartTime(0);
            float[] first = frame(anim, 0), last = frame(anim, 1000);
            assertEquals(to[1] - from[1], last[1] - first[1], 1);
            assertEquals(first[1], frame(anim, 1)[1], 2);
            assertEquals(last[1], frame(anim, 999)[1], 2);
        }
    }

    @Test
    public void productDetailShowsTheProductAndCountsTheCart() throws Exception {
        MainActivity main = startHome();
        ListView list = main.findViewById(R.id.home_listview);
        // Left and right halves of a row open detail for their own product; the P1003 intent is
        // read and dropped, then P1004 is opened.
        shown(list, R.id.product_grid_item_left_layout, "P1003").performClick();
        assertEquals("P1003", next(main).getStringExtra("productSn"));
        shown(list, R.id.product_grid_item_right_layout, "P1004").performClick();
        ProductDetailActivity detail = open(main, ProductDetailActivity.class);
        TextView name = detail.findViewById(R.id.product_detail_name);
        waitFor(() -> "阳光玫瑰葡萄".equals(name.getText().toString()));
        assertTrue(((TextView) detail.findViewById(R.id.product_detail_price)).getText().toString().endsWith("19.90"));
        assertTrue(((TextView) detail.findViewById(R.id.product_detail_ori_price)).getText().toString().endsWith("39.90"));
        assertEquals("特价", ((TextView) detail.findViewById(R.id.product_detail_tag)).getText().toString());
        // The detail banner's tips view has three children.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.product_detail_banner_tips)).getChildCount());
        keepsFewPages(detail.findViewById(R.id.product_detail_banner));
        TextView time = detail.findViewById(R.id.product_detail_time);
        String left = time.getText().toString();
        // The time text changes by itself while the test waits.
        waitFor(() -> !left.equals(time.getText().toString()));
        // The description web view loads a URL naming product-P1004.
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.product_detail_web)).getLastLoadedUrl().contains("product-P1004"));
        // One add sets both the detail's quantity and its cart badge to 1.
        detail.findViewById(R.id.product_detail_add).performClick();
        waitFor(() -> "1".equals(((TextView) detail.findViewById(R.id.product_detail_number)).getText().toString())
                && "1".equals(((TextView) detail.findViewById(R.id.product_detail_cart_number)).getText().toString()));
        // Opening the cart while logged out leads to login.
        detail.findViewById(R.id.product_detail_cart_layout).performClick();
        assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
        detail.findViewById(R.id.product_detail_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.product_detail_menu).performClick();
        // The popup menu's category item asks main for action 2, as the home shortcut does.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_menu_category).performClick();
        assertEquals(2, next(detail).getIntExtra("action", 0));
        // Out of stock at this store: the sale has ended and no quantity is offered.
        shown(list, R.id.product_grid_item_right_layout, "P1012").performClick();
        ProductDetailActivity ended = open(main, ProductDetailActivity.class);
        // The sale-end view shows once the detail has loaded, and the quantity layout stays
        // hidden.
        waitFor(() -> ended.findViewById(R.id.product_detail_sale_end).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ended.findViewById(R.id.product_detail_number_layout).getVisibility());
    }

    @Test
    public void theDetailShowsTheSnapshotLeftByTheListAndKeepsItDrawable() {
        MainActivity main = startHome();
        // The snapshot a shared-view start leaves: an immutable copy of the product's image.
        ActivityUtil.shareBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        Bundle product = new Bundle();
        product.putString("productSn", "P1004");
        // With shareBitmap set, ActivityUtil.startActivity passes the snapshot on; the detail's
        // icon bitmap must not be recycled after the detail has started.
        ActivityUtil.startActivity(main, ProductDetailActivity.class, product);
        ProductDetailActivity detail = open(main, ProductDetailActivity.class);
        ImageView icon = detail.findViewById(R.id.product_detail_banner_icon);
        assertFalse(((BitmapDrawable) icon.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void aFailureReplyAfterTheCategoryTabIsGoneShowsNothing() throws Exception {
        MainActivity main = startHome();
        main.findViewById(R.id.home_category).performClick();
        deliver(main, next(main));
        // The fragment is removed with commitNow, so it is gone before any reply is sent to it.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CategoryFragment));
        Fragment category = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CategoryFragment).findFirst().get();
        main.getSupportFragmentManager().beginTransaction().remove(category).commitNow();
        // httpCallback is BaseFragment's private Handler; replies are posted to it as message what
        // 1, as a remote call's reply would be.
        java.lang.reflect.Field callback = BaseFragment.class.getDeclaredField("httpCallback");
        callback.setAccessible(true);
        // Error codes 1, 2 and 3, each in a failing reply with the same message, are sent and run
        // one at a time.
        for (int code = 1; code <= 3; code++) {
            Object reply = new com.google.gson.Gson().fromJson(
                    "{\"code\":1,\"errorCode\":" + code + ",\"message\":\"门店已打烊\"}", DataResult.class);
            ((Handler) callback.get(category)).obtainMessage(1, reply).sendToTarget();
            waitFor(() -> true);
        }
        // None of the three may have shown a confirm dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfrimDialog);
    }

    @Test
    public void searchByHotWordThenAgainWithPaging() throws Exception {
        MainActivity main = startHome();
        main.findViewById(R.id.ac_main_search).performClick();
        SearchActivity search = open(main, SearchActivity.class);
        FlowLayout hot = search.findViewById(R.id.search_hot_list);
        // The hot-word list fills with five words.
        waitFor(() -> hot.getChildCount() == 5);
        hot.getChildAt(0).performClick();
        Intent intent = next(search);
        // The first hot word carries keywordId 1 and is saved as the newest search history entry.
        assertEquals(1, intent.getIntExtra("keywordId", 0));
        assertEquals("苹果", SearchHistoryManager.queryAll(search).get(0).getKey());
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        PageListView list = result.findViewById(R.id.search_result_list);
        // The hot-word search returns a single row.
        waitFor(() -> rows(list).getCount() == 1);
        assertNotNull(findText(row(list, 0), "红富士苹果"));
        // Search again for everything: ten on the first page, two on the next.
        EditText keyword = result.findViewById(R.id.search_result_keyword);
        // A single space is the keyword the server answers with all products, paged by ten.
        keyword.setText(" ");
        // The Enter key's handler hides the keyboard of the focused view, which Robolectric's window
        // does not report here, then searches; the search itself is driven directly.
        Method again = SearchResultActivity.class.getDeclaredMethod("search");
        again.setAccessible(true);
        again.invoke(result);
        // Ten products fill 5 rows, two to a row.
        waitFor(() -> rows(list).getCount() == 5);
        // The list is scrolled to its last adapter position, footer included, and then reported
        // idle, which is when it asks for the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
        list.getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The two products of the second page add one row, making 6.
        waitFor(() -> rows(list).getCount() == 6);
        assertNotNull(findText(row(list, 5), "鲜榨橙汁"));
    }
}
