// Stand-in for Zhihu Matisse (not served): written from the app's calls. There is no gallery on this
// machine: the images a run or test hands over with pickedForTest(...) are what the user "picks" next.
// forResult answers through the caller's onActivityResult, as the real picker screen does when it closes.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    private static List<String> picked;
    final Activity activity;
    final Fragment fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    // The picker's answer goes to the fragment's onActivityResult.
    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    // The files the user picks the next time the picker opens; null means the user backs out.
    public static synchronized void pickedForTest(List<String> paths) {
        picked = paths == null ? null : new ArrayList<>(paths);
    }

    static synchronized List<String> takePicked() {
        List<String> paths = picked;
        picked = null;
        return paths;
    }
}
