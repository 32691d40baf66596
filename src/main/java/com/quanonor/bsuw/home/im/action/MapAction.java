/*
 * Opens the location-picking map screen from the chat input panel, but only once location can be
 * used. On API 23 and later it first asks for coarse location at runtime and then checks that GPS
 * is on. Older versions skip both checks and open the map at once. The account and session type
 * this action holds go along as extras.
 */
package com.quanonor.bsuw.home.im.action;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.home.im.activity.IMMapActivity;
import com.quanonor.bsuw.util.GPSUtils;
import com.quanonor.bsuw.view.dialog.EasyAlertDialogHelper;

import java.util.List;

/**
 * 地图
 */

public class MapAction extends BaseAction {

    public MapAction() {
        // Icon and label this action shows in the chat input panel.
        super(R.mipmap.map_im, R.string.input_panel_map);
    }

    @Override
    public void onClick() {
        GPSisOpen();
    }

    private void GPSisOpen(){//GPS是否开启
        // Runtime permissions exist only from API 23, so below it the map opens without asking.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionUtils.requestRuntimePermission(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionListener() {
                @Override
                public void onGranted() {
                    // With permission granted but GPS off, the map is not opened; a dialog instead
                    // offers to open the system location settings.
                    if (!GPSUtils.isOPen(getActivity())) {
                        EasyAlertDialogHelper.createOkCancelDiolag(getActivity(), "", "开启位置服务，获取精准位置", false, new EasyAlertDialogHelper.OnDialogActionListener() {
                            @Override
                            public void doOkAction() {
                                //打开系统GPS开启的界面
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                getActivity().startActivityForResult(intent, 8);
                            }
                            @Override
                            public void doCancelAction() {

                            }
                        }).show();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), IMMapActivity.class);
                        // The keys "account" and "SessionType" must match what
                        // IMMapActivity.initView reads back, or the map screen gets nulls.
                        intent.putExtra("account",getAccount());
                        intent.putExtra("SessionType",getSessionType());
                        getActivity().startActivity(intent);
                    }
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    // A refusal only shows a toast; the map is not opened.
                    Toast.makeText(getActivity(), "请开启权限", Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), IMMapActivity.class);
            intent.putExtra("account",getAccount());
            intent.putExtra("SessionType",getSessionType());
            getActivity().startActivity(intent);
        }
    }
}
