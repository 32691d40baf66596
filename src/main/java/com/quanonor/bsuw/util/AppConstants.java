/*
 * Holds app-wide constants and the static start-up of the NIM instant-messaging SDK, Bugly crash
 * reporting and MobSDK. InitialSdk starts them only after a stored consent flag is true. It builds
 * the NIM options through options() and buildMixPushConfig(), and gets any saved login from
 * loginInfo(). Setup that needs the UI or services runs only in the main process. getAppCacheDir
 * and isMainProcess are standalone helpers; getAppCacheDir also supplies the SDK storage root.
 */
package com.quanonor.bsuw.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.redcustom.CustomAttachParser;
import com.quanonor.bsuw.home.im.util.NimKitImpl;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.NIMInitManager;
import com.quanonor.bsuw.util.im.Preferences;
import com.quanonor.bsuw.util.im.ScreenUtil;
import com.quanonor.bsuw.util.im.UserPreferences;
import com.mob.MobSDK;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class AppConstants {

    /**
     * 基础地址
     */
    public static final String BASE_URL = "https://api.app.example";
    public static final String UPLOAD_IMG_URL = "http://upload.example/api/upload/img";
    public static final String Privacy = "YOUR_WX_APP_ID";
    public static final int REQUEST_CODE = 16;
    private static AlertDialog alertDialog;

    /**
     * 网易云初始化
     */
    public static void InitialSdk(Context mcontext) {
        // The boolean stored by SPUtils under the key held in Privacy defaults to false. While it
        // is false, none of the SDKs below start and only the final log line runs.
        boolean ok = SPUtils.getBoolean(mcontext, AppConstants.Privacy, false);
        if (ok) {
            MobSDK.submitPolicyGrantResult(true);
            CrashReport.initCrashReport(mcontext.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            // Runs in every process, before the main-process check. loginInfo() returns null when
            // no saved account and token exist.
            NIMClient.init(mcontext, loginInfo(), options(mcontext));
            if (NIMUtil.isMainProcess(mcontext)) {
                // 注意：以下操作必须在主进程中进行
                // 1、UI相关初始化操作
                // 2、相关Service调用
                NimKitImpl.init(mcontext);
                // Done only in the main process, after NIMClient.init and NimKitImpl.init, so the
                // message service exists when the parser is registered.
                NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
                // The user's saved notification preference decides whether NIM shows status-bar
                // notifications.
                NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
                NIMInitManager.getInstance().init(true);

            }
        }
        // This line runs whether or not consent was given.
        Log.e("TAG", "performActionAfterPermissionGranted:在这里执行权限被授予后的操作 ");
    }

    /**
     * 网易云的配置
     */
    private static SDKOptions options(Context mcontext) {
        // These options are only built inside InitialSdk, after consent, and are passed to
        // NIMClient.init there.
        SDKOptions options = new SDKOptions();

        // 如果将新消息通知提醒托管给SDK完成，需要添加以下配置。
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = MainActivity.class; // 点击通知栏跳转到该Activity
        config.notificationSmallIconId = R.mipmap.logo;
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        // The notification LED blinks 1000 ms on and 1500 ms off.
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        // 通知铃声的uri字符串
        config.notificationSound = Uri.parse("android.resource://" + mcontext.getPackageName() + "/" + R.raw.msg).toString();


        // Carries the Xiaomi and Huawei push credentials from buildMixPushConfig().
        options.mixPushConfig = buildMixPushConfig();
        options.statusBarNotificationConfig = config;
        // 配置保存图片，文件，log等数据的目录
        options.sdkStorageRootPath = getAppCacheDir(mcontext) + "/nim"; // 可以不设置，那么将采用默认路径
        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true;
        // 配置附件缩略图的尺寸大小。
        options.thumbnailSize = (int) (0.515625 * ScreenUtil.screenWidth);

        return options;
    }

    // 小米、华为推送配置
    private static MixPushConfig buildMixPushConfig() {
        // Xiaomi gets an app id, an app key and a certificate name. Huawei gets only an app id and
        // a certificate name.
        MixPushConfig config = new MixPushConfig();
        config.xmAppId = "YOUR_XM_APP_ID";
        config.xmAppKey = "YOUR_XM_APP_KEY";
        config.xmCertificateName = "bsuwXMPush";
        config.hwAppId = "YOUR_HW_APP_ID";
        config.hwCertificateName = "bsuwHWPush";
        return config;
    }

    /**
     * Returns the canonical path of the external cache dir. If that dir is null, or
     * getCanonicalPath throws IOException, the result stays null and the fallback below is used.
     */
    public static String getAppCacheDir(Context context) {
        String storageRootPath = null;
        try {
            storageRootPath = (context.getExternalCacheDir() != null) ? context.getExternalCacheDir().getCanonicalPath() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The fallback is the external storage root plus "/" and the package name. That name comes
        // from DemoCache's context, not from the context argument.
        if (TextUtils.isEmpty(storageRootPath)) {
            // no external storage
            storageRootPath = Environment.getExternalStorageDirectory() + "/" + DemoCache.getContext().getPackageName();
        }

        return storageRootPath;
    }

    // 如果已经存在用户登录信息，返回LoginInfo，否则返回null即可
    private static LoginInfo loginInfo() {
        // 用户帐号和token属于用户的登录信息，由开发者管理，管理方式可参考demo
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();

        // Both account and token must be non-empty. DemoCache stores the lower-cased account,
        // while LoginInfo gets the account as saved.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            DemoCache.setAccount(account.toLowerCase());
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

    /**
     * 判断当前进程是否为应用主进程
     *
     * @param context
     * @return true 主进程，false 其他进程或未找到当前进程
     */
    public static boolean isMainProcess(Context context) {
        // The process name must equal the package name exactly. A secondary process named, for
        // example, the package plus ":push" gives false.
        int pid = android.os.Process.myPid();
        String process = getAppName(pid, context);
        return process != null && context.getApplicationInfo().packageName.equals(process);
    }

    // 根据pid查找进程名，未找到时返回null
    private static String getAppName(int pID, Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes of this app and returns the name of the first entry whose
        // pid matches.
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            if (info.pid == pID) {
                processName = info.processName;
                return processName;
            }
        }
        // This stays null when no entry has the pid, which makes isMainProcess return false.
        return processName;
    }
}
