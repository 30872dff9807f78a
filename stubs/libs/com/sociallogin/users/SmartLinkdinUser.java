/*
 * Stand-in for com.sociallogin's SmartLinkdinUser (sign-in library, plain stand-in): the app only receives it.
 */
package com.sociallogin.users;

public class SmartLinkdinUser {
}
