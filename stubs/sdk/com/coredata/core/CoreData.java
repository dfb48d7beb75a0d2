package com.coredata.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the CoreData ORM (com.coredata, not served), written from this app's calls: keeps
 * the records of each entity class in the device's SQLite database, one table per class, a row
 * per key holding the record as JSON. Writes ending in Async run in order on one background
 * thread.
 */
public class CoreData {
    private static CoreData instance;
    private final SQLiteOpenHelper helper;
    private final Map<Class<?>, Dao<?>> daos = new HashMap<>();
    final ExecutorService writer = Executors.newSingleThreadExecutor();

    private CoreData(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "coredata.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Opens the database; the app calls it once at start.
     */
    public static synchronized void init(Context context) {
        instance = new CoreData(context);
    }

    public static CoreData getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Dao<T> getDao(Class<T> entity) {
        Dao<T> dao = (Dao<T>) daos.get(entity);
        if (dao == null) {
            dao = new Dao<>(this, entity);
            daos.put(entity, dao);
        }
        return dao;
    }

    SQLiteDatabase database() {
        return helper.getWritableDatabase();
    }
}
