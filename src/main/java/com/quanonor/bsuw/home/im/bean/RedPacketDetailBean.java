package com.quanonor.bsuw.home.im.bean;

import java.util.List;

/**
 * 红包详情：红包本身与领取记录
 */
public class RedPacketDetailBean {

    private RedBean red;
    private List<ReceiveBean> receive;

    public RedBean getRed() {
        return red;
    }

    public List<ReceiveBean> getReceive() {
        return receive;
    }

    public static class RedBean {
        private String red_id;
        private String amount;
        private String note;
        private String number;
        private String type;

        public String getRed_id() {
            return red_id;
        }

        public String getAmount() {
            return amount;
        }

        public String getNote() {
            return note;
        }

        public String getNumber() {
            return number;
        }

        public String getType() {
            return type;
        }
    }

    public static class ReceiveBean {
        private String user_id;
        private String money;
        private String averUrl;
        private String userName;

        public String getUser_id() {
            return user_id;
        }

        public String getMoney() {
            return money;
        }

        public String getAverUrl() {
            return averUrl;
        }

        public void setAverUrl(String averUrl) {
            this.averUrl = averUrl;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
