package com.quanonor.bsuw.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.quanonor.bsuw.R;

/**
 * 收藏 / 取消收藏的结果提示，点外面关闭
 */
public class CollectDialog extends Dialog {

    private final String message;

    public CollectDialog(Context context, String message) {
        super(context, R.style.dialog);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_collect);
        ((TextView) findViewById(R.id.tv_collect_message)).setText(message);
        setCanceledOnTouchOutside(true);
    }
}
