package com.quanonor.bsuw.home.im.util;

import android.text.TextUtils;

import com.quanonor.bsuw.util.AppConstants;
import com.quanonor.bsuw.util.im.DemoCache;

import java.io.File;
import java.io.IOException;

/**
 * 本地附件文件
 */
public class AttachmentStore {

    /** 删除云信存储目录（sdkStorageRootPath）下的本地附件文件，不是该目录下的文件路径时什么也不做 */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        try {
            String root = new File(AppConstants.getAppCacheDir(DemoCache.getContext()) + "/nim").getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(root + File.separator)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return file.isFile() && file.delete();
    }
}
