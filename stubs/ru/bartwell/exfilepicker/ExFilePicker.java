// Stand-in for ExFilePicker (its served build needs the old support library and Glide 3): written from
// the app's calls. There is no file browser on this machine: the files a run or test hands over with
// pickedForTest(...) are what the user picks next; start answers through the activity's onActivityResult.
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExFilePicker {
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_NAMES = "names";
    private static List<String> picked;
    private boolean onlyOne;
    private String[] extensions;
    private ChoiceType choiceType = ChoiceType.ALL;

    public enum ChoiceType {
        ALL, FILES, DIRECTORIES
    }

    public void setCanChooseOnlyOneItem(boolean canChooseOnlyOneItem) {
        onlyOne = canChooseOnlyOneItem;
    }

    public void setQuitButtonEnabled(boolean enabled) {
    }

    public void setShowOnlyExtensions(String... extensions) {
        this.extensions = extensions;
    }

    public void setChoiceType(ChoiceType choiceType) {
        this.choiceType = choiceType;
    }

    // The files the user picks the next time the picker opens; null means the user backs out.
    public static synchronized void pickedForTest(List<String> paths) {
        picked = paths == null ? null : new ArrayList<>(paths);
    }

    private static synchronized List<String> takePicked() {
        List<String> paths = picked;
        picked = null;
        return paths;
    }

    // The result names the folder of the first pick and the picked entries in it.
    public void start(Activity activity, int requestCode) {
        List<String> handed = takePicked();
        String folder = null;
        ArrayList<String> names = new ArrayList<>();
        if (handed != null) {
            for (String path : handed) {
                File file = new File(path);
                if (!shown(file) || (onlyOne && !names.isEmpty())) continue;
                if (folder == null) folder = file.getAbsoluteFile().getParent() + "/";
                if (folder.equals(file.getAbsoluteFile().getParent() + "/")) names.add(file.getName());
            }
        }
        Intent data = names.isEmpty() ? null : new Intent().putExtra(EXTRA_PATH, folder).putStringArrayListExtra(EXTRA_NAMES, names);
        int resultCode = data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            try {
                Method callback = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                callback.setAccessible(true);
                callback.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private boolean shown(File file) {
        if (file.isDirectory()) return choiceType != ChoiceType.FILES;
        if (!file.isFile() || choiceType == ChoiceType.DIRECTORIES) return false;
        if (extensions == null || extensions.length == 0) return true;
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String ext : extensions) {
            if (name.endsWith("." + ext.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }
}
