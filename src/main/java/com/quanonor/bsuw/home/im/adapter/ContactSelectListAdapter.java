package com.quanonor.bsuw.home.im.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.bean.ContactSelectBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;

import java.util.List;

/**
 * 选择好友列表：按首字母分组，点击切换选中
 */
public class ContactSelectListAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(boolean isSelect, int pos, String account);
    }

    private final List<ContactSelectBean> list;
    private OnItemClickListener listener;

    public ContactSelectListAdapter(List<ContactSelectBean> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** 首字母为 section 的第一项位置，没有时返回 -1 */
    public int getPositionForSection(char section) {
        for (int i = 0; i < list.size(); i++) {
            String letters = list.get(i).getSortLetters();
            if (letters != null && !letters.isEmpty() && Character.toUpperCase(letters.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_select_list_item, parent, false);
        }
        ContactSelectBean bean = list.get(position);
        TextView catalog = convertView.findViewById(R.id.tv_catalog);
        String letters = bean.getSortLetters();
        boolean first = position == 0 || !TextUtils.equals(letters, list.get(position - 1).getSortLetters());
        catalog.setVisibility(first ? View.VISIBLE : View.GONE);
        catalog.setText(letters);
        CircleImageView head = convertView.findViewById(R.id.civ_contact_head);
        ImageUtils.LoadImageHead(head, bean.getUserInfo() == null ? null : bean.getUserInfo().getAvatar());
        String name = bean.getUserInfo() == null ? bean.getAccount() : bean.getUserInfo().getName();
        ((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(TextUtils.isEmpty(name) ? bean.getAccount() : name);
        CheckBox check = convertView.findViewById(R.id.cb_contact_select);
        check.setChecked(bean.isSelect());
        View.OnClickListener click = v -> {
            if (listener != null) {
                listener.onItemClick(bean.isSelect(), position, bean.getAccount());
            }
        };
        check.setOnClickListener(click);
        convertView.setOnClickListener(click);
        return convertView;
    }
}
