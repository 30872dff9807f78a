/*
 * A mutable, serializable holder for one messaging campaign. Every field is a String and has a
 * getter and setter. No setter or constructor validates or converts input. The fields are
 * package-private, so other classes in this package can read and write them directly without going
 * through the accessors.
 */
package com.lanvemex.android.dtos;

import java.io.Serializable;

public class MessageDto implements Serializable {

    String campaign_name;
    String group_name_list ;
    String group_id_list ;
    /**
     * The whole list of numbers is kept in one String; this class does not split it or require a
     * separator format.
     */
    String number_list;
    String sender_id ;
    /**
     * This value has no column in the campaigns table, so it is lost if only the table columns are
     * stored.
     */
    String dlt_id ;
    String route ;
    /**
     * The field name ends in an underscore, and so do its getter and setter, unlike the request_id
     * column name.
     */
    String request_id_ ;
    String message_text ;
    String type_of_message ;
    String schedule_time ;
    String time ;

    /**
     * Takes all twelve fields as Strings in the order they are declared; because every parameter
     * has the same type, the compiler cannot catch two values passed in swapped positions, e.g.
     * route given where sender_id goes.
     */
    public MessageDto(String campaign_name, String group_name_list, String group_id_list, String number_list, String sender_id, String dlt_id, String route, String request_id_, String message_text, String type_of_message, String schedule_time, String time) {
        this.campaign_name = campaign_name;
        this.group_name_list = group_name_list;
        this.group_id_list = group_id_list;
        this.number_list = number_list;
        this.sender_id = sender_id;
        this.dlt_id = dlt_id;
        this.route = route;
        this.request_id_ = request_id_;
        this.message_text = message_text;
        this.type_of_message = type_of_message;
        this.schedule_time = schedule_time;
        this.time = time;
    }

    /**
     * Leaves every field null, so the setters must fill in whatever later code reads.
     */
    public MessageDto() {

    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }

    public String getGroup_name_list() {
        return group_name_list;
    }

    public void setGroup_name_list(String group_name_list) {
        this.group_name_list = group_name_list;
    }

    public String getGroup_id_list() {
        return group_id_list;
    }

    public void setGroup_id_list(String group_id_list) {
        this.group_id_list = group_id_list;
    }

    public String getNumber_list() {
        return number_list;
    }

    public void setNumber_list(String number_list) {
        this.number_list = number_list;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getDlt_id() {
        return dlt_id;
    }

    public void setDlt_id(String dlt_id) {
        this.dlt_id = dlt_id;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    /**
     * The accessor keeps the trailing underscore of the field, so code that maps names by
     * convention sees "request_id_", not "request_id".
     */
    public String getRequest_id_() {
        return request_id_;
    }

    public void setRequest_id_(String request_id_) {
        this.request_id_ = request_id_;
    }

    public String getMessage_text() {
        return message_text;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }

    public String getType_of_message() {
        return type_of_message;
    }

    public void setType_of_message(String type_of_message) {
        this.type_of_message = type_of_message;
    }

    public String getSchedule_time() {
        return schedule_time;
    }

    public void setSchedule_time(String schedule_time) {
        this.schedule_time = schedule_time;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
