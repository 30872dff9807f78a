/*
 * Holds one client record as eighteen String fields, filled either through the long constructor or
 * field by field through setters, and offers search for filtering a list of clients by text. No
 * field is parsed or checked here, so balances, dates and expiry stay text and any of them may be
 * null.
 */
package com.lanvemex.android.dtos;

/**
 * A client of the reseller, as stored in the clients table.
 */
public class ClientListDto {
    private String userId;
    private String firstName;
    private String lastName;
    private String userName;
    private String mobileNumber;
    private String company;
    private String industry;
    private String address;
    private String country;
    private String expiry;
    private String email;
    private String type;
    private String date;
    private String status;
    private String promoBalance;
    private String transBalance;
    private String lastLogin;
    /**
     * noDaysFromSignUp is the one field the full constructor does not take; it stays null unless
     * setNoDaysFromSignUp is called after construction.
     */
    private String noDaysFromSignUp;

    public ClientListDto() {
    }

    /**
     * Arguments are assigned positionally in this exact order; because all seventeen are Strings,
     * swapping two of them (for example promoBalance and transBalance) compiles without complaint
     * and stores the wrong value.
     */
    public ClientListDto(String userId, String firstName, String lastName, String userName, String mobileNumber, String company, String industry, String address, String country, String expiry, String email, String type, String date, String status, String promoBalance, String transBalance, String lastLogin) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userName = userName;
        this.mobileNumber = mobileNumber;
        this.company = company;
        this.industry = industry;
        this.address = address;
        this.country = country;
        this.expiry = expiry;
        this.email = email;
        this.type = type;
        this.date = date;
        this.status = status;
        this.promoBalance = promoBalance;
        this.transBalance = transBalance;
        this.lastLogin = lastLogin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPromoBalance() {
        return promoBalance;
    }

    public void setPromoBalance(String promoBalance) {
        this.promoBalance = promoBalance;
    }

    public String getTransBalance() {
        return transBalance;
    }

    public void setTransBalance(String transBalance) {
        this.transBalance = transBalance;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getNoDaysFromSignUp() {
        return noDaysFromSignUp;
    }

    public void setNoDaysFromSignUp(String noDaysFromSignUp) {
        this.noDaysFromSignUp = noDaysFromSignUp;
    }

    /**
     * True when the query occurs, ignoring case, in the client's names, user name, company,
     * mobile number or email.
     */
    public boolean search(String query) {
        // query must not be null, since toLowerCase is called on it unconditionally and would
        // throw NullPointerException; it is lowered once here rather than once per field.
        String q = query.toLowerCase();
        // Only these six fields are searched, in this order; address, country, industry, status,
        // balances and dates never match. The loop returns at the first hit, so later fields are
        // not examined once an earlier one matches.
        for (String value : new String[]{firstName, lastName, userName, company, mobileNumber, email}) {
            // Null fields are skipped rather than failing. An empty query matches any client with
            // at least one non-null searched field, since every string contains the empty string.
            // Example: query "TRA" lowers to "tra"; a company of "Metro Traders" lowers to "metro
            // traders", which contains it, so the result is true.
            if (value != null && value.toLowerCase().contains(q)) return true;
        }
        // Reached only when none of the non-null searched fields contains the query, including
        // when all six are null.
        return false;
    }
}
