package com.quanonor.bsuw.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.MoreImgDetailBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

/**
 * 旧版帖子/信件详情页的评论列表
 */
public class CommentListAdapter extends BaseAdapter {

    private List<MoreImgDetailBean.Data.Comment> list;

    public CommentListAdapter(List<MoreImgDetailBean.Data.Comment> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_item, parent, false);
            holder = new ViewHolder();
            holder.ivHead = convertView.findViewById(R.id.iv_comment_head);
            holder.tvName = convertView.findViewById(R.id.tv_comment_name);
            holder.tvContent = convertView.findViewById(R.id.tv_comment_content);
            holder.tvTime = convertView.findViewById(R.id.tv_comment_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MoreImgDetailBean.Data.Comment comment = list.get(i);
        if (comment.getUser_info() != null) {
            holder.tvName.setText(comment.getUser_info().getUsername());
            ImageUtils.LoadImageHead(holder.ivHead, comment.getUser_info().getAvatar());
        }
        holder.tvContent.setText(comment.getText());
        holder.tvTime.setText(comment.getCreated_at());
        return convertView;
    }

    static class ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvContent;
        TextView tvTime;
    }
}
