/*
 * Shows a scannable QR code for a merchant: a payment code or a coupon code, chosen by the isPay
 * extra. initData reads the intent extras and asks ShopsPresenter for the code, and the reply
 * arrives in onLoadSuccess. That method fills the shop logo and name and passes the code string to
 * sendWebSocket. sendWebSocket opens an authorised socket on a worker thread; once connecting
 * finishes, createQRCode renders the bitmap off the UI thread and posts it to ivCode. The client
 * field is shared by these threads and by closeConnect, which onDestroy calls to close and clear
 * it.
 */
package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.api.AWebSocketClient;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.model.CancelFocusShopBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;
import com.king.zxing.util.CodeUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/*
扫一扫二维码支付
 */
@CreatePresenter(ShopsPresenter.class)
public class PayQRActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {

    private ImageView ivCode;
    private CircleImageView civShopIcon;
    private TextView tvShopName;
    private ImageView ivWodequan;
    private String token;
    private AWebSocketClient client;
    private String id;
    private boolean isPay;
    private String merchant_id;
    private TextView tvToken;

    /**
     * Socket endpoint given to every AWebSocketClient this screen creates.
     */
    URI uri = URI.create("ws://socket.example/ws");

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_pay_qr;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.main)
                .fitsSystemWindows(true)
                .init();
        ivCode = $(R.id.iv_code);
        civShopIcon = $(R.id.civ_shop_icon);
        tvShopName = $(R.id.tv_shop_name);
        ivWodequan = $(R.id.iv_wodequan);
        tvToken = $(R.id.tv_token);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Runs before the presenter calls below, which read userToken.
        initToken();
        merchant_id = getIntent().getStringExtra("merchant_id");
        token = getIntent().getStringExtra("merchant_token");
        id = getIntent().getStringExtra("quanid");
        isPay = getIntent().getBooleanExtra("isPay", false);
        tvToken.setText(token);
        // isPay true requests the payment code and false the coupon code; both send the same
        // quanid, and the reply is handled in onLoadSuccess.
        if (isPay) getPresenter().getPayQrCode("Bearer " + userToken.getAccess_token(), id);
        else getPresenter().getQuanQrCode("Bearer " + userToken.getAccess_token(), id);
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Closing first clears client, so a connect thread that is still running sees the change
        // and closes its own socket instead of drawing the code.
        closeConnect();
        super.onDestroy();
    }

    /**
     * websocket交互
     */
    private void sendWebSocket(String qrCode){
        Map<String,String> map = new HashMap<>();
        map.put("authorization","Bearer "+userToken.getAccess_token());
        client = new AWebSocketClient(uri,map) {
            @Override
            public void onMessage(String message) {
                super.onMessage(message);
            }
        };
        // A local copy lets the worker thread check later whether this client is still the current
        // one.
        final AWebSocketClient socket = client;
        new Thread(() -> {
            try {
                // connectBlocking waits until the handshake ends, so it runs off the UI thread; an
                // interrupt is only logged, and the code below still runs.
                socket.connectBlocking();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If closeConnect cleared client, or a later call replaced it meanwhile, this socket
            // is stale: close it and skip the QR code.
            if (client != socket) { socket.close(); return; }
            createQRCode(qrCode);
        }).start();
    }

    /**
     * 关闭websocket
     */
    private void closeConnect() {
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when close throws, so the stale check in sendWebSocket always sees the
            // change.
            client = null;
        }
    }

    private void setListener() {
        ivWodequan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayQRActivity.this, MyYouHuiQuanActivity.class);
                startActivity(intent);
            }
        });
        civShopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayQRActivity.this, NewShopDetailsActivity.class);
                intent.putExtra("merchant_id", merchant_id);
                startActivity(intent);
            }
        });
    }

    /**
     * 创建二维码
     */
    private void createQRCode(String content) {
        new Thread(() -> {
            // Encoding runs on its own thread, with the side length taken from the image view's
            // current height in pixels; the bitmap is then set on the UI thread, because views
            // must be changed there.
            Bitmap bitmap = CodeUtils.createQRCode(content, ivCode.getHeight());
            runOnUiThread(() -> {
                ivCode.setImageBitmap(bitmap);
            });
        }).start();
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            // Only a QuanQrCode body fills the header and starts the socket; any other body type
            // with code 200 leaves the screen unchanged.
            if (response.body() instanceof CancelFocusShopBean.QuanQrCode) {
                CancelFocusShopBean.QuanQrCode bean = (CancelFocusShopBean.QuanQrCode) response.body();
                ImageUtils.LoadImage(civShopIcon, bean.getData().getMerchant().getShop_logo().getUrl());
                tvShopName.setText(bean.getData().getMerchant().getShop_name());
                CancelFocusShopBean.QuanQrCode quanQrCode = (CancelFocusShopBean.QuanQrCode) response.body();
                sendWebSocket(quanQrCode.getData().getQr_code());
            }
        } else if (response.code() == 401) {
            TokenOverdue(this);
        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {

    }
}
