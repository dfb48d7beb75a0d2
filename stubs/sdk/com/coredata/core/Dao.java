package com.coredata.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.coredata.annotation.Entity;
import com.coredata.annotation.PrimaryKey;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Stand-in for the CoreData ORM (com.coredata, not served): the records of one entity class.
 */
public class Dao<T> {
    private static final Gson gson = new Gson();
    private final CoreData coreData;
    private final Class<T> entity;
    private final String table;
    private final Field key;

    Dao(CoreData coreData, Class<T> entity) {
        if (entity.getAnnotation(Entity.class) == null)
            throw new IllegalArgumentException(entity.getName() + " is not an @Entity");
        this.coreData = coreData;
        this.entity = entity;
        this.table = "\"" + entity.getSimpleName() + "\"";
        this.key = findKey(entity);
        coreData.database().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (record_key TEXT PRIMARY KEY, record TEXT NOT NULL)");
    }

    private static Field findKey(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(PrimaryKey.class) != null) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no @PrimaryKey field");
    }

    private SQLiteDatabase db() {
        return coreData.database();
    }

    public void replace(T record) {
        try {
            ContentValues values = new ContentValues();
            values.put("record_key", String.valueOf(key.get(record)));
            values.put("record", gson.toJson(record));
            db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void replaceAsync(final T record) {
        coreData.writer.execute(new Runnable() {
            @Override
            public void run() {
                replace(record);
            }
        });
    }

    public void deleteByKeyAsync(final Object recordKey) {
        coreData.writer.execute(new Runnable() {
            @Override
            public void run() {
                db().delete(table, "record_key = ?", new String[]{String.valueOf(recordKey)});
            }
        });
    }

    public void deleteAllAsync() {
        coreData.writer.execute(new Runnable() {
            @Override
            public void run() {
                db().delete(table, null, null);
            }
        });
    }

    public List<T> queryAll() {
        List<T> records = new ArrayList<>();
        try (Cursor cursor = db().query(table, new String[]{"record"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext())
                records.add(gson.fromJson(cursor.getString(0), entity));
        }
        return records;
    }

    /**
     * The record stored under this key, or null; it reads after the writes asked for before it.
     */
    public T queryByKey(final Object recordKey) {
        try {
            return coreData.writer.submit(new Callable<T>() {
                @Override
                public T call() {
                    try (Cursor cursor = db().query(table, new String[]{"record"}, "record_key = ?", new String[]{String.valueOf(recordKey)}, null, null, null)) {
                        return cursor.moveToNext() ? gson.fromJson(cursor.getString(0), entity) : null;
                    }
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
