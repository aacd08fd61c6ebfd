/*
 * Abstract base fragment that wraps each subclass's content layout in a shared frame and switches
 * between content, loading, empty and error views as network results arrive. onCreateView builds
 * the frame, inserts the subclass view, injects its views, then runs initView, bindEvent and
 * initData in that order, and initData enters the loading state through loadData. Results posted
 * to httpCallback are routed by result type to loadComplete, loadFailure, doMessage or a login
 * prompt. Subclasses can also opt in to shopping-cart change notices through a ContentObserver and
 * to location fixes through an AMap client; onDestroy unregisters the observer and stops location.
 */
package com.melvirio.mall.module.base;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.melvirio.mall.MainActivity;
import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.MallApplication;
import com.melvirio.mall.common.ShopCartManager;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.proxy.ErrorCode;
import com.melvirio.mall.proxy.ResultType;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.LocationUtils;
import com.melvirio.mall.util.LogUtil;
import com.melvirio.mall.util.MyToast;
import com.melvirio.mall.view.ConfrimDialog;
import com.melvirio.mall.view.LoadDialog;
import com.melvirio.xquick.FragmentInjectUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;

/**
 * @ClassName: BaseFragment
 * @Description: 基础fragment，所有Fragment需要继承此类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private String className;
    /**
     * The frame and content holders stay null until onCreateView runs, so the load state methods
     * below must not be called before the view exists.
     */
    private View mBaseView;
    private FrameLayout mContentLayout;
    private View mContentView;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Each state view stays null until its ViewStub is first inflated; the null checks serve as
     * the "not yet inflated" test because a ViewStub can be inflated only once.
     */
    private View mViewLoad;
    protected View mViewEmpty;
    private View mViewError;
    private Button mButtonReload;
    /**
     * When true, loading uses a LoadDialog instead of the in-layout loading view, and loadFailure
     * only closes the dialog without showing the error view.
     */
    protected boolean isDialogLoadView = false;

    protected FragmentActivity mActivity = null;

    /**
     * 网络请求结果回调，转交给httpCallBack处理
     */
    protected Handler httpCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            httpCallBack(msg.what, msg.obj, msg.getData());
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here, so mActivity is null for any call made before onCreate.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        className = getClass().getSimpleName();
        // Inflated against the container for its layout params but not attached; the fragment
        // manager attaches the returned view.
        mBaseView = inflater.inflate(R.layout.base_fragment, container, false);
        mContentLayout = (FrameLayout) mBaseView
                .findViewById(R.id.base_fragment_content);
        // With a null parent the content root's layout attributes are dropped, and addView then
        // gives it FrameLayout default params, which fill the frame.
        mContentView = inflater.inflate(getContentViewID(), null);
        mContentLayout.removeAllViews();
        mContentLayout.addView(mContentView);
        //这里才是Fragment子类的层次，前面都是Fragment本身的方法
        FragmentInjectUtils.inject(this, mContentView);
        initContext();
        return mBaseView;
    }


    /**
     * Order matters: views are set up before events are bound, and both before data loading
     * starts.
     */
    private void initContext() {
        initView();
        bindEvent();
        initData();
    }

    /**
     * Override to return false to skip the loading UI entirely; the completion, empty and failure
     * methods still change visibility.
     */
    protected boolean isShowLoad() {
        return true;
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        // A subclass that overrides initData without calling super never enters the loading state.
        loadData();
    }

    /**
     * 绑定事件
     */
    protected void bindEvent() {

    }

    /**
     * 控件赋值
     */
    protected void initView() {

    }

    /**
     * 重新加载
     */
    public void onRefreshData() {
        // In this class loadData only changes visibility, so any request it should repeat has to
        // come from a subclass override.
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Only the error view's reload button is handled here; a subclass overriding onClick must
        // pass that id on to keep reload working.
        switch (v.getId()) {
            case R.id.information_error_button:
                onRefreshData();
                break;
        }
    }

    /**
     * load loadData.
     */
    protected void loadData() {
        // Example: with defaults, the first call hides the content, inflates the loading stub, and
        // hides empty and error views if they were ever inflated.
        if (isShowLoad()) {
            if (isDialogLoadView) {
                LoadDialog.from(getActivity()).show();
            } else {
                mContentLayout.setVisibility(View.GONE);
                if (mViewLoad == null) {
                    showLoadView();
                } else {
                    if (mViewLoad.getVisibility() != View.VISIBLE) {
                        mViewLoad.setVisibility(View.VISIBLE);
                    }
                }
                if (mViewEmpty != null) {
                    mViewEmpty.setVisibility(View.GONE);
                }
                if (mViewError != null) {
                    mViewError.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * show loading view.
     *
     * @return
     */
    private View showLoadView() {
        // Only reached while mViewLoad is null, since a second inflate would find the stub already
        // replaced.
        ViewStub viewStub = (ViewStub) mBaseView
                .findViewById(R.id.base_fragment_load); // viewstub use
        mViewLoad = viewStub.inflate();
        return mViewLoad;
    }

    /**
     * show empty view.
     *
     * @return
     */
    private View showEmptyView() {
        ViewStub viewStub = (ViewStub) mBaseView
                .findViewById(R.id.base_fragment_empty); // viewstub use
        // The layout must be set before inflating, and getEmptyView is read only on this first
        // inflation; later overrides have no effect once the view exists.
        viewStub.setLayoutResource(getEmptyView());
        mViewEmpty = viewStub.inflate();
        mViewEmpty.setVisibility(View.VISIBLE);
        return mViewEmpty;
    }

    protected int getEmptyView() {
        return R.layout.information_empty;
    }

    /**
     * show error view.
     *
     * @return
     */
    private View showErrorView() {
        ViewStub viewStub = (ViewStub) mBaseView
                .findViewById(R.id.base_fragment_error); // viewstub use
        mViewError = viewStub.inflate();
        // The reload button routes through onClick to onRefreshData.
        mButtonReload = (Button) mViewError
                .findViewById(R.id.information_error_button);
        mButtonReload.setOnClickListener(this);
        return mViewError;
    }

    /**
     * Shows the content and hides every inflated state view, in dialog mode as well as in-layout
     * mode.
     */
    protected void loadComplete() {
        if (isDialogLoadView) {
            LoadDialog.close();
        }
        mContentLayout.setVisibility(View.VISIBLE);
        if (mViewLoad != null) {
            mViewLoad.setVisibility(View.GONE);
        }
        if (mViewEmpty != null) {
            mViewEmpty.setVisibility(View.GONE);
        }
        if (mViewError != null) {
            mViewError.setVisibility(View.GONE);
        }

    }

    protected void loadEmpty() {
        if (isDialogLoadView) {
            LoadDialog.close();
        }
        // Hides the content and shows the empty view, inflating it on first use.
        mContentLayout.setVisibility(View.GONE);
        if (mViewLoad != null) {
            if (mViewLoad.getVisibility() == View.VISIBLE) {
                mViewLoad.setVisibility(View.GONE);
            }
        }
        if (mViewEmpty == null) {
            this.showEmptyView();
        } else {
            mViewEmpty.setVisibility(View.VISIBLE);
        }
        if (mViewError != null) {
            mViewError.setVisibility(View.GONE);
        }
    }

    /**
     * @Title: loadFailure
     * @Description: 加载失败操作
     * @return: void
     */
    protected void loadFailure() {
        // In dialog mode only the dialog closes and the current views stay as they were; otherwise
        // the error view replaces everything else.
        if (isDialogLoadView) {
            LoadDialog.close();
        } else {
            mContentLayout.setVisibility(View.GONE);
            if (mViewLoad != null) {
                mViewLoad.setVisibility(View.GONE);
            }
            if (mViewEmpty != null) {
                mViewEmpty.setVisibility(View.GONE);
            }
            if (mViewError == null) {
                this.showErrorView();
            } else {
                if (mViewError.getVisibility() != View.VISIBLE) {
                    mViewError.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows an auth error toast and opens the login screen through LoginManager.
     */
    protected void onLoginError() {
        MyToast.show(mActivity, R.string.auth_error);
        LoginManager loginManager = LoginManager.from(mActivity);
        loginManager.showLogin(mActivity);
    }

    // handler callback
    protected void httpCallBack(int flag, Object result, Bundle extras) {
        // Example: SUCCESS leads to loadComplete; MESSAGE shows the error view and then lets
        // doMessage present the server message.
        switch (flag) {
            case ResultType.HTTP_EXCEPTION:
                // The toast is needed only in dialog mode, because there no error view is shown.
                if (isDialogLoadView) {
                    MyToast.show(mActivity, R.string.request_failure);
                }
                loadFailure();
                break;
            case ResultType.JSON_EXCEPTION:
                loadFailure();
                MyToast.show(mActivity, R.string.request_data_failure);
                break;
            case ResultType.SUCCESS:
                loadComplete();
                break;
            case ResultType.MESSAGE:
                loadFailure();
                // For MESSAGE the obj must be a DataResult; the cast fails for any other type.
                DataResult<?> resultStatus = (DataResult<?>) result;
                doMessage(resultStatus);
                break;
            case ResultType.AUTH_ERROR:
                onLoginError();
                // After prompting login the content is restored rather than left on the error
                // view.
                loadComplete();
                break;
            default:
                loadFailure();
                // Any unlisted flag also expects a DataResult in obj and toasts its message.
                DataResult<?> dataResult = (DataResult<?>) result;
                MyToast.show(mActivity, dataResult.getMessage());
        }
    }

    /**
     * Hook called with true when the dialog's OK is tapped and false for any other button result.
     */
    protected void onMessagesResult(boolean flag) {

    }

    /**
     * A null result shows nothing; otherwise the error code picks a one-button dialog, a
     * two-choice dialog or a toast.
     */
    protected void doMessage(DataResult<?> result) {
        if (result != null) {
            switch (result.getErrorCode()) {
                case ErrorCode.DIALOG:
                    // The host activity must be a BaseActivity. No dialog is shown once the
                    // fragment is detached or that activity is destroyed.
                    if (getActivity() != null && !((BaseActivity) getActivity()).isDestroy) {
                        ConfrimDialog dialog = ConfrimDialog.from(getActivity(),
                                result.getMessage(), true);
                        // Single button here, unlike the CONFIRM case, which keeps the default
                        // buttons.
                        dialog.setSingleButton(true);
                        dialog.setOnConfrimDialogListener(new ConfrimDialog.OnConfrimDialogListener() {
                            @Override
                            public void onResult(ConfrimDialog.Result click) {
                                if (click == ConfrimDialog.Result.OK) {
                                    onMessagesResult(true);
                                } else {
                                    onMessagesResult(false);
                                }
                            }
                        });
                        dialog.show();

                    }
                    break;
                case ErrorCode.CONFIRM:
                    if (getActivity() != null && !((BaseActivity) getActivity()).isDestroy) {
                        ConfrimDialog confrimDialog = ConfrimDialog.from(getActivity(),
                                result.getMessage(), true);
                        confrimDialog.setOnConfrimDialogListener(new ConfrimDialog.OnConfrimDialogListener() {
                            @Override
                            public void onResult(ConfrimDialog.Result click) {
                                if (click == ConfrimDialog.Result.OK) {
                                    onMessagesResult(true);
                                } else {
                                    onMessagesResult(false);
                                }
                            }
                        });
                        confrimDialog.show();

                    }
                    break;
                // TOST and unknown codes both just toast the message.
                case ErrorCode.TOST:
                    MyToast.show(mActivity, result.getMessage());
                    break;
                default:
                    MyToast.show(mActivity, result.getMessage());
                    break;
            }
        }
    }


    /**
     * Read only when setListViewImageLoaderScrollListener builds the listener, so change them
     * before calling it.
     */
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;

    /**
     * @Title: setListViewImageLoaderScrollListener
     * @Description: 设置listview滑动监听，滑动时按设置暂停图片加载
     * @param listView listView
     * @param onScrollListener scrollListener
     * @return: void
     */
    protected void setListViewImageLoaderScrollListener(ListView listView,
                                                        final AbsListView.OnScrollListener onScrollListener) {
        if (listView != null) {
            if (onScrollListener != null) {
                // Wrapping the caller's listener keeps its scroll callbacks while image loading
                // pauses during flings with the defaults.
                listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling, onScrollListener));
            } else {
                listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
            }
        }
    }


    /**
     * @Title: getDeviceId
     * @Description: 获取设备id
     * @return: String
     */
    protected String getDeviceId() {
        return MallApplication.getApplication(mActivity).getUniqueDeviceId();
    }

    /**
     * @Title: getToken
     * @Description: 获取token
     * @return: String
     */
    protected String getToken() {
        return LoginManager.from(mActivity).getToken();
    }

    /**
     * @param layout
     * @return: void
     * @Title: setRefreshLayoutScheme
     * @Description: 设置刷新控件显示颜色
     */
    protected void setRefreshLayoutScheme(SwipeRefreshLayout layout) {

        // The layout must be non-null; the three colours cycle in the refresh spinner.
        layout.setColorSchemeResources(R.color.main_style,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_light);
    }

    protected abstract int getContentViewID();

    /**
     * Created lazily and kept after unregistering, so later registrations reuse the same instance.
     */
    private ShopCartContentObserver mShopCartContentObserver = null;

    /**
     * Needs an attached activity, since getActivity supplies the ContentResolver; changes under
     * ShopCartManager.CHANGED and its descendants are observed.
     */
    protected void registerShopCartObserver() {
        if (mShopCartContentObserver == null) {
            mShopCartContentObserver = new ShopCartContentObserver(
                    mShopCartHandler);
        }
        getActivity().getContentResolver().registerContentObserver(
                ShopCartManager.CHANGED, true, mShopCartContentObserver);
    }

    protected void unregisterShopCartObserver() {
        if (mShopCartContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(
                    mShopCartContentObserver);
        }
    }

    /**
     * 观察者
     */
    class ShopCartContentObserver extends ContentObserver {

        private Handler mHandler;

        public ShopCartContentObserver(Handler handler) {
            // Passing the handler makes onChange run on that handler's thread.
            super(handler);
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mHandler != null) {
                // The handler ignores what, so the value 1 only marks the message.
                Message msg = mHandler.obtainMessage(1);
                mHandler.sendMessage(msg);
            }
        }
    }

    private Handler mShopCartHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            LogUtil.d("shopcart change");
            // Re-reads the cart total on every change and hands it to onShopCartChange.
            int total = ShopCartManager.from(getActivity()).getNumberTotal();
            onShopCartChange(total);


        }

        ;
    };

    protected void onShopCartChange(int numberTotal) {

    }

    // ========================================================

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            long ctime = System.currentTimeMillis();
            // Milliseconds since the last startLocation call, narrowed to int for the result hook.
            int elapsed = (int) (ctime - startLocationTime);
            LogUtil.i(LocationUtils.getLocationStr(amapLocation));
            // A fix counts only with error code 0 and a latitude above zero; a success does not
            // stop the client, so with the one-second interval the hook can fire repeatedly until
            // stopLocation is called.
            if (amapLocation.getErrorCode() == 0
                    && amapLocation.getLatitude() > 0) {
                onLocationResult(true, amapLocation, elapsed);
            } else {
                // Failures inside the 20-second window are ignored; example: a failure at 20500 ms
                // reports false and stops, while one at 8000 ms is skipped.
                if (elapsed >= 20000) {
                    onLocationResult(false, amapLocation, elapsed);
                    stopLocation();
                }
            }

        }
    };
    private long startLocationTime;

    /**
     * Destroying and nulling the client makes the next startLocation build a fresh one.
     */
    protected void stopLocation() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        startLocationTime = 0;
    }

    protected void startLocation() {
        doLocation();
    }

    private void doLocation() {
        // The client and its options are built once and reused; each call only resets the start
        // time that the 20-second window is measured from.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getActivity()
                    .getApplicationContext());
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setGpsFirst(true);
            // Requests a fix every 1000 ms, GPS first, with address data.
            locationOption.setInterval(1000);
            locationOption.setNeedAddress(true);
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(mAMapLocationListener);
        }
        startLocationTime = System.currentTimeMillis();
        locationClient.startLocation();
    }

    protected void onLocationResult(boolean result, AMapLocation amapLocation,
                                    int timeStart) {

    }

    // ========================================================

    /**
     * @param action 跳转动作
     * @param data   附带数据，可为null
     * @Title: enterMain
     * @Description: 跳转到主页面，并传递action和数据
     */
    protected void enterMain(int action, Serializable data) {
        // MainActivity receives the action under "action" and the payload under "data", the latter
        // only when non-null.
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        if (data != null) {
            bundle.putSerializable("data", data);
        }
        // CLEAR_TOP returns to an existing MainActivity in the task, closing activities above it.
        ActivityUtil.startActivity(getActivity(), MainActivity.class, bundle,
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    protected void enterMain(int action) {
        enterMain(action, null);
    }

    @Override
    public void onDestroy() {
        // Releases the cart observer and the location client so neither outlives the fragment.
        super.onDestroy();
        unregisterShopCartObserver();
        stopLocation();
    }

}
