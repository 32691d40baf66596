/*
 * Supplies the views of a planet-style sphere of nearby people to the PlanetAdapter base. The
 * count is fixed at 30, so the sphere always holds 30 items. Items up to the list size show a
 * user's name and avatar, and the rest keep the layout's plain circle.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.NearbyPerBean;
import com.quanonor.bsuw.V3util.SoulPlanets.PlanetAdapter;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;

import java.util.List;

public class FriendPlanetAdapter extends PlanetAdapter {

    private List<NearbyPerBean.DataBean> list;

    public FriendPlanetAdapter(List<NearbyPerBean.DataBean> list) {
        this.list = list;
    }

    @Override
    public View getView(Context context, int index, ViewGroup parent) {
        // A fresh view is inflated on every call, and nothing is reused.
        View view = View.inflate(context, R.layout.friend_planet_item, null);
        ImageView ivMainCircle =  view.findViewById(R.id.iv_main_circle);
        LinearLayout ll = view.findViewById(R.id.ll_user);
        TextView tvName = view.findViewById(R.id.tv_friend_name);
        CircleImageView civ = view.findViewById(R.id.civ_friend_head);
        // Example: with 12 users, indexes 0 to 11 show users and indexes 12 to 29 stay as plain
        // circles.
        if (list.size() > index) {
            ivMainCircle.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            tvName.setText(list.get(index).getUsername());
            ImageUtils.LoadImageHead(civ, list.get(index).getAvatar());
        }
        return view;

    }

    @Override
    public int getCount() {
        return 30;
    }

    @Override
    public Object getItem(int index) {
        // No item objects are exposed, and every item reports the same popularity of 0.
        return null;
    }

    @Override
    public int getPopularity(int index) {
        return 0;
    }

    @Override
    public void onThemeColorChanged(View view, int themeColor) {

    }
}
