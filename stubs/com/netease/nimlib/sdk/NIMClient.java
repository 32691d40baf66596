// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point. Each service is a plain class created once on first getService(); the services keep
 * their data in memory, keyed by account, so signing in as another account shows what it received.
 * The public static helpers below are the stand-in's own plumbing, shared by the services.
 */
public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Context context;
    private static SDKOptions options;
    private static boolean notification = true;
    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;

    public static void init(Context ctx, LoginInfo loginInfo, SDKOptions sdkOptions) {
        context = ctx == null ? null : ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        options = sdkOptions;
        if (loginInfo != null) {
            getService(AuthService.class).login(loginInfo);
        }
    }

    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no NIM service " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return clazz.cast(service);
    }

    public static void toggleNotification(boolean on) {
        notification = on;
    }

    public static StatusCode getStatus() {
        return status;
    }

    // ---- stand-in plumbing ----

    /** Forgets what every account stored (a fresh NIM server, e.g. for each test); observers stay registered. */
    public static synchronized void reset() {
        services.keySet().removeIf(c -> !c.getSimpleName().endsWith("Observe") && !c.getSimpleName().endsWith("Observer"));
    }

    /** The signed-in account, or null. */
    public static String account() {
        return account;
    }

    public static void setLogin(String acc, StatusCode code) {
        account = acc;
        status = code;
    }

    /** Where kept files go: SDKOptions.sdkStorageRootPath, else the app cache, else java.io.tmpdir. */
    public static File storageDir(String sub) {
        File root = options != null && options.sdkStorageRootPath != null ? new File(options.sdkStorageRootPath)
                : context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"), "nim");
        File dir = new File(root, sub);
        dir.mkdirs();
        return dir;
    }

    /** Runs on the main looper when there is one (as the SDK calls back), else at once. */
    public static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }

    public static <T> void observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    public static <T> void fire(List<Observer<T>> list, T event) {
        for (Observer<T> o : new ArrayList<>(list)) {
            post(() -> {
                if (list.contains(o)) {
                    o.onEvent(event);
                }
            });
        }
    }

    public static <T> AbortableFuture<T> ok(T result) {
        return new Result<>(ResponseCode.RES_SUCCESS, result, null);
    }

    public static <T> AbortableFuture<T> fail(int code) {
        return new Result<>(code, null, null);
    }

    public static <T> AbortableFuture<T> error(Throwable e) {
        return new Result<>(ResponseCode.RES_EXCEPTION, null, e);
    }

    /** An outcome already known; handed to the callback on the main looper. */
    private static final class Result<T> implements AbortableFuture<T> {
        private final int code;
        private final T result;
        private final Throwable error;

        Result(int code, T result, Throwable error) {
            this.code = code;
            this.result = result;
            this.error = error;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            post(() -> {
                if (error != null) {
                    callback.onException(error);
                } else if (code == ResponseCode.RES_SUCCESS) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            });
        }

        @Override
        public boolean abort() {
            return false;
        }
    }
}
