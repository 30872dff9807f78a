/*
 * Stand-in for com.pras's WorkSheetRow (not served by any registry).
 */
package com.pras;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class WorkSheetRow {
    private final List<WorkSheetCell> cells = new ArrayList<>();

    WorkSheetRow(JSONArray json) throws JSONException {
        for (int i = 0; i < json.length(); i++) cells.add(new WorkSheetCell(json.getString(i)));
    }

    public List<WorkSheetCell> getCells() {
        return cells;
    }
}
