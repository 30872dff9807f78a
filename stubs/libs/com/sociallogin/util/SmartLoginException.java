/*
 * Stand-in for com.sociallogin's SmartLoginException (sign-in library, plain stand-in).
 */
package com.sociallogin.util;

public class SmartLoginException extends Exception {
    public SmartLoginException(String message) {
        super(message);
    }
}
