package com.quanonor.bsuw.home.im.bean;

import java.io.Serializable;
import java.util.List;

public class FriendInfoBean implements Serializable {

    private List<String> moment_imgs;
    private InfoBean info;

    public List<String> getMoment_imgs() {
        return moment_imgs;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean implements Serializable {

        private String user_id;
        private String username;
        private String avatar;
        private String level;
        private String sex;
        private boolean is_focus;
        private MerchantBean merchant;

        public String getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getLevel() {
            return level;
        }

        public String getSex() {
            return sex;
        }

        public boolean isIs_focus() {
            return is_focus;
        }

        public void setIs_focus(boolean is_focus) {
            this.is_focus = is_focus;
        }

        public MerchantBean getMerchant() {
            return merchant;
        }

        public static class MerchantBean implements Serializable {

            private String merchant_id;
            private String name;
            private int status;
            private LogoBean logo;

            public String getMerchant_id() {
                return merchant_id;
            }

            public String getName() {
                return name;
            }

            public int getStatus() {
                return status;
            }

            public LogoBean getLogo() {
                return logo;
            }

            public static class LogoBean implements Serializable {

                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
