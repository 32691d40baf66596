package com.quanonor.bsuw.util;

import android.content.Context;
import android.content.SharedPreferences;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 对象缓存：内存中一份，可序列化的对象同时存入 SharedPreferences（重启后仍可读取登录信息）
 */
public class CacheUtils {

    private static final CacheUtils instance = new CacheUtils();
    private final Map<String, Object> memory = new HashMap<>();
    private SharedPreferences sp;

    public static CacheUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
        memory.clear();
    }

    public void saveCache(String key, Object value) {
        memory.put(key, value);
        if (sp != null && value != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                new ObjectOutputStream(bytes).writeObject(value);
                sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Object loadCache(String key) {
        if (memory.containsKey(key) || sp == null) {
            return memory.get(key);
        }
        String stored = sp.getString(key, null);
        Object value = null;
        if (stored != null) {
            try {
                value = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP))).readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        memory.put(key, value);
        return value;
    }

    public void removeCache(String key) {
        memory.remove(key);
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }
}
