package com.quanonor.bsuw.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanonor.bsuw.base.MyApplication;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 商户推送的 WebSocket 客户端（优惠券核销、买单结果），基于 OkHttp。
 * 服务器地址跟随系统属性 bsuw.baseUrl（与接口同一台服务器），未设置时用给定地址。
 */
public class AWebSocketClient {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .build();

    private final URI uri;
    private final Map<String, String> headers;
    private WebSocket webSocket;
    private volatile boolean open;

    public AWebSocketClient(URI uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
    }

    private String address() {
        String base = System.getProperty("bsuw.baseUrl");
        if (base == null) {
            return uri.toString();
        }
        return base.replaceFirst("^http", "ws").replaceAll("/+$", "") + uri.getRawPath();
    }

    /**
     * 连接并等待握手完成，返回是否已连上
     */
    public boolean connectBlocking() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        Request.Builder builder = new Request.Builder().url(address());
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        webSocket = CLIENT.newWebSocket(builder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open = true;
                latch.countDown();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                AWebSocketClient.this.onMessage(text);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                open = false;
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                open = false;
                latch.countDown();
            }
        });
        latch.await(10, TimeUnit.SECONDS);
        return open;
    }

    /**
     * 收到推送：把其中的提示（message）显示出来
     */
    public void onMessage(String message) {
        String text;
        try {
            JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            text = json.has("message") ? json.get("message").getAsString() : null;
        } catch (Exception e) {
            text = null;
        }
        if (TextUtils.isEmpty(text) || MyApplication.mContext == null) {
            return;
        }
        final String show = text;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MyApplication.mContext, show, Toast.LENGTH_LONG).show());
    }

    public void close() {
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
        open = false;
    }
}
