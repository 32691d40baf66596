package com.quanonor.bsuw.home.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 商户接口的图片上传结果
 */
public class NewUpLoadImgBean {

    private String message;
    private Data data;

    /**
     * 解析上传结果；不是 JSON 时返回 null
     */
    public static NewUpLoadImgBean parse(String json) {
        try {
            // Malformed JSON throws JsonSyntaxException, a JsonParseException, so the caller gets
            // null. A null or empty string also yields null.
            return new Gson().fromJson(json, NewUpLoadImgBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private String path;
        private Ex ex;
        /**
         * extra reads 0 when the response leaves it out.
         */
        private int extra;

        public String getPath() {
            return path;
        }

        public Ex getEx() {
            return ex;
        }

        public int getExtra() {
            return extra;
        }

        public static class Ex {

            /**
             * Width and height arrive as strings and must be parsed before use as sizes.
             */
            private String width;
            private String height;

            public String getWidth() {
                return width;
            }

            public String getHeight() {
                return height;
            }
        }
    }
}
