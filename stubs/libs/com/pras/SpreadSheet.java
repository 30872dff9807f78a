/*
 * Stand-in for com.pras's SpreadSheet (not served by any registry): a title and its worksheets.
 */
package com.pras;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A spreadsheet title and its worksheets, filled from the replacement server's JSON.
 */
public class SpreadSheet {
    private final String title;
    private final List<WorkSheet> workSheets = new ArrayList<>();

    SpreadSheet(JSONObject json) throws JSONException {
        title = json.getString("title");
        JSONArray sheets = json.getJSONArray("worksheets");
        for (int i = 0; i < sheets.length(); i++) workSheets.add(new WorkSheet(sheets.getJSONObject(i)));
    }

    public String getTitle() {
        return title;
    }

    public List<WorkSheet> getAllWorkSheets() {
        return workSheets;
    }
}
