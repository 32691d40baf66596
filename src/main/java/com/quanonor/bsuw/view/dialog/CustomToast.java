package com.quanonor.bsuw.view.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * 自定义提示：同一时刻只显示一条，新的提示替换旧的
 */
public class CustomToast {

    private final Context context;
    private Toast toast;

    public CustomToast(Context context) {
        this.context = context.getApplicationContext();
    }

    public void show(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
