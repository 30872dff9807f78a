package com.lanvemex.android.util;

/**
 * Keys of the extras that screens hand each other.
 */
public enum IntentKeys {
    EMAIL_ID
}
