/*
 * Base fragment offering, without a presenter, the same helpers as the activity base: toasts, a
 * progress dialog, a one- or two-button prompt, session clearing that returns to login, and
 * animated start overloads. It also decodes base64 image data URIs, checks that a string holds
 * letters and digits, formats today's date, and wraps runtime permission requests.
 * requestRuntimePermission and onRequestPermissionsResult share mPermissionListener: the first
 * stores it only when something must be asked, under request code 1, and the second consumes it
 * once.
 */
package com.quanonor.bsuw.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.login.util.LoginUtils;
import com.quanonor.bsuw.login.view.LoginActivity;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ProgressDialogUtil;
import com.quanonor.bsuw.util.ToastUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.quanonor.bsuw.util.im.NimUserInfoCache;
import com.quanonor.bsuw.util.im.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseFragment extends Fragment {


    private Dialog mExDialog;

    /**
     * Listener waiting for the result of request code 1; null when no request is pending.
     */
    private PermissionListener mPermissionListener;

    public void ShowToast(String text) {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        ToastUtils.showToast(requireActivity(), text);
    }

    protected <T extends View> T $(View conveView, int viewId) {
        return conveView.findViewById(viewId);
    }

    public void showProgreesDialog(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            // A null or empty description shows nothing.
            ProgressDialogUtil.shouPD(getActivity(), desc);
        }
    }

    public void hideProgreesDialog() {
        ProgressDialogUtil.dismissPD();
    }

    View dialogView = null;

    public void showExDialog(final String title, boolean single, final View.OnClickListener cancelListener, final View.OnClickListener sureListener) {
        // Unlike the activity version, nothing checks for a dialog already showing, so each call
        // builds and shows a new one and overwrites mExDialog.
        mExDialog = new Dialog(getContext(), R.style.dialog);
        dialogView = View.inflate(getContext(), R.layout.dialog_show_toast, null);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title);
        title2.setText(title);
        // single switches to the one-button row, whose one_sure button only dismisses and calls
        // neither listener.
        if (single) {
            dialogView.findViewById(R.id.ll_one_btn).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.ll_two_btn).setVisibility(View.GONE);
        }
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mExDialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(arg0);

                }
            }
        });
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mExDialog.dismiss();
                if (sureListener != null) {
                    sureListener.onClick(arg0);
                }
            }
        });
        dialogView.findViewById(R.id.one_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExDialog.dismiss();
            }
        });
        mExDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing both fields on dismiss lets the next call start fresh.
                mExDialog = null;
                dialogView = null;
            }
        });
        mExDialog.addContentView(dialogView, new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        mExDialog.show();
    }

    public void TokenOverdue(Context context) {
        // Same sequence as BaseActivity.TokenOverdue: the caches and the NIM login are cleared
        // before LoginActivity opens with 3.
        CacheUtils.getInstance().removeCache("userToken");
        CacheUtils.getInstance().removeCache("userId");
        CacheUtils.getInstance().removeCache("userInfo");
        CacheUtils.getInstance().removeCache("account");
        DemoCache.clear();
        LoginUtils.saveLoginInfo("", "");
        FriendDataCache.getInstance().clear();
        TeamDataCache.getInstance().clear();
        NimUserInfoCache.getInstance().clear();
        NIMClient.getService(AuthService.class).logout();
        LoginActivity.start(context, 3);

    }

    /**
     * base64转为bitmap
     *
     * @param string
     * @return
     */
    public static Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Expects a data-URI style "header,payload" string and decodes only the text after the
            // first comma; with no comma the index throws and with null the split throws, and both
            // are caught so null is returned.
            bitmapArray = Base64.decode(string.split(",")[1], Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not an image.
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public boolean isLetterDigit(String str) {
        // True only with at least one ASCII letter, one digit and a length of 6 or more: "abc123"
        // passes, while "abcdef" and "a1b2" fail. Because "." does not match line terminators, a
        // string containing a newline fails; null throws.
        String regex = ".*[a-zA-Z].*";
        Matcher m = Pattern.compile(regex).matcher(str);
        boolean wordFlag = m.matches();

        regex = ".*[0-9].*";
        m = Pattern.compile(regex).matcher(str);
        boolean numFlag = m.matches();

        return wordFlag && numFlag && str.length() >= 6;
    }


    /**
     * 权限请求通用封装
     *
     * @param permissions
     * @param listener
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            //收集尚未授予的权限
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        // Only ungranted permissions are requested; when none remain, an empty array included,
        // onGranted fires at once and nothing is stored.
        if (!permissionList.isEmpty()) {
            mPermissionListener = listener;
            // Request code 1 is the value onRequestPermissionsResult filters on.
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            if (listener != null) {
                //授权成功
                listener.onGranted();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other codes, or with no stored listener, are ignored.
        if (requestCode != 1 || mPermissionListener == null) {
            return;
        }
        PermissionListener listener = mPermissionListener;
        // Cleared before calling back, so a later result for code 1 cannot fire the same listener
        // again.
        mPermissionListener = null;
        List<String> deniedList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant entry counts as denied; for example, permissions
            // [A, B] with results [GRANTED, DENIED] give onDenied([B]).
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions[i]);
            }
        }
        // An empty grantResults, as on an interrupted request, always reaches onDenied, listing
        // every requested permission.
        if (deniedList.isEmpty() && grantResults.length > 0) {
            listener.onGranted();
        } else {
            listener.onDenied(deniedList);
        }
    }

    public String getTime() {

        // A new formatter is built on each call; it uses the default locale and time zone, with a
        // Chinese unit character after the year, the month and the day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        String time = dateFormat.format(new Date(System.currentTimeMillis()));

        return time;
    }


    public void startActivity(Class<?> cls) {
        startActivity(new Intent(requireActivity(), cls), true);
    }

    public void startActivity(Intent intent, int enterAnim, int exitAnim) {
        super.startActivity(intent);
        // The transition is overridden on the host activity after the intent starts.
        requireActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    public void startActivityForResult(Intent intent, int enterAnim, int exitAnim, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        requireActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    public void startActivity(Intent intent, boolean showAnim) {
        if (showAnim) {
            startActivity(intent, R.anim.left_in, R.anim.right_out);
        } else {
            super.startActivity(intent);
        }
    }

    /**
     * With showAnim false the plain framework call runs and no transition is overridden.
     */
    public void startActivityForResult(Intent intent, int requestCode, boolean showAnim) {
        if (showAnim) {
            startActivityForResult(intent, R.anim.left_in, R.anim.right_out, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }


}
