package com.lanvemex.sendotpandroid.library.internal.database;

import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the library's SELECT and UPDATE statements on an entity's table (named after its class);
 * values are bound as parameters.
 */
public class QueryGenerator {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    public QueryGenerator select() {
        sql.append("SELECT");
        return this;
    }

    public QueryGenerator all() {
        sql.append(" *");
        return this;
    }

    public QueryGenerator from(Class<?> table) {
        sql.append(" FROM ").append(table.getSimpleName());
        return this;
    }

    public QueryGenerator update(Class<?> table) {
        sql.append("UPDATE ").append(table.getSimpleName()).append(" SET");
        return this;
    }

    public QueryGenerator whereClause(String column, Object value) {
        sql.append(" WHERE");
        return clause(column, value);
    }

    public QueryGenerator and() {
        sql.append(" AND");
        return this;
    }

    public QueryGenerator clause(String column, Object value) {
        sql.append(' ').append(column).append(" = ?");
        args.add(value);
        return this;
    }

    /**
     * column = expression, the expression written into the statement as it is (e.g. "count+1").
     */
    public QueryGenerator clauseWithOutQuotes(String column, String expression) {
        sql.append(' ').append(column).append(" = ").append(expression);
        return this;
    }

    public SimpleSQLiteQuery build() {
        return new SimpleSQLiteQuery(sql.toString(), args.toArray());
    }
}
