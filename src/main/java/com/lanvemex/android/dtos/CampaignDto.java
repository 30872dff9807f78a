/*
 * A plain mutable holder: a no-argument constructor and a getter and setter for each of its nine
 * fields, with no checks or defaults, so every field starts null until set. Every value, including
 * count and the time, is kept as a String, so any arithmetic or sorting on them needs the caller
 * to parse it first.
 */
package com.lanvemex.android.dtos;

/**
 * A campaign as UserService.getAllCampaignDetails sums it up; lastMessageTime is epoch milliseconds as text.
 */
public class CampaignDto {
    private String name;
    private String count;
    private String lastMessageTime;
    private String route;
    private String lastMessage;
    private String senderId;
    /**
     * groupIdList, groupNameList and numberList each hold a whole list in one String; this class
     * neither splits nor checks them, so their format is whatever the code that fills them writes.
     */
    private String groupIdList;
    private String groupNameList;
    private String numberList;

    public CampaignDto() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(String lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getGroupIdList() {
        return groupIdList;
    }

    public void setGroupIdList(String groupIdList) {
        this.groupIdList = groupIdList;
    }

    public String getGroupNameList() {
        return groupNameList;
    }

    public void setGroupNameList(String groupNameList) {
        this.groupNameList = groupNameList;
    }

    public String getNumberList() {
        return numberList;
    }

    public void setNumberList(String numberList) {
        this.numberList = numberList;
    }
}
