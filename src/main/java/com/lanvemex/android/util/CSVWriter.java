/*
 * Wraps the given writer in a PrintWriter and writes one line per row, each value in quotes with
 * inner quotes doubled.
 */
package com.lanvemex.android.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes the phonebook CSV (name, number): values are quoted, quotes inside doubled.
 */
public class CSVWriter {
    private final PrintWriter writer;

    public CSVWriter(Writer writer) {
        this.writer = new PrintWriter(writer);
    }

    public void writeColumnNames() {
        writeNext(new String[]{"Name", "Number"});
    }

    public void writeNext(String[] values) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) line.append(',');
            // A null becomes an empty quoted field; say "hi" is written as "say ""hi""".
            line.append('"').append(values[i] == null ? "" : values[i].replace("\"", "\"\"")).append('"');
        }
        writer.println(line);
    }

    /**
     * Flushes, then closes the PrintWriter, which also closes the wrapped writer.
     */
    public void close() throws IOException {
        writer.flush();
        writer.close();
    }
}
