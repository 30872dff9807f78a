/*
 * Stand-in for com.sociallogin's SmartTwitterUser (sign-in library, plain stand-in): the app only receives it.
 */
package com.sociallogin.users;

public class SmartTwitterUser {
}
