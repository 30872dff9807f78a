/*
 * Converts between Date and epoch-millisecond Long for Room; storing a null Date records the
 * current time, while reading a null Long gives null.
 */
package com.lanvemex.sendotpandroid.library.internal.database.converters;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateTypeConverter {
    @TypeConverter
    public static Date toDate(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long fromDate(Date value) {
        if(null==value){value=new Date();
            }
        return  value.getTime();
    }
}
