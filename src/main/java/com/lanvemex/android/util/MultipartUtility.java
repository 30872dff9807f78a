/*
 * Opens a POST connection at construction and keeps its output stream, so calls go: constructor,
 * any number of addFilePart, then finish once. Each part is written straight to the stream; finish
 * ends the body, demands status 200 and returns the reply's lines.
 */
package com.lanvemex.android.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts files as multipart/form-data and reads the reply line by line.
 */
public class MultipartUtility {
    private static final String LINE = "\r\n";
    /**
     * Fixed per instance from the clock and used in the header and every part, so it must not
     * occur inside a file's content.
     */
    private final String boundary = "----msg91" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream output;

    public MultipartUtility(String requestUrl, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects, so every request property must be set before this
        // line.
        output = connection.getOutputStream();
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        // Every part is labelled text/csv, whatever the file holds.
        String head = "--" + boundary + LINE
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"" + LINE
                + "Content-Type: text/csv" + LINE + LINE;
        output.write(head.getBytes(charset));
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) output.write(buffer, 0, n);
        }
        // The line break ends the part's content before the next boundary or the closing one.
        output.write(LINE.getBytes(charset));
    }

    public List<String> finish() throws IOException {
        output.write(("--" + boundary + "--" + LINE).getBytes(charset));
        output.close();
        // Any status but 200, other 2xx codes included, raises IOException.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned status " + connection.getResponseCode());
        }
        List<String> lines = new ArrayList<>();
        // The reply is decoded with the same charset the request was encoded with.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
            for (String line; (line = reader.readLine()) != null; ) lines.add(line);
        }
        connection.disconnect();
        return lines;
    }
}
