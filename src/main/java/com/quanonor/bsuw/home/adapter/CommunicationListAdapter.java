/*
 * Fills each row of a list of NimUserInfo users with an avatar, a display name, a gender and four
 * profile fields read from the user's extension map. getView inflates a row once, keeps its child
 * views in a ViewHolder stored as the view's tag, and rebinds that holder for whatever position
 * the row is reused for. The name prefers the alias that FriendDataCache holds for the account,
 * and a missing profile value shows "未设置". The age field is scratch space that getView overwrites
 * before reading it on each call.
 */
package com.quanonor.bsuw.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

public class CommunicationListAdapter extends BaseAdapter {

    private List<NimUserInfo> list;
    /**
     * Holds the age parsed for the row being bound; it carries no meaning between getView calls.
     */
    private int age;

    public CommunicationListAdapter(List<NimUserInfo> list) {
        this.list = list;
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
        ViewHolder holder;
        if (null == view) {
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_communication_list_item, viewGroup, false);
            holder.icon = (ImageView) view.findViewById(R.id.iv_item_icon);
            holder.name = (TextView) view.findViewById(R.id.tv_item_name);
            holder.area = (TextView) view.findViewById(R.id.tv_item_area);
            holder.sex = (TextView) view.findViewById(R.id.tv_item_sex);
            holder.age = (TextView) view.findViewById(R.id.tv_item_age);
            holder.evaluation = (TextView) view.findViewById(R.id.tv_item_evaluation);
            holder.industry = (TextView) view.findViewById(R.id.tv_item_industry);
            holder.add = (TextView) view.findViewById(R.id.tv_add);
            view.setTag(holder);
            // Runs only for a newly inflated row, and reused rows keep the sizing applied here.
            AutoUtils.autoSize(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ImageUtils.LoadImageHead(holder.icon, list.get(i).getAvatar());

        // The shared row layout has an add button, and this list always hides it.
        holder.add.setVisibility(View.GONE);

        Friend f = FriendDataCache.getInstance().getFriendByAccount(list.get(i).getAccount());//执行查询
        // The alias wins only when a friend record exists and its alias is non-empty; otherwise
        // the profile name is shown.
        if (f != null && !TextUtils.isEmpty(f.getAlias())) {
            holder.name.setText(f.getAlias());
        } else {
            holder.name.setText(list.get(i).getName());
        }

        if (list.get(i).getExtensionMap() != null &&
                !list.get(i).getExtensionMap().isEmpty()) {

            Map map = list.get(i).getExtensionMap();

            holder.evaluation.setText(TextUtils.isEmpty(textOf(map.get("level"))) ?
                    "未设置" : textOf(map.get("level")));

            holder.industry.setText(TextUtils.isEmpty(textOf(map.get("industry"))) ?
                    "未设置" : textOf(map.get("industry")));

            // textOf maps a missing key to "", which becomes age 0 and shows "未设置"; any other
            // value must parse as an int, or Integer.parseInt throws NumberFormatException.
            if (textOf(map.get("age")).equals("")) {
                this.age = 0;
            } else {
                this.age = Integer.parseInt(map.get("age").toString());
            }
            // Buckets the age: 34 shows "30-39", 55 shows "40-55" and 56 shows "55以上". Only a
            // negative age reaches the last branch, which prints the raw value.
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
                holder.age.setText("" + map.get("age").toString());
            }

            String location = textOf(map.get("location"));
            if (!TextUtils.isEmpty(location)) {
                // String.split drops trailing empty pieces. "A-B" gives two parts and shows "A",
                // "A-B-C" gives three and shows the middle part "B", and "A" or "A-" gives one
                // part and shows the whole string.
                String[] s = location.split("-");
                if (s.length > 1) {
                    if (s.length == 2) {
                        holder.area.setText("" + s[0]);
                    } else {
                        holder.area.setText("" + s[1]);
                    }
                } else {
                    holder.area.setText(location);
                }
            } else {
                holder.area.setText("未设置");
            }
        } else {

            // With no extension map, all four fields get the placeholder, which also replaces text
            // left from an earlier binding of a reused row.
            holder.evaluation.setText("未设置");
            holder.industry.setText("未设置");
            holder.age.setText("未设置");
            holder.area.setText("未设置");
        }
        String sex = Integer.toString(list.get(i).getGenderEnum().getValue());
        // A gender value of 1 shows "女", and any other value shows "男".
        holder.sex.setText(TextUtils.isEmpty(sex) ? "未知" : ("1".equals(sex) ? "女" : "男"));
        return view;
    }

    /**
     * Treats null as the empty string, so the isEmpty checks above also cover keys missing from
     * the map.
     */
    private static String textOf(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * Keeps a row's child views so that a reused row skips the findViewById lookups.
     */
    static class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView area;
        private TextView sex;
        private TextView age;
        private TextView evaluation;
        private TextView industry;
        private TextView add;
    }
}
