package com.quanonor.bsuw.home.model;

import java.util.List;

/**
 * 商家详情（新）：基本信息、扩展信息、广告
 */
public class NewShopDetailsBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String merchant_id;
        private String name;
        private String address;
        private String tel;
        private String token;
        private boolean is_focus;
        private Location location;
        private Shop_logo shop_logo;
        private Ext ext;
        private Ads ads;

        public String getMerchant_id() {
            return merchant_id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getTel() {
            return tel;
        }

        public String getToken() {
            return token;
        }

        public boolean isIs_focus() {
            return is_focus;
        }

        public void setIs_focus(boolean is_focus) {
            this.is_focus = is_focus;
        }

        public Location getLocation() {
            return location;
        }

        public Shop_logo getShop_logo() {
            return shop_logo;
        }

        public Ext getExt() {
            return ext;
        }

        public Ads getAds() {
            return ads;
        }

        public static class Location {

            private String lat;
            private String lon;

            public String getLat() {
                return lat;
            }

            public String getLon() {
                return lon;
            }
        }

        public static class Shop_logo {

            private String url;

            public String getUrl() {
                return url;
            }
        }

        public static class Ext {

            private ExtData data;

            public ExtData getData() {
                return data;
            }

            public static class ExtData {

                private String business_hour;
                private String cuisines;
                private List<ImgBean> interior_imgs;
                private List<String> service;

                public String getBusiness_hour() {
                    return business_hour;
                }

                public String getCuisines() {
                    return cuisines;
                }

                public List<ImgBean> getInterior_imgs() {
                    return interior_imgs;
                }

                public List<String> getService() {
                    return service;
                }
            }
        }

        public static class Ads {

            private List<Data3> data;

            public List<Data3> getData() {
                return data;
            }

            public static class Data3 {

                private String id;
                private String text;
                private String created_at;
                private ImgBean img;

                public String getId() {
                    return id;
                }

                public String getText() {
                    return text;
                }

                public String getCreated_at() {
                    return created_at;
                }

                public ImgBean getImg() {
                    return img;
                }
            }
        }
    }
}
