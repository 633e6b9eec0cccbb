// Stand-in for ActiveAndroid's Model (the ORM is not on Maven Central): a row of the model's table, one live instance per row.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class Model {

    /**
     * The row id, null until saved. Transient so that Gson, which builds ImageModel from JSON,
     * neither reads nor writes it.
     */
    transient Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row (or updates it when it has an id) and returns its id.
     */
    public final Long save() {
        synchronized (Cache.LOCK) {
            Cache.TableInfo table = Cache.table(getClass());
            SQLiteDatabase db = ActiveAndroid.getDatabase();
            ContentValues values = table.values(this);
            // When the update changes no row, this inserts with the same id; ActiveAndroid only
            // updates once an id is set.
            if (mId == null || db.update(table.name, values, table.id + " = ?", new String[]{mId.toString()}) == 0) {
                if (mId != null) {
                    values.put(table.id, mId);
                }
                long id = db.insert(table.name, null, values);
                if (id != -1) {
                    mId = id;
                    Cache.put(table, this);
                }
            }
            return mId;
        }
    }

    public final void delete() {
        synchronized (Cache.LOCK) {
            if (mId != null) {
                Cache.TableInfo table = Cache.table(getClass());
                ActiveAndroid.getDatabase().delete(table.name, table.id + " = ?", new String[]{mId.toString()});
                Cache.remove(table, this);
            }
        }
    }

    /**
     * The row with this id (the live instance, refreshed from the row), or null.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        Cache.TableInfo table = Cache.table(type);
        List<Model> rows = Cache.query(type, "SELECT * FROM " + table.name + " WHERE " + table.id + " = ?",
                new String[]{String.valueOf(id)});
        return rows.isEmpty() ? null : type.cast(rows.get(0));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof Model && mId != null && mId.equals(((Model) other).mId)
                && Cache.table(getClass()).name.equals(Cache.table(other.getClass()).name);
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : Cache.table(getClass()).name.hashCode() * 31 + mId.hashCode();
    }
}
