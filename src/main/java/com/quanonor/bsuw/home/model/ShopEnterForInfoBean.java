package com.quanonor.bsuw.home.model;

import java.util.List;

/**
 * 商家入驻申请详情
 */
public class ShopEnterForInfoBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String merchant_id;
        private int status;
        private String shop_name;
        private Img shop_logo;
        private String shop_logo_url;
        private String address;
        private String house_number;
        private String house_name;
        private Img house_img;
        private String house_img_url;
        private Img business_license;
        private Img business_permit;
        private List<NewUpLoadImgBean.Data> interior_imgs;
        private List<String> interior_imgs_url;
        private String referrer;
        private String name;
        private String mobile;

        public String getMerchant_id() {
            return merchant_id;
        }

        public int getStatus() {
            return status;
        }

        public String getShop_name() {
            return shop_name;
        }

        public Img getShop_logo() {
            return shop_logo;
        }

        public String getShop_logo_url() {
            return shop_logo_url;
        }

        public String getAddress() {
            return address;
        }

        public String getHouse_number() {
            return house_number;
        }

        public String getHouse_name() {
            return house_name;
        }

        public Img getHouse_img() {
            return house_img;
        }

        public String getHouse_img_url() {
            return house_img_url;
        }

        public Img getBusiness_license() {
            return business_license;
        }

        public Img getBusiness_permit() {
            return business_permit;
        }

        public List<NewUpLoadImgBean.Data> getInterior_imgs() {
            return interior_imgs;
        }

        public List<String> getInterior_imgs_url() {
            return interior_imgs_url;
        }

        public String getReferrer() {
            return referrer;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public static class Img {

            private String url;
            private String width;
            private String height;

            public String getUrl() {
                return url;
            }

            public String getWidth() {
                return width;
            }

            public String getHeight() {
                return height;
            }
        }
    }
}
