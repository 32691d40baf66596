/*
 * Shows a score range and a list of benefits for one of three tiers, chosen by an integer kept in
 * the fragment's arguments. onCreateView reads the tier, inflates the layout, binds the two text
 * views and then fills them, so init must run after initView.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseFragment;

public class TokenExplainFragment extends BaseFragment {

    private TextView tvToken;
    private TextView tvTokenEx;
    private int type;

    public TokenExplainFragment() {
    }

    /**
     * Puts the tier in the argument bundle as well as the field, so onCreateView can read it again
     * after the framework recreates the fragment through the empty constructor.
     */
    public TokenExplainFragment(int type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the tier from the arguments, since the field is zero after recreation.
        type = getArguments().getInt("type");
        // inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_token_explain, container, false);
        initView(view);
        init();
        return view;
    }

    private void initView(View view) {
        tvToken = (TextView) view.findViewById(R.id.tv_token);
        tvTokenEx = (TextView) view.findViewById(R.id.tv_token_ex);
    }

    private void init() {
        // Any value other than 1, 2 or 3 leaves both views with the layout's own text; type 2, for
        // example, shows the 1000 to 2000 band.
        if (type == 1) {
            tvToken.setText("Token分值 < 1000");
            tvTokenEx.setText("1.获得Token一级标志加小于1000分专属颜色；\n\n2.可发布动态；\n\n3.可将编辑好的笔记一键发布至动态。");
        } else if (type == 2) {
            tvToken.setText("1000 < Token分值 < 2000");
            tvTokenEx.setText("1.获得Token二级标志加1000-2000分专属颜色；\n\n2.可发布快讯、商务，讯息传播范围更广；\n\n3.可将编辑好的笔记一键发布至快讯加动态。");
        } else if (type == 3) {
            tvToken.setText("2000 < Token分值");
            tvTokenEx.setText("1.获得Token三级标志加大于2000分专属颜色；\n\n2.可以代理广告；\n\n3.Token大于2300分可以直接申请添加陌生人为好友。");
        }
    }
}
