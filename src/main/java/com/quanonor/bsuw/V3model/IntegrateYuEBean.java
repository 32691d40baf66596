/*
 * Models a nested response. data carries an int point value and a Tomoney block with a first-time
 * flag, an int leftover and a To_money_setiing. That setting holds two lists, first and later, of
 * ExInfoBean entries. Every nested class is a non-static inner class, so creating one by hand
 * needs an enclosing instance.
 */
package com.quanonor.bsuw.V3model;

import java.util.List;

public class IntegrateYuEBean {

    private Data data;

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public class Data {
        private int point;
        private Tomoney tomoney;

        public void setPoint(int point) {
            this.point = point;
        }

        public int getPoint() {
            return point;
        }

        public void setTomoney(Tomoney tomoney) {
            this.tomoney = tomoney;
        }

        public Tomoney getTomoney() {
            return tomoney;
        }

        /**
         * References To_money_setiing, which is declared on IntegrateYuEBean rather than inside
         * Tomoney; Java resolves the name through the enclosing class.
         */
        public class Tomoney {
            /**
             * The primitive fields read false and 0 when never set, so an absent value looks the
             * same as an explicit false or 0.
             */
            private boolean to_money_first;
            private int to_money_leftover;
            private To_money_setiing to_money_setiing;

            public boolean isTo_money_first() {
                return to_money_first;
            }

            public void setTo_money_first(boolean to_money_first) {
                this.to_money_first = to_money_first;
            }

            public int getTo_money_leftover() {
                return to_money_leftover;
            }

            public void setTo_money_leftover(int to_money_leftover) {
                this.to_money_leftover = to_money_leftover;
            }

            public To_money_setiing getTo_money_setiing() {
                return to_money_setiing;
            }

            public void setTo_money_setiing(To_money_setiing to_money_setiing) {
                this.to_money_setiing = to_money_setiing;
            }

        }
    }

    public class To_money_setiing {
        /**
         * Either list stays null if it was never set, so callers must check before iterating.
         */
        private List<ExInfoBean> first;
        private List<ExInfoBean> later;

        public List<ExInfoBean> getFirst() {
            return first;
        }

        public void setFirst(List<ExInfoBean> first) {
            this.first = first;
        }

        public List<ExInfoBean> getLater() {
            return later;
        }

        public void setLater(List<ExInfoBean> later) {
            this.later = later;
        }
    }

    /**
     * Each entry carries rmb and point as strings beside the numeric rmb_num and point_num.
     * rmb_num is a boxed Double and can be null, while point_num falls back to 0.
     */
    public class ExInfoBean {
        private String rmb;
        private String tag;
        private String point;
        private int point_num;
        private Double rmb_num;

        public void setRmb(String rmb) {
            this.rmb = rmb;
        }

        public String getRmb() {
            return rmb;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public void setPoint(String point) {
            this.point = point;
        }

        public String getPoint() {
            return point;
        }

        public void setRmb_num(Double rmb_num) {
            this.rmb_num = rmb_num;
        }

        public Double getRmb_num() {
            return rmb_num;
        }

        public void setPoint_num(int point_num) {
            this.point_num = point_num;
        }

        public int getPoint_num() {
            return point_num;
        }
    }
}
