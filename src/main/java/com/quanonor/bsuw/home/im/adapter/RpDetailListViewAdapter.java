package com.quanonor.bsuw.home.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.bean.RedPacketDetailBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;

import java.util.List;

/**
 * 红包领取记录：头像、名字、金额
 */
public class RpDetailListViewAdapter extends BaseAdapter {

    private final List<RedPacketDetailBean.ReceiveBean> list;

    public RpDetailListViewAdapter(List<RedPacketDetailBean.ReceiveBean> list) {
        this.list = list;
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_detail_list_item, parent, false);
        }
        RedPacketDetailBean.ReceiveBean item = list.get(position);
        CircleImageView head = convertView.findViewById(R.id.civ_rp_head);
        ImageUtils.LoadImageHead(head, item.getAverUrl());
        ((TextView) convertView.findViewById(R.id.tv_rp_name)).setText(
                item.getUserName() == null ? item.getUser_id() : item.getUserName());
        ((TextView) convertView.findViewById(R.id.tv_rp_money)).setText(item.getMoney() + "元");
        return convertView;
    }
}
