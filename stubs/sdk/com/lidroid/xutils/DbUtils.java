/*
 * Small replacement for the xUtils 2 database API, which no registry serves: written from the
 * app's calls. Reads rows of an SQLite file into entities whose fields are named like the columns.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private final File dbFile;

    private DbUtils(File dbFile) {
        this.dbFile = dbFile;
    }

    /** The SQLite file dbDir/dbName; it is opened (and created if absent) by each query. */
    public static DbUtils create(Context context, String dbDir, String dbName) {
        new File(dbDir).mkdirs();
        return new DbUtils(new File(dbDir, dbName));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The file is opened for each query and closed after it, unlike xUtils, which keeps
            // one database open.
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            cursor = db.rawQuery(selector.getSql(), selector.getArgs());
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext())
                list.add((T) toEntity(cursor, selector.getEntityType()));
            return list;
        } catch (SQLException e) {
            throw new DbException(selector.getSql(), e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(selector.getSql(), e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * Only int fields get integers; any other field named like a column is set from getString,
     * unlike xUtils, which converts each value by its field's type.
     */
    private static Object toEntity(Cursor cursor, Class<?> type) throws ReflectiveOperationException {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Field field;
            try {
                field = type.getDeclaredField(cursor.getColumnName(i));
            } catch (NoSuchFieldException e) {
                continue;
            }
            field.setAccessible(true);
            if (field.getType() == int.class)
                field.set(entity, cursor.getInt(i));
            else
                field.set(entity, cursor.getString(i));
        }
        return entity;
    }
}
