package com.lanvemex.sendotpandroid.library.internal.database.tbls;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.lanvemex.android.dbHandler.DatabaseValueHelper;

import java.io.Serializable;
import java.util.Date;

@Entity(indices =@Index(value = {"number"}, unique = true))
public class MobileDetails implements Serializable {

    @ColumnInfo(name = "number")
    private String number;
    @ColumnInfo(name = "countryCode")
    private int countryCode;
    @ColumnInfo(name = "count")
    private int count;
    @ColumnInfo(name = "createdDate")
    private Date createdDate;

    public int getUid() {
        return Uid;
    }

    public void setUid(int uid) {
        Uid = uid;
    }

    // A Uid of 0 marks an unsaved object, since the insert binds it through nullif and SQLite
    // assigns the next rowid.
    @PrimaryKey(autoGenerate = true)
    private int Uid;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        // number, countryCode and count pass through DatabaseValueHelper on every set, including
        // when rows are read back from a cursor.
        this.number = DatabaseValueHelper.updateString(number);
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = DatabaseValueHelper.updateInt(countryCode);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = DatabaseValueHelper.updateInt(count);
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
