package com.quanonor.bsuw.home.im.util;

import android.text.TextUtils;

import com.quanonor.bsuw.home.im.bean.Announcement;
import com.quanonor.bsuw.util.im.DemoCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 群公告：群资料里的公告是 JSON 数组，新公告追加在末尾
 */
public class AnnouncementHelper {

    private static final String JSON_KEY_ID = "id";
    private static final String JSON_KEY_CREATOR = "creator";
    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_TIME = "time";
    private static final String JSON_KEY_CONTENT = "content";

    /** 在已有公告（可为空）后追加一条，返回新的公告 JSON */
    public static String makeAnnounceJson(String announce, String title, String content) {
        JSONArray array = parse(announce);
        try {
            JSONObject json = new JSONObject();
            json.put(JSON_KEY_ID, UUID.randomUUID().toString());
            json.put(JSON_KEY_CREATOR, DemoCache.getAccount());
            json.put(JSON_KEY_TITLE, title);
            json.put(JSON_KEY_TIME, System.currentTimeMillis() / 1000);
            json.put(JSON_KEY_CONTENT, content);
            array.put(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /** 最新一条公告，没有时返回 null */
    public static Announcement getLastAnnouncement(String teamId, String announce) {
        JSONArray array = parse(announce);
        if (array.length() == 0) {
            return null;
        }
        JSONObject json = array.optJSONObject(array.length() - 1);
        if (json == null) {
            return null;
        }
        return new Announcement(json.optString(JSON_KEY_ID), teamId, json.optString(JSON_KEY_CREATOR),
                json.optString(JSON_KEY_TITLE), json.optLong(JSON_KEY_TIME), json.optString(JSON_KEY_CONTENT));
    }

    private static JSONArray parse(String announce) {
        if (TextUtils.isEmpty(announce)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(announce);
        } catch (JSONException e) {
            // 旧格式：纯文本公告
            JSONArray array = new JSONArray();
            try {
                array.put(new JSONObject().put(JSON_KEY_CONTENT, announce));
            } catch (JSONException ignored) {
            }
            return array;
        }
    }
}
