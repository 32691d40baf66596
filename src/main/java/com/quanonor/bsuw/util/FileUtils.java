package com.quanonor.bsuw.util;

import com.quanonor.bsuw.base.MyApplication;

import java.io.File;

/**
 * 文件路径工具
 */
public class FileUtils {

    private static int sequence;

    /** 应用存储目录下一个新的图片文件路径（压缩上传用） */
    public static synchronized String generateImgePathInStoragePath() {
        File base = MyApplication.mContext.getExternalFilesDir(null);
        if (base == null) {
            base = MyApplication.mContext.getFilesDir();
        }
        File dir = new File(base, "images");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + (++sequence) + ".jpg").getAbsolutePath();
    }
}
