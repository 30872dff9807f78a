/*
 * Stand-in for com.sociallogin's SmartFacebookUser (sign-in library, plain stand-in): the app only receives it.
 */
package com.sociallogin.users;

public class SmartFacebookUser {
}
