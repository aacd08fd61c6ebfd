/*
 * Wraps each screen's own layout in a shared frame with an optional header, and switches that
 * frame among content, loading, empty and error panels while a request runs. onCreate builds the
 * frame, inflates the subclass layout into it, then runs initView, bindEvent and initData in that
 * order. initData calls loadData, which shows the loading state. Results posted to httpCallback
 * are routed to loadComplete, loadEmpty or loadFailure. Optional helpers watch the shopping cart
 * and SMS inbox through content observers, run a location client and request runtime permissions,
 * each reporting through an empty hook for subclasses to override; onDestroy tears down the
 * location client and both observers.
 */
package com.melvirio.mall.module.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.ConfrimDialog;
import com.melvirio.mall.view.LoadDialog;
import com.melvirio.xquick.ViewInjectUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Subclasses must supply getContentViewID and may override hooks such as onClickRight, initView,
 * loadData, onShopCartChange, readSmsCode, onLocationResult and onPermissionsResult. Header and
 * panel fields stay null until their stubs are inflated.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set only by loadView when isShowHead is true; otherwise this and every header field stay
	 * null, so the header getters return null.
	 */
	private View mViewHead;
	// center head
	private ViewStub mViewStubHead;
	private FrameLayout mLayoutCenterHead;
	// ac_base_content
	private FrameLayout mLayoutContent;
	// custom head view
	private View mHeadCustomerView;
	private TextView mTextTitle, mTextRight;
	private ImageView mLeftImage;
	// ac_base_load id
	private View mViewLoad;
	/**
	 * Created lazily by showEmptyView on the first loadEmpty; protected so subclasses can reach
	 * into it once it exists.
	 */
	protected View mViewEmpty;
	// ac_base_error id
	private View mViewError;
	private Button mButtonReload;
	// activity custom view
	private View mViewContent;

	public View getViewHead() {
		return mViewHead;
	}

	public TextView getHeadTitle() {
		return mTextTitle;
	}

	public ImageView getHeadLeftImage() {
		return mLeftImage;
	}

	public TextView getHeadRightText() {
		return mTextRight;
	}

	/**
	 * Read in onCreate and loadView; returning false skips the header stub entirely, and
	 * getHeadCustomerViewID is then ignored.
	 */
	protected boolean isShowHead() {
		return true;
	}

	// about activity content view
	protected abstract int getContentViewID();

	/**
	 * Handed to PauseOnScrollListener so list scrolling can pause this loader's work.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * When true, loading shows as a LoadDialog and loadData, loadComplete and loadFailure skip
	 * panel switching; loadEmpty still closes the dialog and then switches to the empty panel.
	 */
	protected boolean isDialogLoadView = false;
	/**
	 * Set in onDestroy; doMessage checks it so no dialog is opened on a finished screen.
	 */
	protected boolean isDestroy;
	/**
	 * Messages posted here carry a ResultType code in what, a result object in obj and a Bundle in
	 * data; they are unpacked into httpCallBack on the looper of the thread that created the
	 * activity.
	 */
	protected Handler httpCallback = new Handler() {
		public void handleMessage(Message msg) {
			httpCallBack(msg.what, msg.obj, msg.getData());
			super.handleMessage(msg);
		}
	};
	protected boolean pauseOnScroll = false;// 滑动时暂停加载
	protected boolean pauseOnFling = true;// 快速滚动时暂停加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		className = this.getClass().getSimpleName();
		// The base layout holds the header, load, empty and error stubs plus the content frame;
		// loadView must run next so mLayoutContent exists as the parent for inflation.
		setContentView(R.layout.activity_base);
		loadView();
		// Inflating against mLayoutContent without attaching gives the root proper layout params;
		// it is then added by hand after any placeholder children are cleared.
		mViewContent = LayoutInflater.from(this).inflate(getContentViewID(),
				mLayoutContent, false);
		mLayoutContent.removeAllViews();
		mLayoutContent.addView(mViewContent);
		// A custom header replaces the title text. The cast to FrameLayout.LayoutParams holds
		// because inflating with mLayoutCenterHead as parent produces FrameLayout params, which
		// are then centered.
		if (getHeadCustomerViewID() != -1 && isShowHead()) {
			mTextTitle.setVisibility(View.GONE);
			mHeadCustomerView = LayoutInflater.from(this).inflate(
					getHeadCustomerViewID(), mLayoutCenterHead, false);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeadCustomerView
					.getLayoutParams();
			params.gravity = Gravity.CENTER;
			mHeadCustomerView.setLayoutParams(params);
			mLayoutCenterHead.addView(mHeadCustomerView);
		}
		// Runs once the whole view tree exists and before initContext, so whatever it sets up is
		// ready when initView runs.
		ViewInjectUtils.injectView(this);
		initContext();
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * The null check keeps the header stub from inflating twice, since a ViewStub can inflate only
	 * once. Both header buttons route to this activity's onClick.
	 */
	private void loadView() {
		if (isShowHead() && mViewHead == null) {
			mViewStubHead = (ViewStub) findViewById(R.id.ac_base_head);
			mViewHead = mViewStubHead.inflate();
			mLayoutCenterHead = (FrameLayout) findViewById(R.id.base_head_layout);
			mLeftImage = (ImageView) findViewById(R.id.base_head_back);
			mTextTitle = (TextView) findViewById(R.id.base_head_title);
			mTextRight = (TextView) findViewById(R.id.base_head_right);
			mLeftImage.setOnClickListener(this);
			mTextRight.setOnClickListener(this);
		}
		mLayoutContent = (FrameLayout) findViewById(R.id.ac_base_content);
	}

	/**
	 * One listener serves the header back image, the header right text and the error panel's
	 * reload button; any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_head_back:
			onClickLeft();
			break;
		case R.id.base_head_right:
			onClickRight();
			break;
		// 加载失败的重按钮
		case R.id.information_error_button:
			onRefreshData();
			break;
		}
	}

	protected void onClickLeft() {
		finish();
	}

	protected void onClickRight() {
	};

	/**
	 * @return layout id of the custom head view, or -1 for none
	 */
	protected int getHeadCustomerViewID() {
		return -1;
	}

	// about custom head view
	public View findHeadCustomerViewById(int viewID) {
		return mHeadCustomerView.findViewById(viewID);
	}

	// about activity content view
	public View findContextViewById(int viewID) {
		return mViewContent.findViewById(viewID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Views come first, then listeners, then data, so listeners attach to views that initView
	 * prepared and the first load starts after both.
	 */
	protected void initContext() {
		initView();
		bindEvent();
		initData();
	}

	protected void initView() {
	};

	protected void bindEvent() {
	};

	protected void initData() {
		loadData();
	}

	/**
	 * Reached from the reload button; with the default isShowLoad it returns the screen to the
	 * loading state before loading again.
	 */
	public void onRefreshData() {
		loadData();
	}

	protected boolean isShowLoad() {
		return true;
	}

	/**
	 * The base only switches the UI into loading and fetches nothing. In inline mode the first
	 * call inflates the load stub and later calls just make it visible again, while the empty and
	 * error panels are hidden if they exist.
	 */
	protected void loadData() {
		if (isShowLoad()) {
			if (isDialogLoadView) {
				LoadDialog.from(this).show();
			} else {
				mViewContent.setVisibility(View.GONE);
				if (mViewLoad == null) {
					showLoadView();// id ac_base_load
				} else if (mViewLoad.getVisibility() != View.VISIBLE) {
					mViewLoad.setVisibility(View.VISIBLE);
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
	 * Each show*View inflates its stub once and stores the result; callers check the field for
	 * null first because a ViewStub cannot be inflated a second time.
	 */
	private View showLoadView() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.ac_base_load);
		mViewLoad = viewStub.inflate();
		return mViewLoad;
	}

	/**
	 * Override to supply a different empty layout; showEmptyView sets it on the stub before
	 * inflating.
	 */
	protected int getEmptyView() {
		return R.layout.information_empty;
	}

	private View showEmptyView() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.ac_base_empty);
		// The layout resource must be set before inflate, or the stub's own layout is used.
		viewStub.setLayoutResource(getEmptyView());
		mViewEmpty = viewStub.inflate();
		return mViewEmpty;
	}

	private View showErrorView() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.ac_base_error);
		mViewError = viewStub.inflate();
		mButtonReload = (Button) mViewError
				.findViewById(R.id.information_error_button);
		mButtonReload.setOnClickListener(this);
		return mViewError;
	}

	/**
	 * Unlike loadComplete and loadFailure, this also switches panels in dialog mode, after closing
	 * the dialog.
	 */
	protected void loadEmpty() {
		if (isDialogLoadView) {
			LoadDialog.close();
		}
		mViewContent.setVisibility(View.GONE);
		if (mViewLoad != null) {
			mViewLoad.setVisibility(View.GONE);
		}
		if (mViewError != null) {
			mViewError.setVisibility(View.GONE);
		}
		if (mViewEmpty == null) {
			showEmptyView();
		} else if (mViewEmpty.getVisibility() != View.VISIBLE) {
			mViewEmpty.setVisibility(View.VISIBLE);
		}
	}

	protected void loadComplete() {
		if (isDialogLoadView) {
			LoadDialog.close();
		} else {
			mViewContent.setVisibility(View.VISIBLE);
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
	}

	/**
	 * In inline mode the error panel with its reload button replaces content; the first failure
	 * inflates it and later failures re-show it.
	 */
	protected void loadFailure() {
		if (isDialogLoadView) {
			LoadDialog.close();
		} else {
			mViewContent.setVisibility(View.GONE);
			if (mViewLoad != null) {
				mViewLoad.setVisibility(View.GONE);
			}
			if (mViewEmpty != null) {
				mViewEmpty.setVisibility(View.GONE);
			}
			if (mViewError == null) {
				showErrorView();
			} else if (mViewError.getVisibility() != View.VISIBLE) {
				mViewError.setVisibility(View.VISIBLE);
			}
		}
	}

	// about activity class name
	private String className;

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocation();
		unregisterShopCartObserver();
		unregisterSmsContentObserver();
		isDestroy = true;
	}

	/**
	 * SUCCESS shows content. HTTP_EXCEPTION shows the error panel and toasts only in dialog mode,
	 * where no panel is visible. JSON_EXCEPTION shows the error panel plus a toast, and MESSAGE
	 * shows it and hands obj to doMessage. AUTH_ERROR toasts, opens login and shows content. Any
	 * other code shows the error panel and toasts obj's message, which needs obj to be a
	 * DataResult. Every case breaks, so the default label's position does not matter.
	 */
	protected void httpCallBack(int what, Object obj, Bundle bundle) {
		switch (what) {
		case ResultType.SUCCESS:
			loadComplete();
			break;
		case ResultType.HTTP_EXCEPTION:
			if (isDialogLoadView) {
				MyToast.show(this, R.string.request_failure);
			}
			loadFailure();
			break;
		case ResultType.JSON_EXCEPTION:
			loadFailure();
			MyToast.show(this, R.string.request_data_failure);
			break;
		default:
			loadFailure();
			DataResult<?> result = (DataResult<?>) obj;
			MyToast.show(this, result.getMessage());
			break;
		case ResultType.MESSAGE:
			loadFailure();
			result = (DataResult<?>) obj;
			doMessage(result);
			break;
		case ResultType.AUTH_ERROR:
			MyToast.show(this, R.string.auth_error);
			LoginManager.from(this).showLogin(this);
			loadComplete();
			break;
		}
	}

	/**
	 * Receives the user's choice from a DIALOG or CONFIRM message: true for OK, false for any
	 * other result.
	 */
	protected void onMessagesResult(boolean result) {

	}

	/**
	 * DIALOG opens a single-button dialog and CONFIRM the same dialog without setSingleButton;
	 * both report through onMessagesResult. TOST and unknown codes only toast the message, and a
	 * null result does nothing.
	 */
	protected void doMessage(DataResult<?> result) {
		if (result != null) {
			switch (result.getErrorCode()) {
			case ErrorCode.DIALOG:
				if (!isDestroy) {
					ConfrimDialog dialog = ConfrimDialog.from(this,
							result.getMessage(), true);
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
				if (!isDestroy) {
					ConfrimDialog confrimDialog = ConfrimDialog.from(this,
							result.getMessage(), true);
					confrimDialog
							.setOnConfrimDialogListener(new ConfrimDialog.OnConfrimDialogListener() {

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
			case ErrorCode.TOST:
				MyToast.show(this, result.getMessage());
				break;
			default:
				MyToast.show(this, result.getMessage());
				break;
			}
		}
	};

	/**
	 * ListView 滑动监听器，解决ListView滚动过程中不加载图片
	 * 
	 * @param listview
	 */
	protected void setListViewImageLoaderScrollListener(ListView listview,
			AbsListView.OnScrollListener scrollListener) {
		// A supplied scrollListener is wrapped so its callbacks still run while image loading
		// pauses; by default loading continues while dragging and pauses while flinging. A null
		// list is ignored.
		if (listview != null) {
			if (scrollListener != null) {
				listview.setOnScrollListener(new PauseOnScrollListener(
						imageLoader, pauseOnScroll, pauseOnFling,
						scrollListener));
			} else {
				listview.setOnScrollListener(new PauseOnScrollListener(
						imageLoader, pauseOnScroll, pauseOnFling));
			}
		}
	}

	/************************* 获取购物车的数量 ***********************************/

	private ShopCartContentObserver mShopCartContentObserver;
	/**
	 * On any message the cart total is recomputed from ShopCartManager and passed to
	 * onShopCartChange.
	 */
	private Handler mShopCartHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LogUtil.d("shopcart change");
			int numberTotal = ShopCartManager.from(BaseActivity.this)
					.getNumberTotal();
			onShopCartChange(numberTotal);
		}
	};

	/**
	 * Passing the handler to super makes onChange run on that handler's thread; each change is
	 * forwarded as message 1.
	 */
	class ShopCartContentObserver extends ContentObserver {
		private Handler mHandler;

		public ShopCartContentObserver(Handler handler) {
			super(handler);
			mHandler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (mHandler != null) {
				android.os.Message msg = mHandler.obtainMessage(1);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * One observer instance is reused, and with notifyForDescendants true, changes to child URIs
	 * of ShopCartManager.CHANGED also trigger it.
	 */
	protected void registerShopCartObserver() {
		if (mShopCartContentObserver == null) {
			mShopCartContentObserver = new ShopCartContentObserver(
					mShopCartHandler);
		}
		getContentResolver().registerContentObserver(ShopCartManager.CHANGED,
				true, mShopCartContentObserver);
	}

	protected void unregisterShopCartObserver() {
		if (mShopCartContentObserver != null) {
			getContentResolver().unregisterContentObserver(
					mShopCartContentObserver);
		}
	}

	protected void onShopCartChange(int numberTotal) {

	}

	/********************************* 自动读取验证码 *****************************************/
	private SmsContentObserver mSmsContentObserver = null;
	/**
	 * Message 1 carries an SMS body found by SmsContentObserver; it is passed to readSms.
	 */
	private Handler smsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				readSms(msg.obj.toString());
			}
		};
	};

	class SmsContentObserver extends ContentObserver {
		private Handler mHandler;

		public SmsContentObserver(Handler handler) {
			super(handler);
			mHandler = handler;
		}

		/**
		 * Each change queries the inbox for unread messages and forwards the first row's body. Any
		 * exception, such as a SecurityException when SMS read permission is missing, is printed
		 * and swallowed.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				Cursor cursor = getContentResolver().query(
						Uri.parse("content://sms/inbox"), null, " read=?",
						new String[] { "0" }, null);
				if (cursor.moveToNext()) {
					String body = cursor.getString(cursor
							.getColumnIndex("body"));
					if (mHandler != null) {
						android.os.Message msg = mHandler
								.obtainMessage(1, body);
						mHandler.sendMessage(msg);
					}
				}
				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Any existing observer is unregistered first so only one is active; it watches the whole sms
	 * URI tree, descendants included.
	 */
	protected void registerSmsContentObserver() {
		if (mSmsContentObserver != null) {
			getContentResolver().unregisterContentObserver(mSmsContentObserver);
			mSmsContentObserver = null;
		}
		mSmsContentObserver = new SmsContentObserver(smsHandler);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, mSmsContentObserver);
	}

	protected void unregisterSmsContentObserver() {
		if (mSmsContentObserver != null) {
			getContentResolver().unregisterContentObserver(mSmsContentObserver);
			mSmsContentObserver = null;
		}
	}

	/**
	 * 解析短信内容
	 * 
	 * @param content
	 */
	protected void readSms(String content) {
		if (StringUtil.isEmpty(content)) {
			return;
		}
		// Continues only when the first fixed keyword is present and the first occurrence of the
		// second keyword comes after the first keyword's first occurrence.
		if (content.indexOf("果多美") >= 0 && content.indexOf("验证码") > content.indexOf("果多美")) {
			// 只保留短信中的数字
			Pattern p = Pattern.compile("[^0-9]");
			// Every non-digit is removed, so all digits in the body are joined; a body whose only
			// digits are 4, 8, 2 and 1 yields "4821".
			String digits = p.matcher(content).replaceAll("");
			if (!StringUtil.isEmpty(digits)) {
				readSmsCode(digits);
			}
		}
	}

	/**
	 * 读取验证码成功
	 * 
	 * @param code
	 */
	protected void readSmsCode(String code) {

	}

	/********************************************** 定位 ************************************/
	protected boolean firstLocation = true;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Stamped by doLocation and read by the listener to measure elapsed milliseconds; stopLocation
	 * resets it to 0.
	 */
	private long startLocationTime;
	/**
	 * A fix counts as successful when the error code is 0 and latitude is positive, and is
	 * reported each time with elapsed ms while the client keeps polling. Failures stay silent
	 * until 10000 ms have passed since start; then one is reported and the client stopped.
	 * Failures at 1 s to 9 s report nothing, and one at 10 s reports false and stops.
	 */
	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation location) {
			long endTime = System.currentTimeMillis();
			int time = (int) (endTime - startLocationTime);
			LogUtil.i(LocationUtils.getLocationStr(location));
			if (location.getErrorCode() == 0 && location.getLatitude() > 0) {
				onLocationResult(true, location, time);
			} else {
				if (time >= 10000) {
					onLocationResult(false, location, time);
					stopLocation();
				}
			}
		}
	};

	/**
	 * The client is destroyed and dropped so the next startLocation builds a fresh one; when no
	 * client exists, only the timestamp is reset.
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

	/**
	 * The client is built once with high accuracy, GPS first, a 1000 ms interval and address
	 * lookup. Every call restarts the timer used for the 10 s failure cutoff.
	 */
	private void doLocation() {
		if (locationClient == null) {
			locationClient = new AMapLocationClient(getApplicationContext());
			locationOption = new AMapLocationClientOption();
			// 设置定位模式为高精度模式
			locationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationOption.setGpsFirst(true);
			// 设置定位间隔,单位毫秒
			locationOption.setInterval(1000);
			// 设置是否需要显示地址信息
			locationOption.setNeedAddress(true);
			// 给定位客户端对象设置定位参数
			locationClient.setLocationOption(locationOption);
			// 设置定位监听
			locationClient.setLocationListener(mAMapLocationListener);
		}
		startLocationTime = System.currentTimeMillis();
		locationClient.startLocation();
	}

	protected void onLocationResult(boolean result, AMapLocation location,
			int time) {

	}

	/**********************************************************************************/

	protected void enterMain(int action, Serializable data) {
		Bundle bundle = new Bundle();
		bundle.putInt("action", action);
		if (data != null) {
			bundle.putSerializable("data", data);
		}
		ActivityUtil.startActivity(this, MainActivity.class, bundle,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	protected void enterMain(int action) {
		enterMain(action, null);
	}

	protected String getUniqueDeviceId() {
		return MallApplication.getApplication(this).getUniqueDeviceId();
	}

	protected String getToken() {
		return LoginManager.from(this).getToken();
	}

	/*******************************************************************************************/
	private static final int PERMISSOIN_CODE = 1;

	/**
	 * Only permissions[0] is checked. If it is not granted, all permissions are requested and
	 * false is returned, with the outcome later delivered to onPermissionsResult. Below API 23,
	 * runtime permissions do not exist, so true is returned.
	 */
	protected boolean checkPermission(String[] permissions) {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= 23) {
			// 如果有没有被允许的权限
			if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, permissions,
						PERMISSOIN_CODE);
			} else {
				// 如果已经获取了权限
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}

	protected void onPermissionsResult(boolean result) {

	}

	/**
	 * For this class's request code only grantResults[0] decides the outcome, and an empty array
	 * counts as denied; other codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case PERMISSOIN_CODE:
			if (grantResults != null && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onPermissionsResult(true);
			} else {
				onPermissionsResult(false);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	/********************************************************************/
}
