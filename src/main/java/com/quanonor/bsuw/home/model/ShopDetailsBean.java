package com.quanonor.bsuw.home.model;

import java.util.List;

/**
 * 商家详情（旧）：商家动态
 */
public class ShopDetailsBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private News news;

        public News getNews() {
            return news;
        }

        public static class News {

            private List<newsData> data;

            public List<newsData> getData() {
                return data;
            }

            public static class newsData {

                private String text;
                private String created_at;
                private List<ImgBean> imgs;

                public String getText() {
                    return text;
                }

                public String getCreated_at() {
                    return created_at;
                }

                public List<ImgBean> getImgs() {
                    return imgs;
                }
            }
        }
    }
}
