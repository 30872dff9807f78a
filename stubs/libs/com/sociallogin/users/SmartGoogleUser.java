/*
 * Stand-in for com.sociallogin's SmartGoogleUser (sign-in library, plain stand-in).
 */
package com.sociallogin.users;

public class SmartGoogleUser {
    private String email;
    private String displayName;
    private String token;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "SmartGoogleUser{email=" + email + ", displayName=" + displayName + "}";
    }
}
