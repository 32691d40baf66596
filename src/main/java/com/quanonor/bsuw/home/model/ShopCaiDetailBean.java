package com.quanonor.bsuw.home.model;

/**
 * 菜品详情
 */
public class ShopCaiDetailBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String id;
        private String title;
        private String description;
        private String img;
        private int good_count;
        private boolean is_vote;
        private Merchant merchant;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImg() {
            return img;
        }

        public int getGood_count() {
            return good_count;
        }

        public void setGood_count(int good_count) {
            this.good_count = good_count;
        }

        public boolean isIs_vote() {
            return is_vote;
        }

        public void setIs_vote(boolean is_vote) {
            this.is_vote = is_vote;
        }

        public Merchant getMerchant() {
            return merchant;
        }

        public static class Merchant {

            private String merchant_id;
            private String shop_name;
            private Shop_logo shop_logo;

            public String getMerchant_id() {
                return merchant_id;
            }

            public String getShop_name() {
                return shop_name;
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
    }
}
