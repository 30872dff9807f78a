/*
 * Stand-in for com.pras's WorkSheetCell (not served by any registry).
 */
package com.pras;

public class WorkSheetCell {
    private final String value;

    WorkSheetCell(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
