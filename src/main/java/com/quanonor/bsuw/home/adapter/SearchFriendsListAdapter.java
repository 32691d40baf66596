/*
 * Binds SearchFriendsBean.DataBean results to rows built from the contact list's item layout,
 * showing an avatar, name, location, industry, gender, level and an age bracket. The add button is
 * shown only for results that are not friends and whose id differs from DemoCache.getAccount(). A
 * tap on it reports the row position to the AddListener set by the caller. Child views are cached
 * in a ViewHolder kept in each row's tag, and the age field is scratch space overwritten on each
 * getView call.
 */
package com.quanonor.bsuw.home.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.SearchFriendsBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class SearchFriendsListAdapter extends BaseAdapter {

    /**
     * Receives the list position of the row whose add button was tapped.
     */
    public interface AddListener {
        void onItemClickListener(int Position);
    }

    /**
     * May stay null, in which case taps on the add button do nothing.
     */
    private AddListener addListener;

    private List<SearchFriendsBean.DataBean> list;
    private int age;

    public SearchFriendsListAdapter(List<SearchFriendsBean.DataBean> list) {
        this.list = list;
    }

    public void setAddListener(AddListener addListener) {
        this.addListener = addListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_communication_list_item, viewGroup, false);
            holder.icon = (ImageView) view.findViewById(R.id.iv_item_icon);
            holder.layout = view.findViewById(R.id.layout);
            holder.name = (TextView) view.findViewById(R.id.tv_item_name);
            holder.add = (TextView) view.findViewById(R.id.tv_add);
            holder.area = (TextView) view.findViewById(R.id.tv_item_area);
            holder.sex = (TextView) view.findViewById(R.id.tv_item_sex);
            holder.age = (TextView) view.findViewById(R.id.tv_item_age);
            holder.evaluation = (TextView) view.findViewById(R.id.tv_item_evaluation);
            holder.industry = (TextView) view.findViewById(R.id.tv_item_industry);
            view.setTag(holder);
            // The white background is set only for a new row, and reused rows keep it.
            holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
            AutoUtils.autoSize(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // An empty avatar falls back to the default image, which also replaces a picture left from
        // an earlier binding.
        if (!TextUtils.isEmpty(list.get(i).getAvatar())) {
            ImageUtils.LoadImage(holder.icon, list.get(i).getAvatar());
        } else {
            holder.icon.setImageResource(R.mipmap.nim_avatar_default);
        }

        if (!list.get(i).isIs_friend() &&
                !DemoCache.getAccount().equals(list.get(i).getId())) {
            holder.add.setVisibility(View.VISIBLE);
        } else {
            holder.add.setVisibility(View.GONE);
        }

        holder.name.setText(list.get(i).getUsername());

        if (!TextUtils.isEmpty(list.get(i).getLocation())) {
            // Uses the same rule as the contact list: "A-B" shows "A", "A-B-C" shows "B", and a
            // single part shows the whole string.
            String[] s = list.get(i).getLocation().split("-");
            if (s.length > 1) {
                if (s.length == 2) {
                    holder.area.setText("" + s[0]);
                } else {
                    holder.area.setText("" + s[1]);
                }
            } else {
                holder.area.setText(list.get(i).getLocation());
            }
        } else {
            holder.area.setText("未设置");
        }

        if (list.get(i).getIndustry().equals("")) {
            holder.industry.setText("未设置");
        } else {
            holder.industry.setText(list.get(i).getIndustry());
        }

        holder.sex.setText("1".equals(list.get(i).getSex()) ? "女" : "男");

        // The level is shown as given, with no placeholder for an empty value.
        holder.evaluation.setText(list.get(i).getLevel());

        // An empty age maps to 0 and shows "未设置"; any other value must parse as an int, or
        // NumberFormatException is thrown. For example, "25" shows "20-29", and "-3" reaches the
        // last branch and shows "-3".
        if (list.get(i).getAge().equals("")) {
            this.age = 0;
        } else {
            this.age = Integer.parseInt(list.get(i).getAge());
        }
        if (this.age == 0) {
            holder.age.setText("未设置");
        } else if (this.age < 20 && this.age > 0) {
            holder.age.setText("20以下");
        } else if (this.age <= 29 && this.age >= 20) {
            holder.age.setText("20-29");
        } else if (this.age <= 39 && this.age >= 30) {
            holder.age.setText("30-39");
        } else if (this.age <= 55 && this.age >= 40) {
            holder.age.setText("40-55");
        } else if (this.age > 55) {
            holder.age.setText("55以上");
        } else {
            holder.age.setText(list.get(i).getAge());
        }

        // The listener is replaced on every bind, so a reused row reports its current position i
        // and not the one it was first built for.
        holder.add.setOnClickListener(view1 -> {
            if (addListener != null) {
                addListener.onItemClickListener(i);
            }
        });
        return view;
    }

    /**
     * Keeps a row's child views, including the root layout whose background is set on inflate.
     */
    static class ViewHolder {
        private ImageView icon;
        private View layout;
        private TextView name;
        private TextView area;
        private TextView sex;
        private TextView age;
        private TextView evaluation;
        private TextView industry;
        private TextView add;
    }

}
