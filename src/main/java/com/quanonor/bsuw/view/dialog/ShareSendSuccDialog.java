/*
 * Confirmation dialog shown after a send. When built with type "getVIP" it hides the single stay
 * button, reveals a two-button row and replaces the hint text; otherwise the layout's own
 * visibility and text stay as they are. Every shown button closes the dialog, and the VIP card
 * button also opens VIPCardBagActivity.
 */
package com.quanonor.bsuw.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.view.VIPCardBagActivity;

public class ShareSendSuccDialog extends Dialog {
    private TextView tvHint;
    private Button stay,btnVipCard,btnQuan;
    /**
     * The empty default lets the one-argument constructor skip the "getVIP" branch in onCreate.
     */
    private String type="";
    private LinearLayout llTwoSelect;

    public ShareSendSuccDialog(@NonNull Context context) {
        super(context);
    }
    public ShareSendSuccDialog(@NonNull Context context, String type) {
        super(context);
        this.type=type;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_send_succ);
        // The window fills the screen width while its height wraps the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The view fields are null until this runs, so it must come before the type check and
        // before setListener, which both use them.
        initView();
        if (type.equals("getVIP")){
            stay.setVisibility(View.GONE);
            llTwoSelect.setVisibility(View.VISIBLE);
            tvHint.setText("领取成功");
        }
        setListener();
    }
    private void initView(){
        tvHint=findViewById(R.id.tv_hint);
        stay=findViewById(R.id.btn_stay);
        btnVipCard=findViewById(R.id.btn_vip_card);
        btnQuan=findViewById(R.id.btn_quan);
        llTwoSelect=findViewById(R.id.ll_two_select);
    }
    private void setListener(){
        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnQuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnVipCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The activity is started from the dialog's own context right after the dialog is
                // dismissed.
                Intent intent = new Intent(getContext(), VIPCardBagActivity.class);
                getContext().startActivity(intent);
            }
        });
    }
}
