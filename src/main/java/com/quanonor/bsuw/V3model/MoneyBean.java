/*
 * Wraps a single DataBean that holds an amount string and two boolean flags, ali_id and wx_id, all
 * reached through plain getters and setters.
 */
package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class MoneyBean implements Serializable{

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Also implements Serializable, because Java serialization of MoneyBean writes the nested
     * DataBean too; both booleans default to false when unset.
     */
    public static class DataBean implements Serializable{

        private String amount;
        private boolean ali_id;
        private boolean wx_id;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public boolean isAli_id() {
            return ali_id;
        }

        public void setAli_id(boolean ali_id) {
            this.ali_id = ali_id;
        }

        public boolean isWx_id() {
            return wx_id;
        }

        public void setWx_id(boolean wx_id) {
            this.wx_id = wx_id;
        }
    }
}
