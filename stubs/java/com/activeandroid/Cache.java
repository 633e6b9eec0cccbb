// Part of the ActiveAndroid stand-in (the ORM is not on Maven Central): table descriptions and one live instance per row.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every database access of the ORM runs under LOCK (the socket thread and the main thread both use
 * the models). Rows are kept weakly: a row has one instance as long as someone holds it.
 */
public final class Cache {

    static final Object LOCK = new Object();
    private static final List<Class<?>> VALUE_TYPES = Arrays.<Class<?>>asList(String.class, Date.class,
            Long.class, long.class, Integer.class, int.class, Boolean.class, boolean.class);
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<>();
    private static final Map<String, Row> ROWS = new HashMap<>();
    private static final ReferenceQueue<Model> GONE = new ReferenceQueue<>();

    private Cache() {
    }

    /**
     * Runs a query on type's table (the rows must include its id column). Each row comes back as
     * the live instance for that row, made when there is none, with its fields read from the row.
     * A null argument is bound as SQL NULL.
     */
    public static List<Model> query(Class<? extends Model> type, String sql, final String[] args) {
        synchronized (LOCK) {
            TableInfo table = table(type);
            List<Model> result = new ArrayList<>();
            Cursor cursor = ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    for (int i = 0; args != null && i < args.length; i++) {
                        if (args[i] == null) {
                            query.bindNull(i + 1);
                        } else {
                            query.bindString(i + 1, args[i]);
                        }
                    }
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql, null, null);
            try {
                int idIndex = cursor.getColumnIndexOrThrow(table.id);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIndex);
                    Model model = get(table, id);
                    if (model == null) {
                        model = type.newInstance();
                        model.mId = id;
                        put(table, model);
                    }
                    table.read(model, cursor);
                    result.add(model);
                }
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            } finally {
                cursor.close();
            }
            return result;
        }
    }

    static TableInfo table(Class<?> type) {
        synchronized (LOCK) {
            TableInfo table = TABLES.get(type);
            if (table == null) {
                table = new TableInfo(type);
                TABLES.put(type, table);
            }
            return table;
        }
    }

    static Model get(TableInfo table, long id) {
        for (Row gone; (gone = (Row) GONE.poll()) != null; ) {
            if (ROWS.get(gone.key) == gone) {
                ROWS.remove(gone.key);
            }
        }
        Row row = ROWS.get(table.name + ':' + id);
        return row == null ? null : row.get();
    }

    static void put(TableInfo table, Model model) {
        String key = table.name + ':' + model.mId;
        ROWS.put(key, new Row(key, model));
    }

    static void remove(TableInfo table, Model model) {
        String key = table.name + ':' + model.mId;
        Row row = ROWS.get(key);
        if (row != null && row.get() == model) {
            ROWS.remove(key);
        }
    }

    static void clear() {
        ROWS.clear();
    }

    /**
     * Rows are held only through weak references in this stub, so an instance nobody holds drops
     * out of ROWS. ActiveAndroid instead keeps a bounded LRU cache that holds instances strongly.
     */
    private static final class Row extends WeakReference<Model> {
        final String key;

        Row(String key, Model model) {
            super(model, GONE);
            this.key = key;
        }
    }

    /**
     * A model class's table: its name, id column and @Column fields. Column types: Long/long,
     * Integer/int and Boolean/boolean (1/0) as INTEGER, String as TEXT, Date as INTEGER millis, and
     * a model as INTEGER holding the referenced row's id.
     */
    static final class TableInfo {
        final String name;
        final String id;
        final List<Field> fields = new ArrayList<>();

        TableInfo(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            if (table == null) {
                throw new IllegalArgumentException(type + " has no @Table");
            }
            name = table.name();
            id = table.id();
            for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        // Only the types in VALUE_TYPES and model references are accepted here, so
                        // a column field of any other type, such as double, float, byte[] or an
                        // enum, throws in this stub, unlike ActiveAndroid, which also maps
                        // floating-point, byte-array and enum fields.
                        if (!VALUE_TYPES.contains(field.getType()) && !Model.class.isAssignableFrom(field.getType())) {
                            throw new IllegalArgumentException("unsupported column type: " + field);
                        }
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (").append(id).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields) {
                Column column = field.getAnnotation(Column.class);
                sql.append(", \"").append(column.name()).append(field.getType() == String.class ? "\" TEXT" : "\" INTEGER");
                if (column.unique()) {
                    sql.append(" UNIQUE");
                }
                if (Model.class.isAssignableFrom(field.getType())) {
                    TableInfo target = table(field.getType());
                    sql.append(" REFERENCES ").append(target.name).append('(').append(target.id).append(')')
                            .append(" ON DELETE ").append(column.onDelete().name().replace('_', ' '))
                            .append(" ON UPDATE ").append(column.onUpdate().name().replace('_', ' '));
                }
            }
            return sql.append(')').toString();
        }

        ContentValues values(Model model) {
            ContentValues values = new ContentValues();
            for (Field field : fields) {
                String column = field.getAnnotation(Column.class).name();
                Object value;
                try {
                    value = field.get(model);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value instanceof Model) {
                    value = ((Model) value).getId();
                } else if (value instanceof Date) {
                    value = ((Date) value).getTime();
                } else if (value instanceof Boolean) {
                    value = (Boolean) value ? 1 : 0;
                }
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
            return values;
        }

        /**
         * Sets the fields from the cursor's current row; a reference is loaded as the live
         * instance of the row it names (null when that row is gone).
         */
        void read(Model model, Cursor cursor) throws IllegalAccessException {
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                Class<?> type = field.getType();
                if (index < 0 || (type.isPrimitive() && cursor.isNull(index))) {
                    continue;
                }
                Object value;
                if (cursor.isNull(index)) {
                    value = null;
                } else if (type == Long.class || type == long.class) {
                    value = cursor.getLong(index);
                } else if (type == Integer.class || type == int.class) {
                    value = cursor.getInt(index);
                } else if (type == Boolean.class || type == boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (type == Date.class) {
                    value = new Date(cursor.getLong(index));
                } else if (type == String.class) {
                    value = cursor.getString(index);
                } else {
                    value = Model.load(type.asSubclass(Model.class), cursor.getLong(index));
                }
                field.set(model, value);
            }
        }
    }
}
