// Stand-in for Android-PickerView (not served): written from the app's calls.
// The picker shows as a dialog: cancel, the title and confirm on top, the wheels below.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BasePickerView {
    protected final Context context;
    private final String title;
    private Dialog dialog;
    protected View confirmView;

    BasePickerView(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    protected abstract View createWheels();

    protected abstract void refreshWheels();

    // Hands the current selection to the listener, as the confirm button does.
    public abstract void returnData();

    public void show() {
        if (dialog == null) {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            LinearLayout bar = new LinearLayout(context);
            TextView cancel = label("取消"), head = label(title);
            confirmView = label("确定");
            bar.addView(cancel);
            bar.addView(head, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(confirmView);
            root.addView(bar);
            root.addView(createWheels());
            cancel.setOnClickListener(v -> dismiss());
            confirmView.setOnClickListener(v -> {
                returnData();
                dismiss();
            });
            dialog = new Dialog(context);
            dialog.setContentView(root);
        }
        refreshWheels();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private TextView label(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
