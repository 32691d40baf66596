package com.quanonor.bsuw.V3util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.quanonor.bsuw.callback.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionUtils {

    public static void requestRuntimePermission(Context context, String[] permissions, PermissionListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else if (context instanceof FragmentActivity) {
            PermissionX.init((FragmentActivity) context).permissions(denied)
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            listener.onGranted();
                        } else {
                            listener.onDenied(deniedList);
                        }
                    });
        } else {
            listener.onDenied(denied);
        }
    }

    public static void goToAppPermissionsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
