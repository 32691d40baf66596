package com.quanonor.bsuw.V3util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表工具
 */
public class ListUtils {

    private static final Gson GSON = new Gson();

    /** 深拷贝：逐个元素复制出新对象，修改拷贝不影响原列表 */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) {
        List<T> copy = new ArrayList<>();
        for (T item : src) {
            copy.add(item == null ? null : (T) GSON.fromJson(GSON.toJson(item), item.getClass()));
        }
        return copy;
    }
}
