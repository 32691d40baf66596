package com.quanonor.bsuw.home.model;

/**
 * 取消关注、点赞菜品的结果；QuanQrCode：优惠券/买单二维码
 */
public class CancelFocusShopBean {

    private String message;

    public String getMessage() {
        return message;
    }

    public static class QuanQrCode {

        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {

            private String qr_code;
            private Merchant merchant;

            public String getQr_code() {
                return qr_code;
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
}
