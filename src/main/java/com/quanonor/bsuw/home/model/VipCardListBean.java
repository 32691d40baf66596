package com.quanonor.bsuw.home.model;

import java.util.List;

/**
 * 会员卡列表；VipCardInfo：领取前的会员卡信息；VipDetailBean：一张会员卡
 */
public class VipCardListBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String card_no;
        private String credit;
        private String balance;
        private String level;
        private String name;
        private String mobile;
        private Card card;

        public String getCard_no() {
            return card_no;
        }

        public String getCredit() {
            return credit;
        }

        public String getBalance() {
            return balance;
        }

        public String getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public Card getCard() {
            return card;
        }

        public static class Card {

            private String img;
            private Merchant merchant;

            public String getImg() {
                return img;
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

    public static class VipCardInfo {

        private Card data;

        public Card getData() {
            return data;
        }

        public static class Card {

            private String img;
            private Merchant merchant;

            public String getImg() {
                return img;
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

    public static class VipDetailBean {

        private String message;
        private Data data;

        public String getMessage() {
            return message;
        }

        public Data getData() {
            return data;
        }
    }
}
