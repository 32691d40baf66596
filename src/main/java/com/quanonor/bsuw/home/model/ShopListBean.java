package com.quanonor.bsuw.home.model;

import java.util.List;

/**
 * 商家列表
 */
public class ShopListBean {

    private List<Data> data;
    private Meta meta;

    public List<Data> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    public static class Data {

        private String merchant_id;
        private String name;
        private String token;
        private int distance;
        private Shop_logo shop_logo;

        public String getMerchant_id() {
            return merchant_id;
        }

        public String getName() {
            return name;
        }

        public String getToken() {
            return token;
        }

        public int getDistance() {
            return distance;
        }

        public Shop_logo getShop_logo() {
            return shop_logo;
        }

        public static class Shop_logo {

            private String url;

            public String getUrl() {
                return url;
            }
        }
    }

    public static class Meta {

        private String count;
        private String next;

        public String getCount() {
            return count;
        }

        public String getNext() {
            return next;
        }
    }
}
