// Stand-in for ActiveAndroid (the ORM is not on Maven Central): opens the app's SQLite database and creates the model tables.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class ActiveAndroid {

    private static volatile SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /**
     * Opens the database named by the manifest meta-data AA_DB_NAME (version AA_DB_VERSION); on
     * creation or upgrade it creates the tables of the models listed in AA_MODELS (comma-separated
     * class names). Called again (a new Application, as in each Robolectric test), it closes the
     * previous database and forgets the live rows.
     */
    public static void initialize(Context context) {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        final List<Cache.TableInfo> tables = new ArrayList<>();
        // A missing AA_MODELS becomes the class name "null" and throws here; real ActiveAndroid
        // scans the app for model classes instead.
        for (String name : String.valueOf(meta.get("AA_MODELS")).split(",")) {
            try {
                tables.add(Cache.table(Class.forName(name.trim()).asSubclass(Model.class)));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("AA_MODELS: " + name, e);
            }
        }
        synchronized (Cache.LOCK) {
            if (sHelper != null) {
                sHelper.close();
            }
            Cache.clear();
            sHelper = new SQLiteOpenHelper(context, String.valueOf(meta.get("AA_DB_NAME")), null,
                    Integer.parseInt(String.valueOf(meta.get("AA_DB_VERSION")))) {
                @Override
                public void onConfigure(SQLiteDatabase db) {
                    db.setForeignKeyConstraintsEnabled(true);
                }

                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (Cache.TableInfo table : tables) {
                        db.execSQL(table.createSql());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onCreate(db);
                }
            };
        }
    }

    public static SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }
}
