package com.quanonor.bsuw.V3util.SoulPlanets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 星球视图的数据适配器：每个位置给出一个子视图及其热度
 */
public abstract class PlanetAdapter {

    public abstract int getCount();

    public abstract View getView(Context context, int index, ViewGroup parent);

    public abstract Object getItem(int index);

    public abstract int getPopularity(int index);

    public abstract void onThemeColorChanged(View view, int themeColor);
}
