/*
 * Shows a banner's web page in a WebView, with a load progress bar and a share button in the
 * header. The Banner arrives as the serializable "data" extra, and loadData appends query
 * parameters and loads its URL. loadData runs again whenever the login manager reports a login
 * change, through the observer registered in initView and removed in onDestroy. Links in the page
 * that carry product_sn open the native product screen, and login links open the app's login.
 */
package com.melvirio.mall.module.banner;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melvirio.mall.R;
import com.melvirio.mall.common.LoginManager;
import com.melvirio.mall.common.ShareHelper;
import com.melvirio.mall.entity.Banner;
import com.melvirio.mall.module.base.BaseActivity;
import com.melvirio.mall.module.product.ProductDetailActivity;
import com.melvirio.mall.proxy.ProxyConfig;
import com.melvirio.mall.util.ActivityUtil;
import com.melvirio.mall.util.StringUtil;
import com.melvirio.mall.view.ShareDialog;
import com.melvirio.xquick.XView;

public class BannerActivity extends BaseActivity {

    @XView(R.id.ac_banner_web)
    private WebView mWebView;

    @XView(R.id.ac_banner_progressBar)
    private ProgressBar mProgressBar;

    private Banner mBanner;

    private LoginManager loginManager;
    private LoginManager.LoginContentObserver loginContentObserver;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_banner;
    }

    @Override
    protected void initView() {
        if (null != getIntent() && null != getIntent().getExtras()) {
            // Without this extra mBanner stays null, and loadData shows the failure state.
            mBanner = (Banner) getIntent().getExtras().getSerializable("data");
        }

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        getHeadRightText().setVisibility(View.VISIBLE);
        getHeadRightText().setText(R.string.share);

        loginManager = LoginManager.from(this);
        // 登录状态变化后重新加载页面
        loginContentObserver = loginManager.registerObserver(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadData();
                super.handleMessage(msg);
            }
        });

    }

    @Override
    protected void bindEvent() {
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // At 100 the bar hides; a later lower value shows it again, so each new navigation
                // brings it back.
                if (newProgress == 100)
                    mProgressBar.setVisibility(View.INVISIBLE);
                else
                {
                    if (View.INVISIBLE == mProgressBar.getVisibility())
                        mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = true;

                if(url != ""){
					String key = "product_sn=";
					if(url.lastIndexOf(key) > 0){
						// Takes the text after the last "product_sn=" up to the next & or #; for
						// example ".../item?product_sn=A12&x=1" gives "A12".
						String productSn = url.substring(url.lastIndexOf(key)+ key.length(), url.length()).split("[&#]")[0];
						if(!StringUtil.isEmpty(productSn)){
							Bundle bundle = new Bundle();
							bundle.putString("productSn", productSn);
							ActivityUtil.startActivity(BannerActivity.this, ProductDetailActivity.class, bundle);
							// Returning true stops the WebView from loading the link itself.
							return true;
						}
					} else if (url.lastIndexOf("index/login") > 0) {
                        loginManager.showLogin(BannerActivity.this);
                        return true;
                    }
				}

                // Any other URL falls back to the default handling.
                flag = super.shouldOverrideUrlLoading(view, url);
                return flag;
            }
        });

        super.bindEvent();
    }

    @Override
    protected void loadData() {
        if (null == mBanner || StringUtil.isEmpty(mBanner.getUrl())) {
            loadFailure();
            return;
        }

        getHeadTitle().setText(mBanner.getTitle());

        StringBuilder sb = new StringBuilder();
        if (mBanner.getUrl().lastIndexOf('?') >= 0)
            sb.append("&");
        else
            sb.append("?");
        sb.append("from=" + ProxyConfig.DEVICE);
        // The session token and device id go only to the app's own servers.
        if (isOwnHost(mBanner.getUrl())) {
            sb.append("&token=" + getToken());
            sb.append("&imei=" + getUniqueDeviceId());
        }

        mWebView.loadUrl(mBanner.getUrl() + sb.toString());
    }

    /**
     * Compares the URL's host, ignoring case, with the hosts of the order, store and member
     * addresses; a "mall.server" system property, when set, replaces each of the three addresses.
     * A URL with no host never matches.
     */
    private static boolean isOwnHost(String url) {
        String host = Uri.parse(url).getHost();
        for (String address : new String[] {ProxyConfig.Address.ORDER, ProxyConfig.Address.STORE, ProxyConfig.Address.MEMBER}) {
            if (host != null && host.equalsIgnoreCase(Uri.parse(System.getProperty("mall.server", address)).getHost()))
                return true;
        }
        return false;
    }

    @Override
    protected void onClickRight() {
        ShareDialog dialog = ShareDialog.from(this);
        dialog.setOnShareDialogListener(new ShareDialog.OnShareDialogListener() {
            @Override
            public void onShareClick(ShareClick click) {
                ShareHelper.ShareType type = null;
                if (click == ShareClick.WX_SESSION) {
                    type = ShareHelper.ShareType.WXSession;
                } else if (click == ShareClick.WX_TIME_LINE) {
                    type = ShareHelper.ShareType.WXTimeline;
                }

                if (type != null) {
                    // The shared link is the banner's bare URL, without the from, token or device
                    // parameters that loadData adds.
                    String title = mBanner.getShareTitle();
                    String desc = mBanner.getShareDesc();
                    String url = mBanner.getUrl();
                    String icon = mBanner.getShareImg();
                    ShareHelper.weChatShare(BannerActivity.this, type, title, desc, url, icon);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the login manager from delivering reload messages to a
        // destroyed activity.
        loginManager.unregisterObserver(loginContentObserver);
        super.onDestroy();
    }
}
