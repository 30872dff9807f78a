/*
 * Stand-in for com.pras's WorkSheet (not served by any registry): its rows of cells.
 */
package com.pras;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WorkSheet {
    private final List<WorkSheetRow> rows = new ArrayList<>();

    WorkSheet(JSONObject json) throws JSONException {
        JSONArray data = json.getJSONArray("rows");
        for (int i = 0; i < data.length(); i++) rows.add(new WorkSheetRow(data.getJSONArray(i)));
    }

    /**
     * The rows; with header false the first row is data too.
     */
    public List<WorkSheetRow> getData(boolean header) {
        return header && !rows.isEmpty() ? rows.subList(1, rows.size()) : rows;
    }
}
