/*
 * An SQLite helper kept once per application context, with one table per registered model class.
 * Each table is named after the class's simple name and holds a key and its model as JSON. save
 * writes through GSON and replaces any row under the same key, load reads it back, and delete and
 * clearDB remove rows. Tables are created only from the classes registered when onCreate or
 * onUpgrade runs, so registration has to happen before the database is first opened.
 */
package com.lanravo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanravo.Lanravo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's database, "lanravo.db": one table per registered model class, each row a model kept
 * as JSON under a key.
 */
public class LanravoDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "lanravo.db";
    /**
     * Keeps registration order; registering a class twice is harmless because tables are created
     * with IF NOT EXISTS.
     */
    private static final List<Class<?>> sModels = new ArrayList<>();
    private static LanravoDBHelper sInstance;

    private final Context mContext;

    private LanravoDBHelper(Context aContext) {
        super(aContext, DB_NAME, null, 1);
        mContext = aContext;
    }

    public static synchronized void register(Class<?>... aModels) {
        Collections.addAll(sModels, aModels);
    }

    /**
     * As in ApiClient, a different application context, compared by identity, replaces the
     * instance.
     */
    public static synchronized LanravoDBHelper getInstance(Context aContext) {
        if (sInstance == null || sInstance.mContext != aContext.getApplicationContext()) {
            sInstance = new LanravoDBHelper(aContext.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The helper opened last, or null while no SDK screen has opened it.
     */
    public static synchronized LanravoDBHelper getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> model : sModels) {
            // The table name is the simple name, so two classes with the same simple name in
            // different packages share one table.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + model.getSimpleName() + " (key TEXT PRIMARY KEY, json TEXT NOT NULL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only creates the tables that are missing; existing rows are kept.
        onCreate(db);
    }

    public void save(String aKey, Object aModel) {
        ContentValues values = new ContentValues();
        values.put("key", aKey);
        values.put("json", Lanravo.GSON.toJson(aModel));
        // The table comes from the model's runtime class, so a subclass instance goes to the
        // subclass's table, and load has to ask for that same class. CONFLICT_REPLACE makes a
        // second save under a key replace the first.
        getWritableDatabase().insertWithOnConflict(aModel.getClass().getSimpleName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public <T> T load(String aKey, Class<T> aModel) {
        Cursor cursor = getReadableDatabase().query(aModel.getSimpleName(), new String[]{"json"}, "key = ?", new String[]{aKey}, null, null, null);
        try {
            // No row gives null; the cursor is closed in finally even if the JSON fails to parse.
            return cursor.moveToFirst() ? Lanravo.GSON.fromJson(cursor.getString(0), aModel) : null;
        } finally {
            cursor.close();
        }
    }

    public void delete(String aKey, Class<?> aModel) {
        getWritableDatabase().delete(aModel.getSimpleName(), "key = ?", new String[]{aKey});
    }

    /**
     * Empties the tables of the registered classes but keeps the tables.
     */
    public void clearDB() {
        SQLiteDatabase db = getWritableDatabase();
        for (Class<?> model : sModels) {
            db.delete(model.getSimpleName(), null, null);
        }
    }
}
