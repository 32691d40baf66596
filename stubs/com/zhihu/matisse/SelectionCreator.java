// Stand-in for Zhihu Matisse (not served): written from the app's calls.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private final List<Filter> filters = new ArrayList<>();
    private int maxSelectable = 1;
    private OnSelectedListener onSelectedListener;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = Math.max(1, maxSelectable);
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        return this;
    }

    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) {
        return this;
    }

    // Picks what was handed over (only files of the chosen types that pass the filters, at most
    // maxSelectable), then answers requestCode through onActivityResult.
    public void forResult(int requestCode) {
        Activity activity = matisse.activity;
        if (activity == null) return;
        List<String> handed = Matisse.takePicked();
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList<>();
        if (handed != null) {
            for (String path : handed) {
                if (paths.size() < maxSelectable && selectable(activity, path)) {
                    paths.add(path);
                    uris.add(Uri.fromFile(new File(path)));
                }
            }
        }
        Intent data = null;
        int resultCode = Activity.RESULT_CANCELED;
        if (!paths.isEmpty()) {
            if (onSelectedListener != null) onSelectedListener.onSelected(uris, paths);
            resultCode = Activity.RESULT_OK;
            data = new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths)
                    .putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris);
        }
        Intent result = data;
        int code = resultCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (matisse.fragment != null) {
                if (matisse.fragment.isAdded()) matisse.fragment.onActivityResult(requestCode, code, result);
                return;
            }
            try {
                Method callback = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                callback.setAccessible(true);
                callback.invoke(activity, requestCode, code, result);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private boolean selectable(Context context, String path) {
        MimeType type = MimeType.ofPath(path);
        if (type == null || !mimeTypes.contains(type) || !new File(path).isFile()) return false;
        for (Filter filter : filters) {
            if (filter.filter(context, path) != null) return false;
        }
        return true;
    }
}
