package com.quanonor.bsuw.home.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.holder.CustomDialogViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项列表对话框：点击一项后关闭并回调
 */
public class CustomAlertDialog extends Dialog {

    public interface onSeparateItemClickListener {
        void onClick();
    }

    private final List<Pair<CharSequence, Integer>> items = new ArrayList<>();
    private final List<onSeparateItemClickListener> listeners = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomDialogViewHolder holder;
            if (convertView == null) {
                holder = new CustomDialogViewHolder();
                convertView = holder.getView(getContext(), parent);
                convertView.setTag(holder);
            } else {
                holder = (CustomDialogViewHolder) convertView.getTag();
            }
            holder.refresh(items.get(position));
            return convertView;
        }
    };

    public CustomAlertDialog(Context context) {
        super(context, R.style.dialog);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            listeners.get(position).onClick();
        });
        setContentView(listView);
    }

    public void addItem(String itemText, onSeparateItemClickListener listener) {
        items.add(new Pair<>(itemText, R.color.black));
        listeners.add(listener);
        adapter.notifyDataSetChanged();
    }
}
