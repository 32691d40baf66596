package com.quanonor.bsuw.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quanonor.bsuw.V3model.choiceBean.AllIndustryBean;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 行业、省、城市的 ID→名称表，放入缓存 "industry"、"province"、"city"（资料页、好友列表、商务地点等按 ID 显示名称）
 */
public class NameCaches {

    public static void load(Context context) {
        Gson gson = new Gson();
        Map<Integer, String> industry = new HashMap<>();
        AllIndustryBean industries = gson.fromJson(read(context, "industries.json"), AllIndustryBean.class);
        if (industries != null) {
            for (AllIndustryBean.IndustryBean one : industries.getIndustry()) {
                for (AllIndustryBean.IndustryBean.NodeBeanX two : one.getNode()) {
                    for (AllIndustryBean.IndustryBean.NodeBeanX.NodeBean three : two.getNode()) {
                        industry.put(three.getId(), three.getName());
                    }
                }
            }
        }
        Map<Integer, String> city = new HashMap<>(), province = new HashMap<>();
        String area = read(context, "AllCity.txt");
        if (area != null) {
            for (JsonElement p : JsonParser.parseString(area).getAsJsonObject().getAsJsonArray("province")) {
                province.put(p.getAsJsonObject().get("id").getAsInt(), p.getAsJsonObject().get("name").getAsString());
                for (JsonElement c : p.getAsJsonObject().getAsJsonArray("city")) {
                    city.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        CacheUtils.getInstance().saveCache("industry", industry);
        CacheUtils.getInstance().saveCache("city", city);
        CacheUtils.getInstance().saveCache("province", province);
    }

    private static String read(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            byte[] buffer = new byte[in.available()];
            int n = in.read(buffer);
            return new String(buffer, 0, Math.max(n, 0), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
