package com.lanvemex.sendotpandroid.library.roots;

/**
 * How a code is sent again.
 */
public enum RetryType {
    TEXT, VOICE
}
