package com.quanonor.bsuw.home.im.util;

import android.text.TextUtils;

import java.io.File;

/**
 * 本地附件文件
 */
public class AttachmentStore {

    /** 删除本地文件，不是文件路径时什么也不做 */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
