/*
 * Shows a web page in a WebView after putting the user's access token into the page's
 * sessionStorage. initData first loads a fixed index page; the first onPageFinished calls
 * writeData and then loads the address from the "url" intent extra, with isSave recording that
 * this step is done. Later page finishes copy the page title into the header and stop and hide the
 * spinning loading icon started in initView. The back key moves through the WebView history before
 * leaving the screen.
 */
package com.quanonor.bsuw.V3home.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

public class WebActivity extends BaseActivity implements IBaseView {
    private TextView mTitle;
    private WebView webView;
    /**
     * False until the token is written and the target page is requested; it decides which branch
     * onPageFinished takes.
     */
    private boolean isSave;
    private ImageView webUpload;
    private String loadUrl;
    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        mTitle = findViewById(R.id.tv_title);
        webView = findViewById(R.id.web_view);
        webUpload = findViewById(R.id.web_upload);
        //开启旋转动画
        Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(-1);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        webUpload.setAnimation(animation);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        loadUrl = getIntent().getStringExtra("url");
        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(1024*1024*8);//设置缓冲大小为8M
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        String appCachePath = getApplication().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The first finished page is the index page; the token is written there before the
                // target page is loaded.
                if (!isSave) {

                    // 首页加载完后写入token，再加载目标页面
                    writeData();
                    webView.loadUrl(loadUrl);
                    isSave = true;

                } else {
                    //页面加载完毕后更新标题并隐藏加载动画
                    if (!TextUtils.isEmpty(view.getTitle()))
                        mTitle.setText(view.getTitle());
                    // The icon stops spinning and is hidden only once a page after the token step
                    // has finished.
                    webUpload.clearAnimation();
                    webUpload.setVisibility(View.GONE);


                }
            }

        });

        webView.loadUrl("http://contract.app.example/index.html");
    }


    /**
     * Builds "Bearer " plus the access token and stores it under bsuw_token in sessionStorage,
     * using evaluateJavascript from KitKat on and a javascript: URL before that.
     */
    public void writeData() {
        String token = "Bearer "+userToken.getAccess_token();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d("asdas", "window.sessionStorage.setItem('bsuw_token', <token>);");

            webView.evaluateJavascript("window.sessionStorage.setItem('bsuw_token','"+token+"');", null);

        } else {
            webView.loadUrl("javascript:sessionStorage.setItem('bsuw_token','"+token+"');");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while WebView history allows it; otherwise the activity
        // handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity itself is being destroyed.
        webView.destroy();
    }
    @Override
    public int getViewLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void onLoadFail(String error) {

    }

    @Override
    public void onLoadSuccess(Object data) {

    }

}
