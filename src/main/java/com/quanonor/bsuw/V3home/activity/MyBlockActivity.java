/*
 * Shows a titled screen with a vertical list drawn by MyBlockAdapter. onCreate sets the layout and
 * status bar, then initView finds the list and title views, and init fills the adapter; that order
 * matters because init uses the list view that initView found.
 */
package com.quanonor.bsuw.V3home.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.MyBlockAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyBlockActivity extends AppCompatActivity {
    private RecyclerView rvMyBlock;
    private MyBlockAdapter adapter;

    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_block);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        initView();
        init();
    }

    private void initView() {
        rvMyBlock = (RecyclerView) findViewById(R.id.rv_my_block);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("我的区块");
    }

    private void init() {
        List<String> list = new ArrayList<>();
        // Builds a fixed list of five empty strings as the adapter's data; nothing in this screen
        // loads or changes it afterwards.
        for (int i = 0; i < 5; i++) {
            list.add("");
        }
        adapter = new MyBlockAdapter(R.layout.my_block_item, list);
        rvMyBlock.setLayoutManager(new LinearLayoutManager(this));
        rvMyBlock.setAdapter(adapter);
    }
}
