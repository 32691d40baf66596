package com.quanonor.bsuw.V3model.basebean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int user_id;
        private String username;
        private String avatar;
        private String sex;
        private int age;
        private int level;
        private int industry;
        private int location;
        private String need_industry;
        private String desc;
        private SettingBean setting;

        public int getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSex() {
            return sex;
        }

        public int getAge() {
            return age;
        }

        public int getLevel() {
            return level;
        }

        public int getIndustry() {
            return industry;
        }

        public int getLocation() {
            return location;
        }

        public String getNeed_industry() {
            return need_industry;
        }

        public String getDesc() {
            return desc;
        }

        public SettingBean getSetting() {
            return setting;
        }

        public static class SettingBean implements Serializable {

            private DataBeanX data;

            public DataBeanX getData() {
                return data;
            }

            public static class DataBeanX implements Serializable {

                private String moment_view;

                public String getMoment_view() {
                    return moment_view;
                }
            }
        }
    }
}
