/*
 * Hosts the four bottom tabs (home, category, order, user) and a shared header that shows the
 * current pick-up store or delivery address, switching tabs by hiding and showing fragments that
 * are created on first use. On load it starts a version check and a location request; once a fix
 * arrives it asks the store service for the nearest store, then adopts it, asks the user to
 * confirm a switch when it differs from the saved store, or keeps the saved choice. Store changes
 * reported by the LocalStoreManager observer, an incoming STORE intent or the location flow update
 * the header text and refresh the home and category fragments. On each resume it refreshes the
 * cart badge and may show a red-package dialog once its image has loaded.
 */
package com.melvirio.mall;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.melvirio.mall.animation.ToCartAnimation;
import com.melvirio.mall.common.LocalStoreManager;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.LocationInfo;
import com.melvirio.mall.entity.ShareInfo;
import com.melvirio.mall.entity.StoreInfo;
import com.melvirio.mall.entity.UserInfo;
import com.melvirio.mall.entity.Version;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.module.base.BaseFragment;
import com.melvirio.mall.module.category.CategoryFragment;
import com.melvirio.mall.module.home.HomeFragment;
import com.melvirio.mall.module.order.OrderPagerFragment;
import com.melvirio.mall.module.product.SearchActivity;
import com.melvirio.mall.module.settlement.ShopCartActivity;
import com.melvirio.mall.module.store.StoreListTabActivity;
import com.melvirio.mall.module.user.MyCouponActivity;
import com.melvirio.mall.module.user.UserFragment;
import com.melvirio.mall.proxy.RemoteClient;
import com.melvirio.mall.service.UpdaterService;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.ImageUtil;
import com.melvirio.mall.util.MainAction;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.NewVersionDialog;
import com.melvirio.mall.view.RedPackageDialog;
import com.melvirio.mall.view.StoreConfrimDialog;
import com.melvirio.xquick.XView;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.util.List;

public class MainActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, ToCartAnimation.ToCartListener {
    @XView(R.id.ac_main_menu)
    private RadioGroup mRadioGroupMenu;
    /**
     * Id of the radio button whose fragment is showing. onCheckedChanged compares against it, so
     * re-checking the shown tab does nothing, and onKeyDown uses it to decide whether back goes to
     * home or starts the exit sequence.
     */
    private int mCurrentMenuId;
    /**
     * Tab fragments are created on first selection and then kept, so switching tabs does not
     * rebuild them; notifyStoreChanged skips any that are still null.
     */
    private BaseFragment mHomeFragment;
    private BaseFragment mCategroyFragment;
    private BaseFragment mOrderFragment;
    private BaseFragment mUserFragment;
    private BaseFragment mCurrentFragment;

    /**
     * Command from the last intent that carried extras, one of the MainAction values; defaults to
     * HOME.
     */
    private int action = MainAction.HOME;
    /**
     * Time of the last back press on the home tab; a second press within 2000 ms of it finishes
     * the activity.
     */
    private long mExitTime = 0;
    /**
     * Version offered by the update dialog. startDownload clears it after handing its URL to the
     * updater service, so a later permission result cannot start a second download.
     */
    private Version mNewVerion;

    private LocalStoreManager mStoreManager;
    private LocalStoreManager.StoreContentObserver mStoreContentObserver;

    private ToCartAnimation mToCartAnimation;
    @XView(R.id.ac_main_cart_icon)
    private ImageView mImageShopCart;
    @XView(R.id.ac_main_cart_number)
    private TextView mTextCartNumber;
    private TextView mTextAddress;
    private ImageView mImageSearch;
    private TextView mTextTitle;
    private ViewStub mViewStubHead;
    private View mViewHead;

    /**
     * Last accepted location fix; its POI name becomes the delivery header text when a nearby
     * store is adopted.
     */
    private AMapLocation mLocation;
    /**
     * Header prefixes read from resources in initView: mDeliverTag goes before a delivery address
     * or POI name, mPickTag before a pick-up store name.
     */
    private String mDeliverTag;
    private String mPickTag;
    /**
     * Serializable extra from the last intent; doStoreAction treats it as a LocationInfo only when
     * its class name matches exactly, so a subclass falls back to showAddress.
     */
    private Serializable data;

    /**
     * Receives the version check reply as message what 0 with a DataResult in obj. Handler() binds
     * to the looper of the thread that constructs the activity.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                DataResult<Version> result = (DataResult) msg.obj;
                handleVersion(result.getData());
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getContentViewID() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isShowHead() {
        return false;
    }

    @Override
    protected boolean isShowLoad() {
        return false;
    }

    @Override
    protected void initView() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mDeliverTag = getResources().getString(R.string.deliver_to_tag);
        mPickTag = getResources().getString(R.string.pick_up_to_tag);

        mViewStubHead = (ViewStub) findViewById(R.id.ac_main_head_stub);
        // The stub can be inflated only once, so the inflated header is kept and its address,
        // search and title views are looked up from it.
        mViewHead = mViewStubHead.inflate();
        mTextAddress = (TextView) mViewHead.findViewById(R.id.ac_main_location);
        mImageSearch = (ImageView) mViewHead.findViewById(R.id.ac_main_search);
        mTextTitle = (TextView) mViewHead.findViewById(R.id.ac_main_title);
        registerShopCartObserver();

        LoginManager manager = LoginManager.from(this);
        manager.autoLogin(this);

        mStoreManager = LocalStoreManager.from(this);
        // The handler runs on each store change to redraw the header and refresh the home and
        // category fragments; the returned observer is unregistered in onDestroy.
        mStoreContentObserver = mStoreManager
                .registerObserver(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        showAddress();
                        notifyStoreChanged();
                    }
                });

        // Shows the home fragment directly. Because this sets mCurrentMenuId, a later check of the
        // home button is ignored by onCheckedChanged.
        onClickHome(R.id.ac_main_menu_home);
    }

    @Override
    protected void bindEvent() {
        mRadioGroupMenu.setOnCheckedChangeListener(this);
        mTextAddress.setOnClickListener(this);
        mImageShopCart.setOnClickListener(this);
        mImageSearch.setOnClickListener(this);
        super.bindEvent();
    }

    @Override
    public void onClick(View v) {
        // The cart opens only through the login check, search is blocked until a default store
        // exists, and other ids go to the base class.
        switch (v.getId()) {
            case R.id.ac_main_cart_icon:
                ActivityUtil.startActivityByCheckLogin(this,
                        ShopCartActivity.class);
                break;
            case R.id.ac_main_location:
                ActivityUtil.startActivity(this, StoreListTabActivity.class);
                break;
            case R.id.ac_main_search:
                if(checkStore()){
                    ActivityUtil.startActivity(this, SearchActivity.class);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Returns false and shows a "locating, please wait" toast while no default store is saved, for
     * example before checkStoreInfo has stored the nearby store.
     */
    private boolean checkStore(){
        boolean result = true;
        if(mStoreManager.getDefaultStore() == null){
            result = false;
            MyToast.show(this, "定位中，请稍后...");
        }
        return result;
    }

    @Override
    protected void loadData() {
        // Version check and location reply asynchronously; showAddress draws any store or address
        // already saved so the header is filled before they return.
        checkVersion();
        startLocation();
        showAddress();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the badge reflects cart changes made in other screens, and the
        // red-package check repeats each time its conditions hold.
        int number = ShopCartManager.from(getApplicationContext()).getNumberTotal();
        onShopCartChange(number);
        checkRedPackage();
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents with extras are acted on; a missing action defaults to HOME and a missing
        // data extra leaves data null.
        if (intent != null) {
            if (intent.getExtras() != null) {
                action = intent.getExtras().getInt("action", MainAction.HOME);
                data = intent.getExtras().getSerializable("data");
                doAction();
            }
        }
        super.onNewIntent(intent);
    }

    // 1-4 select a tab, 5 applies a store change and returns to the home tab
    private void doAction() {
        switch (action) {
            case MainAction.HOME:
                mRadioGroupMenu.check(R.id.ac_main_menu_home);
                break;
            case MainAction.CATEGORY:
                mRadioGroupMenu.check(R.id.ac_main_menu_category);
                break;
            case MainAction.ORDER:
                mRadioGroupMenu.check(R.id.ac_main_menu_order);
                break;
            case MainAction.USER:
                mRadioGroupMenu.check(R.id.ac_main_menu_user);
                break;
            case MainAction.STORE:
                doStoreAction();
                // The home check is skipped when home is already checked; onCheckedChanged would
                // ignore it anyway since mCurrentMenuId matches.
                if(mRadioGroupMenu.getCheckedRadioButtonId() != R.id.ac_main_menu_home){
                    mRadioGroupMenu.check(R.id.ac_main_menu_home);
                }
                break;
        }
    }

    private void doStoreAction(){
        // A LocationInfo puts its POI name behind the delivery prefix; any other data redraws the
        // header from the saved store or address. The fragments are refreshed in both cases.
        if(data != null && data.getClass().getName().equals(LocationInfo.class.getName())){
            LocationInfo info = (LocationInfo) data;
            mTextAddress.setText(mDeliverTag+info.getPoiName());
        }else{
            showAddress();
        }
        notifyStoreChanged();

    }

    @Override
    public void onDestroy() {
        unregisterShopCartObserver();
        mStoreManager.unregisterObserver(mStoreContentObserver);
        super.onDestroy();
    }

    private void showAddress(){
        // Text follows the manager's type: STORE shows the pick-up prefix and store name, ADDRESS
        // the delivery prefix and address. Any other type, or a null store or address, leaves the
        // text unchanged.
        switch (mStoreManager.getType()) {
            case LocalStoreManager.STORE:
                if(mStoreManager.getDefaultStore() != null){
                    mTextAddress.setText(mPickTag+mStoreManager.getDefaultStore().getStoreName());
                }
                break;
            case LocalStoreManager.ADDRESS:
                if(mStoreManager.getDefaultAddress() != null){
                    mTextAddress.setText(mDeliverTag+mStoreManager.getDefaultAddress().getAddress());
                }
                break;
        }
    }

    @Override
    protected void onLocationResult(boolean success, AMapLocation location, int length) {
        // On success, only a non-null fix with latitude at or above zero stops location and
        // requests the nearby store, whose reply reaches httpCallBack with what 0; other fixes
        // leave location running.
        if(success){
            if(location != null && location.getLatitude() >= 0){
                stopLocation();
                mLocation = location;
                RemoteClient.getInstance().getStoreService().getNearByStore(location.getLongitude(), location.getLatitude(), httpCallback);
            }
        }else{
            // Failure without a saved store sends the user to the store list to pick one; with a
            // saved store it only shows the error toast and header text.
            if(mStoreManager.getDefaultStore() == null){
                mTextAddress.setText(R.string.location_error);
                ActivityUtil.startActivity(this, StoreListTabActivity.class);
            }else{
                MyToast.show(this, R.string.location_error);
                mTextAddress.setText(R.string.location_error);
            }
        }
    }

    @Override
    protected void httpCallBack(int what, Object obj, Bundle data) {
        // what 0 carries the nearby-store reply; any other value is treated as a failed lookup and
        // handled like a location failure.
        switch (what) {
            case 0:
                DataResult<StoreInfo> result = (DataResult<StoreInfo>) obj;
                checkStoreInfo(result.getData());
                break;
            default:
                if(mStoreManager.getDefaultStore() == null){
                    ActivityUtil.startActivity(this, StoreListTabActivity.class);
                }else{
                    MyToast.show(this, R.string.location_error);
                }
                break;
        }
    }

    /**
     * A null result does nothing. With no saved store the nearby one is adopted and, if a fix
     * exists, the header switches to delivery at its POI. A different store id opens a confirm
     * dialog naming the saved address, or the saved store when there is none. The same store is
     * kept, switching to delivery at the POI only when no address is saved.
     */
    private void checkStoreInfo(final StoreInfo data){
        if(data != null){
            if(mStoreManager.getDefaultStore() == null){
                if(mLocation != null){
                    mTextAddress.setText(mDeliverTag+mLocation.getPoiName());
                    mStoreManager.setType(LocalStoreManager.ADDRESS);
                }
                mStoreManager.setDefaultStore(data);
                notifyStoreChanged();
            }else if(mStoreManager.getDefaultStore().getStoreId() != data.getStoreId()){
                // While isDestroy is set no dialog is shown and the differing nearby store is
                // ignored.
                if(!isDestroy){
                    StoreConfrimDialog dialog = StoreConfrimDialog.from(this, mStoreManager.getDefaultAddress() != null ? mStoreManager.getDefaultAddress().getAddress()
                            : mStoreManager.getDefaultStore().getStoreName(), true);
                    dialog.setOnStoreConfrimDialogListener(new StoreConfrimDialog.OnStoreConfrimDialogListener() {
                        @Override
                        public void onDialogResult(StoreConfrimDialog.SotreResult click) {
                            // Accepting adopts the nearby store for delivery to the current POI
                            // and clears the saved address, so the POI text replaces it in the
                            // header.
                            if(click == StoreConfrimDialog.SotreResult.OK){
                                mTextAddress.setText(mDeliverTag+mLocation.getPoiName());
                                mStoreManager.setType(LocalStoreManager.ADDRESS);
                                mStoreManager.setDefaultStore(data);
                                mStoreManager.setDefaultAddress(null);
                                notifyStoreChanged();
                            }else{
                                // The old store stays: the saved address, else the store for pick-up.
                                if(mStoreManager.getDefaultAddress() == null){
                                    mStoreManager.setType(LocalStoreManager.STORE);
                                }
                                showAddress();
                            }
                        }
                    });
                    dialog.show();
                }

            }else{
                if(mLocation != null && mStoreManager.getDefaultAddress() == null){
                    mTextAddress.setText(mDeliverTag+mLocation.getPoiName());
                    mStoreManager.setType(LocalStoreManager.ADDRESS);
                }
            }
        }
    }

    /**
     * Only fragments already created are refreshed; the order and user tabs are not notified.
     */
    private void notifyStoreChanged(){
        if(mHomeFragment != null){
            mHomeFragment.onRefreshData();
        }
        if(mCategroyFragment != null){
            mCategroyFragment.onRefreshData();
        }
    }

    @Override
    public ToCartAnimation getToCartAnimation() {
        if(mToCartAnimation == null){
            mToCartAnimation = new ToCartAnimation(this, mImageShopCart);
        }
        return mToCartAnimation;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each handler shows its fragment, records the id and sets up the header: home and
        // category show address and search on a bottom-line background, order shows a white header
        // with its title, user hides the header.
        if (mCurrentMenuId != checkedId) {
            switch (checkedId) {
                case R.id.ac_main_menu_home: {
                    onClickHome(checkedId);
                }
                break;
                case R.id.ac_main_menu_category: {
                    onClickCategory(checkedId);
                }
                break;
                case R.id.ac_main_menu_order: {
                    onClickOrder(checkedId);
                }
                break;
                case R.id.ac_main_menu_user: {
                    onClickUser(checkedId);
                }
                break;
            }
        }
    }

    private void onClickUser(int checkedId) {
        if (mUserFragment == null) {
            mUserFragment = UserFragment.newInstance();
        }
        showFragment(mUserFragment);
        mCurrentMenuId = checkedId;
        if (mViewHead.getVisibility() == View.VISIBLE) {
            mViewHead.setVisibility(View.GONE);
        }

        startMenu(mCurrentMenuId);
    }

    private void onClickOrder(int checkedId) {
        if (mOrderFragment == null) {
            mOrderFragment = OrderPagerFragment.newInstance();
        }
        showFragment(mOrderFragment);
        mCurrentMenuId = checkedId;
        if (mViewHead.getVisibility() != View.VISIBLE) {
            mViewHead.setVisibility(View.VISIBLE);
        }
        if (mTextAddress.getVisibility() == View.VISIBLE) {
            mTextAddress.setVisibility(View.GONE);
        }
        if (mImageSearch.getVisibility() == View.VISIBLE) {
            mImageSearch.setVisibility(View.GONE);
        }
        // Text is written only when the title goes from hidden to visible; nothing else in this
        // class changes it, so it stays order_all.
        if (mTextTitle.getVisibility() != View.VISIBLE) {
            mTextTitle.setVisibility(View.VISIBLE);
            mTextTitle.setText(R.string.order_all);
        }
        mViewHead.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        startMenu(mCurrentMenuId);
    }

    private void onClickCategory(int checkedId) {
        if (mCategroyFragment == null) {
            mCategroyFragment = new CategoryFragment();
        }
        showFragment(mCategroyFragment);
        mCurrentMenuId = checkedId;
        if (mViewHead.getVisibility() != View.VISIBLE) {
            mViewHead.setVisibility(View.VISIBLE);
        }
        if (mTextAddress.getVisibility() != View.VISIBLE) {
            mTextAddress.setVisibility(View.VISIBLE);
        }
        if (mImageSearch.getVisibility() != View.VISIBLE) {
            mImageSearch.setVisibility(View.VISIBLE);
        }
        if (mTextTitle.getVisibility() == View.VISIBLE) {
            mTextTitle.setVisibility(View.GONE);
        }
        mViewHead.setBackgroundResource(R.drawable.bg_white_bottom_line);
        startMenu(mCurrentMenuId);
    }

    private void onClickHome(int checkedId) {
        if (mHomeFragment == null) {
            mHomeFragment = new HomeFragment();
        }
        showFragment(mHomeFragment);
        mCurrentMenuId = checkedId;
        if (mViewHead.getVisibility() != View.VISIBLE) {
            mViewHead.setVisibility(View.VISIBLE);
        }
        if (mTextAddress.getVisibility() != View.VISIBLE) {
            mTextAddress.setVisibility(View.VISIBLE);
        }
        if (mImageSearch.getVisibility() != View.VISIBLE) {
            mImageSearch.setVisibility(View.VISIBLE);
        }
        if (mTextTitle.getVisibility() == View.VISIBLE) {
            mTextTitle.setVisibility(View.GONE);
        }
        mViewHead.setBackgroundResource(R.drawable.bg_white_bottom_line);
        startMenu(mCurrentMenuId);
    }

    private void startMenu(int checkedId) {
    }

    /**
     * In one transaction, hides every fragment the manager holds except the target, which is shown
     * if already present and otherwise added with its class name as tag. commitAllowingStateLoss
     * lets a switch go through after state is saved, but that change can be lost if the activity
     * is later restored.
     */
    private void showFragment(BaseFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction tran = manager.beginTransaction();
        List<Fragment> fragments = manager.getFragments();
        boolean isAdded = false;
        // The null check covers a manager that reports no fragment list, in which case the target
        // is simply added.
        if (fragments != null) {
            for (Fragment item : fragments) {
                if (item.equals(fragment)) {
                    isAdded = true;
                    tran.show(item);
                } else {
                    tran.hide(item);
                }
            }
        }

        if (!isAdded) {
            tran.add(R.id.ac_main_content_layout, fragment, fragment
                    .getClass().getName());
        }

        tran.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

    @Override
    protected void onShopCartChange(int numberTotal) {
        // Zero or negative totals hide the badge but keep its space (INVISIBLE); other totals are
        // capped in text, e.g. 5 shows "5" and 120 shows "99+".
        if (numberTotal <= 0) {
            mTextCartNumber.setVisibility(View.INVISIBLE);
        } else {
            if (numberTotal > 99) {
                mTextCartNumber.setText("99+");
            } else {
                mTextCartNumber.setText("" + numberTotal);
            }
            mTextCartNumber.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = true;
        // Back on any other tab returns to home. On home, the first press shows an exit hint and
        // records the time, and a second press within 2000 ms finishes: presses at t and t+1500
        // exit, while presses at t and t+2500 only show the hint again. Back is consumed in every
        // path except the exiting one, which also passes it to the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (R.id.ac_main_menu_home != mCurrentMenuId) {
                mRadioGroupMenu.check(R.id.ac_main_menu_home);
            } else {
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    MyToast.show(this, R.string.exit_msg);
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                    value = super.onKeyDown(keyCode, event);
                }
            }
        }else{
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    private void checkVersion(){
        MallApplication mallApp = MallApplication.getApplication(this);
        // The check is skipped when the application has no version name; otherwise the reply is
        // posted to mHandler.
        if(mallApp.getVerionName() != null){
            RemoteClient.getInstance().getMemberService().getVersion(mallApp.getVerionName(), mHandler);
        }
    }

    private void handleVersion(final Version version){
        // A null version or type 0 shows nothing. Any other type keeps the version and shows a
        // dialog where OK starts the download path, and cancel finishes the activity when the
        // update is forced.
        if(version != null && version.getType() != 0){
            mNewVerion = version;
            if(!isDestroy){
                NewVersionDialog dialog = NewVersionDialog.from(this, version, true);
                dialog.setOnNewVersionDialogListener(new NewVersionDialog.OnNewVersionDialogListener() {
                    @Override
                    public void onDialogResult(NewVersionDialog.VersionResult click,boolean isforce) {
                        if(click == NewVersionDialog.VersionResult.OK){
                            checkDownload();
                        }else if(isforce){
                            finish();
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    private void checkDownload(){
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        // When checkPermission returns false, startDownload is reached only through
        // onPermissionsResult.
        if(checkPermission(permission)){
            startDownload();
        }
    }

    private void startDownload(){
        if(mNewVerion != null){
            Intent updateIntent = new Intent(this, UpdaterService.class);
            updateIntent.putExtra("updateUrl", mNewVerion.getUrl());
            startService(updateIntent);
            mNewVerion = null;
        }
    }

    @Override
    protected void onPermissionsResult(boolean result) {
        // Granting starts the pending download; refusal shows a toast asking for SD card read and
        // write permission.
        if(result){
            startDownload();
        }else{
            MyToast.show(this,"更新失败，请授权SD卡读写权限。");
        }
    }

    private void checkRedPackage(){
        // Only a logged-in user with a non-zero coupon value and a share image URL qualifies; the
        // bitmap arrives later through bitmapHandler.
        UserInfo userInfo = LoginManager.from(this).getCurrent();
        if(userInfo != null){
            if(userInfo.getCoupon() != 0){
                ShareInfo shareInfo = userInfo.getShare();
                if(shareInfo != null && !StringUtil.isEmpty(shareInfo.getImgUrl())){
                    ImageUtil.loadBitmap(shareInfo.getImgUrl(), bitmapHandler);
                }
            }
        }
    }

    private Handler bitmapHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A null bitmap is ignored; otherwise the dialog is shown 400 ms later through a new
            // Handler bound to the thread handling this message.
            if(msg.obj != null) {
                final Bitmap bitmap = (Bitmap) msg.obj;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRedPackage(bitmap);
                    }
                },400);
            }
        }
    };

    private void showRedPackage(Bitmap bitmap){
        RedPackageDialog dialog = RedPackageDialog.from(this,bitmap);
        dialog.setOnDialogClickListener(new RedPackageDialog.OnDialogClickListener() {
            @Override
            public void onRedPackageClick(DialogClick click) {
                // Choosing the query option opens the coupon list, behind the login check.
                if(click == DialogClick.QUERY){
                    ActivityUtil.startActivityByCheckLogin(MainActivity.this, MyCouponActivity.class);
                }
            }
        });
        dialog.show();
    }
}
