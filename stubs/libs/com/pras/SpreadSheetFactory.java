/*
 * Stand-in for the com.pras spreadsheet client (not served by any registry): lists the
 * spreadsheets of the signed-in account, with their worksheets and cells, from the replacement
 * server at https://<api.host>/spreadsheets (the same host setting as the app's ApisClass).
 */
package com.pras;

import com.pras.auth.Authenticator;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SpreadSheetFactory {
    public static final String SERVICE = "wise";
    private final Authenticator authenticator;

    private SpreadSheetFactory(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public static SpreadSheetFactory getInstance(Authenticator authenticator) {
        return new SpreadSheetFactory(authenticator);
    }

    public ArrayList<SpreadSheet> getAllSpreadSheets() throws IOException {
        // Unlike the real client, which reads Google's spreadsheet feeds, this fetches a JSON list
        // from the api.host server, defaulting to the host shown.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + System.getProperty("api.host", "control.smsportal.example") + "/spreadsheets").openConnection();
        connection.setRequestProperty("Authorization", "GoogleLogin auth=" + authenticator.getAuthToken(SERVICE));
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("spreadsheets: HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
        }
        try {
            JSONArray sheets = new JSONArray(body.toString("UTF-8"));
            ArrayList<SpreadSheet> result = new ArrayList<>();
            for (int i = 0; i < sheets.length(); i++) result.add(new SpreadSheet(sheets.getJSONObject(i)));
            return result;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
