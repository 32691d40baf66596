package com.quanonor.bsuw.home.model;

import java.util.List;

/**
 * 优惠券列表；meta：积分（amount）、会员卡（vip）、买单（pay）
 */
public class ShopQuanBean {

    private List<Data> data;
    private Meta meta;

    public List<Data> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    public static class Data {

        private String id;
        private String name;
        private String end_time;
        private String max;
        private String amount;
        private Soule soule;
        private Merchant merchant;
        private User_coupon user_coupon;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getMax() {
            return max;
        }

        public String getAmount() {
            return amount;
        }

        public Soule getSoule() {
            return soule;
        }

        public Merchant getMerchant() {
            return merchant;
        }

        public User_coupon getUser_coupon() {
            return user_coupon;
        }

        public static class Soule {

            private String type;
            private int value;

            public String getType() {
                return type;
            }

            public int getValue() {
                return value;
            }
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

        public static class User_coupon {

            private String id;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }

    public static class Meta {

        private String count;
        private String next;
        private String amount;
        private Vip vip;
        private Pay pay;

        public String getCount() {
            return count;
        }

        public String getNext() {
            return next;
        }

        public String getAmount() {
            return amount;
        }

        public Vip getVip() {
            return vip;
        }

        public Pay getPay() {
            return pay;
        }

        public static class Vip {

            private String bg;
            private boolean own;

            public String getBg() {
                return bg;
            }

            public boolean isOwn() {
                return own;
            }
        }

        public static class Pay {

            private String id;
            private Soule soule;

            public String getId() {
                return id;
            }

            public Soule getSoule() {
                return soule;
            }

            public static class Soule {

                private String type;
                private int value;

                public String getType() {
                    return type;
                }

                public int getValue() {
                    return value;
                }
            }
        }
    }
}
