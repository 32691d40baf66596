// Stand-in for Zhihu Matisse (not served): written from the app's calls.
package com.zhihu.matisse;

import android.graphics.BitmapFactory;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Images only, unlike Matisse, whose MimeType also lists video types.
 */
public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/x-ms-bmp", "bmp"),
    WEBP("image/webp", "webp");

    private final String mimeType;
    private final String[] extensions;

    MimeType(String mimeType, String... extensions) {
        this.mimeType = mimeType;
        this.extensions = extensions;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        return EnumSet.of(type, rest);
    }

    // The type of an image file: by its extension, else by what its header says.
    static MimeType ofPath(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (MimeType type : values()) {
            for (String ext : type.extensions) {
                if (lower.endsWith("." + ext)) return type;
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        for (MimeType type : values()) {
            if (type.mimeType.equals(bounds.outMimeType)) return type;
        }
        return null;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
