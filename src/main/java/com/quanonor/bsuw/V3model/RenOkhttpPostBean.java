package com.quanonor.bsuw.V3model;

import java.io.Serializable;
import java.util.List;

public class RenOkhttpPostBean implements Serializable {

    private List<DataRen5Bean> ren5Beandata;

    public void setRen5Beandata(List<DataRen5Bean> ren5Beandata) {
        this.ren5Beandata = ren5Beandata;
    }

    public static class DataRen5Bean implements Serializable {

        private int i;
        private int id;
        private String token;
        private String name;
        private String gender;
        private String url;
        private String region;
        private String occupation;
        private String attention;
        private String attentiona;
        private String hourlyWages;
        private String daily;
        private String monthlySalary;
        private String transactions;
        private String transactionsListr;

        public void setI(int i) {
            this.i = i;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getOccupation() {
            return occupation;
        }

        public void setOccupation(String occupation) {
            this.occupation = occupation;
        }

        public String getAttention() {
            return attention;
        }

        public void setAttention(String attention) {
            this.attention = attention;
        }

        public String getAttentiona() {
            return attentiona;
        }

        public void setAttentiona(String attentiona) {
            this.attentiona = attentiona;
        }

        public String getHourlyWages() {
            return hourlyWages;
        }

        public void setHourlyWages(String hourlyWages) {
            this.hourlyWages = hourlyWages;
        }

        public String getDaily() {
            return daily;
        }

        public void setDaily(String daily) {
            this.daily = daily;
        }

        public String getMonthlySalary() {
            return monthlySalary;
        }

        public void setMonthlySalary(String monthlySalary) {
            this.monthlySalary = monthlySalary;
        }

        public String getTransactions() {
            return transactions;
        }

        public void setTransactions(String transactions) {
            this.transactions = transactions;
        }

        public String getTransactionsListr() {
            return transactionsListr;
        }

        public void setTransactionsListr(String transactionsListr) {
            this.transactionsListr = transactionsListr;
        }
    }
}
