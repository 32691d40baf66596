// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NimUserInfo implements Serializable {
    private final String account;
    private String name;
    private String avatar;
    private String birthday;
    private GenderEnum gender = GenderEnum.UNKNOWN;
    private String extension;

    public NimUserInfo(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public GenderEnum getGenderEnum() {
        return gender;
    }

    public String getExtension() {
        return extension;
    }

    /** The JSON extension as a map, or null when there is none. */
    public Map<String, Object> getExtensionMap() {
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(extension);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Stand-in plumbing for UserService: sets the given fields (EXTEND takes a JSON string or a map). */
    public void update(Map<UserInfoFieldEnum, Object> fields) {
        for (Map.Entry<UserInfoFieldEnum, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            switch (e.getKey()) {
                case Name: name = v == null ? null : v.toString(); break;
                case AVATAR: avatar = v == null ? null : v.toString(); break;
                case BIRTHDAY: birthday = v == null ? null : v.toString(); break;
                case GENDER: gender = v instanceof GenderEnum ? (GenderEnum) v
                        : GenderEnum.typeOfValue(v == null ? 0 : Integer.parseInt(v.toString())); break;
                case EXTEND: extension = v instanceof Map ? new JSONObject((Map<?, ?>) v).toString()
                        : v == null ? null : v.toString(); break;
            }
        }
    }
}
