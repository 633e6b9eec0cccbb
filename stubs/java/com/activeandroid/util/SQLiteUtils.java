// Stand-in for ActiveAndroid's SQLiteUtils (the ORM is not on Maven Central): raw SELECTs that give models.
package com.activeandroid.util;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.List;

public final class SQLiteUtils {

    private SQLiteUtils() {
    }

    /**
     * Runs sql (which selects rows of type's table, id column included) and gives the live
     * instance of each row.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> rawQuery(Class<? extends Model> type, String sql, String[] selectionArgs) {
        return (List<T>) Cache.query(type, sql, selectionArgs);
    }
}
