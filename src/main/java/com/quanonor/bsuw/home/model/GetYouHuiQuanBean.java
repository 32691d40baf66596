package com.quanonor.bsuw.home.model;

/**
 * 领取（兑换）优惠券的结果
 */
public class GetYouHuiQuanBean {

    private String message;
    private Data data;

    public String getMessage() {
        return message;
    }

    /**
     * getData is null when the response carries no data object.
     */
    public Data getData() {
        return data;
    }

    public static class Data {

        private String coupon_id;

        public String getCoupon_id() {
            return coupon_id;
        }
    }
}
