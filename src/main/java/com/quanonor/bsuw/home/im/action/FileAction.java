/*
 * Input-panel action that lets the user pick one office document. On API 23 and above, it first
 * asks through PermissionUtils for camera, storage write and storage read permissions. On grant,
 * or directly on older systems, it opens ExFilePicker limited to doc, docx, pdf, xlsx and xls
 * files. The selection returns to the activity under CHOICE_FILE, and this class's own
 * onActivityResult leaves it unhandled.
 */
package com.quanonor.bsuw.home.im.action;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.callback.PermissionListener;

import java.util.List;

import ru.bartwell.exfilepicker.ExFilePicker;

/**
 * 文件
 */
public class FileAction extends BaseAction {


    public FileAction() {
        super(R.mipmap.message_plus_file_pressed, R.string.input_panel_file);
    }


    /**
     * The activity's result handler must compare against this value to recognize the picker's
     * result.
     */
    public static final int CHOICE_FILE = 24;

    @Override
    public void onClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestRuntimePermission(
                    getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            chooseFile();

                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            Toast.makeText(getActivity(), R.string.permission_request_denied, Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        } else {
            chooseFile();
        }
    }

    private void chooseFile() {

        ExFilePicker exFilePicker = new ExFilePicker();
        // Allows a single selection, and with the FILES choice type below, directories cannot be
        // chosen.
        exFilePicker.setCanChooseOnlyOneItem(true);
        //显示退出按钮
        exFilePicker.setQuitButtonEnabled(true);

        //设置显示文件类型
        exFilePicker.setShowOnlyExtensions("doc", "docx", "pdf", "xlsx", "xls");

        exFilePicker.setChoiceType(ExFilePicker.ChoiceType.FILES);
        exFilePicker.start(getActivity(), CHOICE_FILE);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
