/*
 * Holds one group's id, name and contact count as three Strings, set through the three-argument
 * constructor or the setters. groupCount is text, not a number, so a caller summing or comparing
 * counts must parse it, and it may be null.
 */
package com.lanvemex.android.dtos;

/**
 * A phonebook group with its number of contacts.
 */
public class PhonebookGroupDto {
    private String groupId;
    private String groupName;
    private String groupCount;

    public PhonebookGroupDto() {
    }

    public PhonebookGroupDto(String groupId, String groupName, String groupCount) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupCount = groupCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(String groupCount) {
        this.groupCount = groupCount;
    }
}
