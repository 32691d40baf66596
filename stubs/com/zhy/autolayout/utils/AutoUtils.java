// Stand-in for hongyangAndroid's AutoLayout (not served): written from the app's calls. The app declares
// no design size for AutoLayout to scale from, so views keep the sizes their layouts give them.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {
    public static void autoSize(View view) {
    }
}
