/*
 * Application subclass that does process-wide setup in onCreate. It initializes LoginManager and
 * LocalStoreManager with the application context, runs push setup and configures Universal Image
 * Loader. It then derives a device identifier and reads package info to publish the version name
 * to ProxyConfig. It also holds a few app-wide flags and a MenuManager, which screens reach
 * through getApplication(Activity).
 */
package com.melvirio.mall.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.melvirio.mall.R;
import com.melvirio.mall.proxy.ProxyConfig;
import com.melvirio.mall.util.StringUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

public class MallApplication extends Application {

    private PackageInfo mPackageInfo = null;

    // 获取当前设备唯一的ID
    private String deviceId;

    public static MallApplication getApplication(Activity context){

        return (MallApplication) context.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The singletons get the application context, so they keep no Activity alive. Login and
        // store state are loaded here, before any screen reads them.
        LoginManager. from(getApplicationContext()).initialize();
        LocalStoreManager. from(getApplicationContext()).initialize();
        PushHelper.init(getApplicationContext());
        initImageLoader();
        try {

            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without phone-state permission. The exception is caught and
            // deviceId stays null.
            this.deviceId = telephonyManager.getDeviceId();

        } catch (Exception e) {

            e.printStackTrace();
        }
        try{

            if (StringUtil.isEmpty(deviceId)) {
                // When no telephony ID is available, the hardware serial is used as the fallback.
                deviceId = Build.SERIAL;
            }
            WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            //返回MAC地址
            String mac = wm.getConnectionInfo().getMacAddress();
            // The final ID is the MD5 of the base ID joined with the Wi-Fi MAC. If anything in
            // this block throws, deviceId keeps its earlier unhashed value or stays null.
            deviceId = StringUtil.getMD5(deviceId+mac);

        }catch(Exception e){

            e.printStackTrace();
        }

        // 获取包信息
        try {
            // If the lookup fails, mPackageInfo stays null. getVersionCode then returns -100,
            // getVerionName returns null, and ProxyConfig.DEVICE_VERSION becomes null.
            mPackageInfo = this.getPackageManager().getPackageInfo( this.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 设置设备版本号
        ProxyConfig.DEVICE_VERSION = getVerionName();
    }


	/** 
	 * 获取当前包信息
	 */
	public PackageInfo getPackageInfo() {
		return mPackageInfo;
	}


	/** 
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public int getVersionCode() {
		
		return (null != mPackageInfo) ? mPackageInfo.versionCode : -100;
	}


	public String getVerionName() {

		return (null != mPackageInfo) ? mPackageInfo.versionName : null;

	}

    private void initImageLoader() {

        // The disk cache sits under the external storage root and is unlimited in size.
        File cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + "/melvirio/image");
        
        
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_product) // 加载默认图片
                .showImageForEmptyUri(R.drawable.default_product) // 地址为空或错误是默认加载图片
                .showImageOnFail(R.drawable.default_product)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) //避免出现OOM内存溢出
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new FadeInBitmapDisplayer(600)) //逐渐变明
                .build();
        // LIFO ordering loads the most recently requested images first. Lower thread priority
        // keeps decoding behind UI work.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
        		getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }
    
    /**
     * This field is assigned in initImageLoader during onCreate, so it is null before onCreate
     * runs.
     */
    public DisplayImageOptions options;


	/**
	 * This can be null if both lookups in onCreate failed.
	 */
	public String getUniqueDeviceId() {
	
		return deviceId;
	}

	/**
	 * There is one MenuManager per process, created along with the application.
	 */
	private MenuManager mMenuManager = new MenuManager();

	public MenuManager getMenuManager() {
		return mMenuManager;
	}

	// 进入门店列表后是否进入门店（结算页选地址时为false）
	private boolean isEnterStore = true;

	public boolean isEnterStore() {
		return isEnterStore;
	}

	public void setEnterStore(boolean isEnterStore) {
		this.isEnterStore = isEnterStore;
	}

	// 是否显示购物车
	private boolean isShowCart;

	public void setShowCart(boolean isShowCart) {
		this.isShowCart = isShowCart;
	}

}
