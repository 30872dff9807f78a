/*
 * Carries one contact together with the id, name and size of its group, as six String fields
 * filled either all at once by the six-argument constructor or one by one through setters. Nothing
 * is parsed or checked, so ids and groupCount stay text and any field may be null.
 */
package com.lanvemex.android.dtos;

/**
 * One row of the phonebook table: a contact with its group.
 */
public class PhonebookDto {
    private String contactId;
    private String contactName;
    private String contactNumber;
    private String groupId;
    private String groupName;
    private String groupCount;

    public PhonebookDto() {
    }

    /**
     * Arguments are assigned in parameter order; all six are Strings, so passing contactId and
     * groupId swapped compiles and stores them swapped.
     */
    public PhonebookDto(String contactId, String contactName, String contactNumber, String groupId, String groupName, String groupCount) {
        this.contactId = contactId;
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupCount = groupCount;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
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
