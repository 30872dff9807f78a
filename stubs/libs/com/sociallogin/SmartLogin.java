/*
 * Stand-in for com.sociallogin's SmartLogin (sign-in library, plain stand-in): the app only
 * declares a field of this type.
 */
package com.sociallogin;

public abstract class SmartLogin {
}
