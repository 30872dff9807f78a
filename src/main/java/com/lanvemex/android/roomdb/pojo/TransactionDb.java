/*
 * Holds one transaction as a Room entity in the "transaction" table and as a Gson-mapped object,
 * so the same instance can be stored in the database, read from or written to JSON, and passed
 * between components through Java serialization. Getters and setters expose each column, and
 * search matches a query text against several stored fields.
 */
package com.lanvemex.android.roomdb.pojo;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Entity(tableName = "transaction")
public class TransactionDb implements Serializable{
    private static final long serialVersionUID = -4632531867627972088L;
    /**
     * Room assigns this value on insert when it is 0, so new rows should leave it unset.
     */
    @PrimaryKey (autoGenerate = true)
    private int uid;

    @ColumnInfo(name = "trans_date")
    @Expose
    @SerializedName("trans_date")
    private Long transDate;
    /**
     * The JSON key is "From" with a capital F while the column is "from"; several columns below
     * also use names that differ from their JSON keys, such as transSms and trans_sms.
     */
    @ColumnInfo(name = "from")
    @Expose
    @SerializedName("From")
    private String from;
    @ColumnInfo(name = "to")
    @Expose
    @SerializedName("to")
    private String to;
    @ColumnInfo(name = "transSms")
    @Expose
    @SerializedName("trans_sms")
    private String transSms;
    @ColumnInfo(name = "amount")
    @Expose
    @SerializedName("amount")
    private Double amount;
    @ColumnInfo(name = "price")
    @Expose
    @SerializedName("price")
    private Double price;
    @ColumnInfo(name = "route")
    @Expose
    @SerializedName("route")
    private String route;
    @ColumnInfo(name = "transType")
    @Expose
    @SerializedName("trans_type")
    private String transType;

    @ColumnInfo(name = "stringDate")
    @Expose
    @SerializedName("stringDate")
    private String stringDate;

    public String getStringDate() {
        return stringDate;
    }

    public void setStringDate(String stringDate) {
        this.stringDate = stringDate;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public Long getTransDate() {
        return transDate;
    }

    public void setTransDate(Long transDate) {
        this.transDate = transDate;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTransSms() {
        return transSms;
    }

    public void setTransSms(String transSms) {
        this.transSms = transSms;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    /**
     * Returns true when the query text is a substring of to, from, the lowercased route, or the
     * decimal text of amount or price; for example an amount of 12.0 prints as "12.0", so the
     * query "12" matches it. Matching on to and from is case-sensitive.
     */
    public boolean search(CharSequence query) {
         if (this.to.contains(query.toString()) || this.from.contains(query.toString()) ||
                this.route.toLowerCase().contains(query.toString()) || Double.toString(this.amount).contains(query.toString()) ||
                Double.toString(this.price).contains(query.toString())) {
             return true;
         }
        return false;
    }
}
