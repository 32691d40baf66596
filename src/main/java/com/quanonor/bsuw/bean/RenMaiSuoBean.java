/*
 * Holds thirteen public string-array fields and has no behaviour; code that uses it sets and reads
 * the arrays directly.
 */
package com.quanonor.bsuw.bean;

/**
 * name
 * region
 * Daily
 * monthlySalary
 * HourlyWages
 * transactions
 * transactionsListr
 * attention
 * attentiona
 * gender
 * occupation
 */

public class RenMaiSuoBean {
    public String[] name;
    public String[] region;
    public String[] Daily;
    public String[] monthlySalary;
    public String[] HourlyWages;
    public String[] transactions;
    public String[] transactionsListr;


    public String[] attention;
    public String[] attentiona;
    public String[] gender;
    public String[] occupation;
    public String[] token;
    public String[] url;
}
