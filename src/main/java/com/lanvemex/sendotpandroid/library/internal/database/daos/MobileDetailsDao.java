/*
 * Room DAO for MobileDetails: nukeTable deletes every row, while each @RawQuery method runs a
 * caller-built SimpleSQLiteQuery, and its return type decides whether Room maps the result to an
 * int, one row, a list or a Long.
 */
package com.lanvemex.sendotpandroid.library.internal.database.daos;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.lanvemex.sendotpandroid.library.internal.database.tbls.MobileDetails;

import java.util.List;

/**
 * How many codes each number has been sent, and since when.
 */
@Dao
public abstract class MobileDetailsDao extends SuperDao<MobileDetails> {

    @Query("DELETE FROM MobileDetails")
    public abstract void nukeTable();

    @RawQuery
    public abstract int getCount(SimpleSQLiteQuery query);

    /**
     * Room returns null here when the query finds no row.
     */
    @RawQuery
    public abstract MobileDetails getSingleWithQuery(SimpleSQLiteQuery query);

    @RawQuery
    public abstract List<MobileDetails> getAllWithQuery(SimpleSQLiteQuery query);

    @RawQuery
    public abstract Long update(SimpleSQLiteQuery query);
}
