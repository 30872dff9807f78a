/*
 * Gson fills these fields by reflection from the JSON keys named in the annotations; only
 * transType can be changed afterwards through a setter. Every value is kept as a String, unlike
 * the Room row, which stores amount and price as numbers.
 */
package com.lanvemex.android.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the transactionalPurchase reply, read with Gson; the keys are those of TransactionDb.
 */
public class Transection {
    @SerializedName("trans_date")
    private String transDate;
    /**
     * Gson matches keys case-sensitively, so this field is filled only from a key spelled exactly
     * "From"; a lowercase "from" key would leave it null.
     */
    @SerializedName("From")
    private String from;
    @SerializedName("to")
    private String to;
    @SerializedName("trans_sms")
    private String transSms;
    @SerializedName("amount")
    private String amount;
    @SerializedName("price")
    private String price;
    @SerializedName("route")
    private String route;
    @SerializedName("trans_type")
    private String transType;

    public String getTransDate() {
        return transDate;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getTransSms() {
        return transSms;
    }

    public String getAmount() {
        return amount;
    }

    public String getPrice() {
        return price;
    }

    public String getRoute() {
        return route;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }
}
