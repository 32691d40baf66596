/*
 * Pairs a list of UserInfoBean.DataBean entries with a meta block whose reason object maps five
 * numeric JSON keys to strings through Gson annotations.
 */
package com.quanonor.bsuw.V3model;

import com.google.gson.annotations.SerializedName;
import com.quanonor.bsuw.V3model.basebean.UserInfoBean;

import java.util.List;

public class RecommendFriendBean {

    private MetaBean meta;
    /**
     * Reuses the user model from UserInfoBean rather than a type of its own, so changes to that
     * class change what this list holds.
     */
    private List<UserInfoBean.DataBean> data;

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public List<UserInfoBean.DataBean> getData() {
        return data;
    }

    public void setData(List<UserInfoBean.DataBean> data) {
        this.data = data;
    }


    public static class MetaBean {

        private ReasonBean reason;

        public ReasonBean getReason() {
            return reason;
        }

        public void setReason(ReasonBean reason) {
            this.reason = reason;
        }

        public static class ReasonBean {

            /**
             * A key missing from the JSON leaves its field null, and Gson by default ignores keys
             * other than these five.
             */
            @SerializedName("1346")
            private String _$1346;
            @SerializedName("1344")
            private String _$1344;
            @SerializedName("1345")
            private String _$1345;
            @SerializedName("1363")
            private String _$1363;
            @SerializedName("1504")
            private String _$1504;

            public String get_$1346() {
                return _$1346;
            }

            public void set_$1346(String _$1346) {
                this._$1346 = _$1346;
            }

            public String get_$1344() {
                return _$1344;
            }

            public void set_$1344(String _$1344) {
                this._$1344 = _$1344;
            }

            public String get_$1345() {
                return _$1345;
            }

            public void set_$1345(String _$1345) {
                this._$1345 = _$1345;
            }

            public String get_$1363() {
                return _$1363;
            }

            public void set_$1363(String _$1363) {
                this._$1363 = _$1363;
            }

            public String get_$1504() {
                return _$1504;
            }

            public void set_$1504(String _$1504) {
                this._$1504 = _$1504;
            }
        }
    }

}
