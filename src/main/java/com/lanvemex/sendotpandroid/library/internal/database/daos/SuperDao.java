/*
 * Declares generic insert, update and delete operations for an entity type K, with conflicting
 * inserts replacing the existing row. The upSert helpers insert first and fall back to an update
 * for any object whose insert returned -1.
 */
package com.lanvemex.sendotpandroid.library.internal.database.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
@Dao
public abstract class SuperDao<K> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insert(K obj);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Long[] insert(K objList[]);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract List<Long> insert(List<K> objList);

    @Update
    public abstract void update(K obj);

    @Update
    public abstract void update(K objList[]);

    @Update
    public abstract void update(List<K> objList);

    @Delete
    public abstract void delete(K obj);

    @Transaction
    public void upSert(K obj) {
        // An id of -1 means the row was not inserted, and only in that case is the object updated.
        long id = insert(obj);
        if (id == -1) {
            update(obj);
        }
    }

    @Transaction
    public void upSert(List<K> objList) {
        List<Long> insertResult = insert(objList);
        List<K> updateList = new ArrayList<>();

        // insertResult is in the same order as objList, so index i pairs each id with its object;
        // the update is skipped when no insert failed.
        for (int i = 0; i < insertResult.size(); i++) {
            if (insertResult.get(i) == -1) {
                updateList.add(objList.get(i));
            }
        }

        if (!updateList.isEmpty()) {
            update(updateList);
        }
    }
}
