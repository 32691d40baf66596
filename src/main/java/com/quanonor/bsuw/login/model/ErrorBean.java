package com.quanonor.bsuw.login.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 接口错误体：{"message": "...", "errors": {"字段": ["原因", ...]}}
 */
public class ErrorBean implements Serializable {

    private String message;
    private Map<String, List<String>> errors;

    public String getMessage() {
        return message;
    }

    /** 第一个字段错误，没有则为 null */
    public String getFirstError() {
        if (errors != null) {
            for (List<String> list : errors.values()) {
                if (list != null && !list.isEmpty()) {
                    return list.get(0);
                }
            }
        }
        return null;
    }

    public static ErrorBean parse(Response response) {
        ErrorBean bean = null;
        try {
            if (response != null && response.errorBody() != null) {
                bean = new Gson().fromJson(response.errorBody().string(), ErrorBean.class);
            }
        } catch (Exception e) {
            bean = null;
        }
        return bean != null ? bean : new ErrorBean();
    }

    public static void ShowError(Response response, Context context) {
        ErrorBean bean = parse(response);
        String text = !TextUtils.isEmpty(bean.message) ? bean.message : bean.getFirstError();
        show(context, text, response);
    }

    public static void ShowShopEnterToast(Response response, Context context) {
        ErrorBean bean = parse(response);
        String text = bean.getFirstError();
        show(context, !TextUtils.isEmpty(text) ? text : bean.message, response);
    }

    private static void show(Context context, String text, Response response) {
        if (TextUtils.isEmpty(text)) {
            text = "请求失败" + (response != null ? "(" + response.code() + ")" : "");
        }
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
