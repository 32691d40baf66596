package com.quanonor.bsuw.home.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按 type 显示 assets 中的文本（0 隐私政策，1 帮助说明，2 用户协议），type 3 显示网页 url
 */
public class ReadAssetsTxtActivity extends BaseActivity implements IBaseView {

    private static final String[] TITLES = {"隐私政策", "帮助说明", "用户协议"};
    private static final String[] FILES = {"privacy_policy.txt", "help.txt", "user_agreement.txt"};

    private TextView tvTitle, tvContent;
    private WebView webView;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_read_assets_txt;
    }

    @Override
    public void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        webView = findViewById(R.id.web_view);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        int type = getIntent().getIntExtra("type", 0);
        if (type == 3) {
            tvContent.setVisibility(View.GONE);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getIntent().getStringExtra("url"));
            return;
        }
        webView.setVisibility(View.GONE);
        tvTitle.setText(TITLES[type]);
        try (InputStream in = getAssets().open(FILES[type])) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            tvContent.setText(out.toString("UTF-8"));
        } catch (IOException e) {
            ShowToast("读取失败");
        }
    }

    @Override
    public void onLoadSuccess(Object o) {
    }

    @Override
    public void onLoadFail(String error) {
    }
}
