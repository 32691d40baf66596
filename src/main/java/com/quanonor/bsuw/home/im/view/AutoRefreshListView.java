package com.quanonor.bsuw.home.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可在顶部/底部加载更多的列表：顶部固定一个加载提示头（列表项位置因此从 1 开始），
 * 底部在还有更多时显示"加载更多"
 */
public class AutoRefreshListView extends ListView {

    public enum Mode {
        START, END, BOTH
    }

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    private final TextView header;
    private final TextView footer;
    private Mode mode = Mode.START;
    private OnRefreshListener refreshListener;
    private boolean refreshing;

    public AutoRefreshListView(Context context) {
        this(context, null);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = makeTip(context);
        footer = makeTip(context);
        footer.setText("加载更多");
        footer.setOnClickListener(v -> refreshFrom(Mode.END));
        header.setOnClickListener(v -> refreshFrom(Mode.START));
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        footer.setVisibility(GONE);
    }

    private static TextView makeTip(Context context) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        return tip;
    }

    private void refreshFrom(Mode from) {
        if (refreshing || refreshListener == null) {
            return;
        }
        onRefreshStart(from);
        if (from == Mode.START) {
            refreshListener.onRefreshFromStart();
        } else {
            refreshListener.onRefreshFromEnd();
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void onRefreshStart(Mode from) {
        refreshing = true;
        (from == Mode.START ? header : footer).setText("加载中...");
    }

    /** 加载完成：这次得到 count 条，请求 requestCount 条；不足时说明没有更多 */
    public void onRefreshComplete(int count, int requestCount, boolean needReset) {
        refreshing = false;
        header.setText("");
        footer.setText("加载更多");
        boolean more = count >= requestCount;
        footer.setVisibility((mode == Mode.END || mode == Mode.BOTH) && more ? View.VISIBLE : View.GONE);
    }
}
