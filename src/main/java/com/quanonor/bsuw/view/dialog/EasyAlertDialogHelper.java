package com.quanonor.bsuw.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quanonor.bsuw.R;

/**
 * 确定/取消两个按钮的提示框
 */
public class EasyAlertDialogHelper {

    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    public static Dialog createOkCancelDiolag(Context context, String title, String message, boolean cancelable,
                                              OnDialogActionListener listener) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        View view = View.inflate(context, R.layout.nim_easy_alert_dialog, null);
        TextView titleView = view.findViewById(R.id.easy_dialog_title_text_view);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.easy_dialog_message_text_view)).setText(message);
        view.findViewById(R.id.easy_dialog_positive_btn).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.doOkAction();
            }
        });
        view.findViewById(R.id.easy_dialog_negative_btn).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.doCancelAction();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
