/*
 * Copies the region list from the app's asset file into a SQLite table once, inside a single
 * transaction. One process-wide instance, built on the application context, runs writes one at a
 * time through its synchronized method. Once the table exists, later calls find it and return at
 * once. Any failure while filling, including a malformed number or a short line, rolls everything
 * back, so no half-filled table remains and the next call tries again. Only an unreadable asset is
 * logged; other errors propagate to the caller.
 */
package com.pellelix.mall.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellelix.mall.bean.RegionDbBean;
import com.pellelix.mall.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Builds the region database (provinces, cities, counties) that the region pickers read, from the
 * shipped asset region.txt (lines "region_id,parent_id,region_type,region_name", '#' = comment).
 */
public class DbManager {
    private static final String ASSET = "region.txt";
    /** Table named after the entity's simple name, which Selector.from(RegionDbBean.class) queries. */
    private static final String TABLE = RegionDbBean.class.getSimpleName();
    private static DbManager instance;

    private final Context context;

    private DbManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DbManager getInstance(Context context) {
        // Only the first caller's context is ever used; contexts passed on later calls are
        // ignored.
        if (instance == null)
            instance = new DbManager(context);
        return instance;
    }

    /** Writes the region table into the SQLite file at absPath, unless it is already there. */
    public synchronized void writeDB2File(String absPath) {
        File file = new File(absPath);
        // Creates any missing parent folders so the database file can be created.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            // Checks sqlite_master for a table of this name; its presence is the only sign that
            // the work is already done.
            Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{TABLE});
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            cursor.close();
            if (exists)
                return;
            db.beginTransaction();
            try {
                // id aliases SQLite's rowid and is assigned automatically; region_id keeps the id
                // given in the file.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, region_id INTEGER, parent_id INTEGER, region_type INTEGER, region_name TEXT)");
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (line.length() == 0 || line.startsWith("#"))
                            continue;
                        // A limit of 4 keeps commas inside the name: "1,0,1,A,B" gives the name
                        // "A,B". A line with fewer than four fields throws, and the whole
                        // transaction rolls back.
                        String[] cols = line.split(",", 4);
                        db.execSQL("INSERT INTO " + TABLE + " (region_id, parent_id, region_type, region_name) VALUES (?, ?, ?, ?)",
                                new Object[]{Integer.parseInt(cols[0]), Integer.parseInt(cols[1]), Integer.parseInt(cols[2]), cols[3]});
                    }
                } finally {
                    reader.close();
                }
                // Reached only after every line has been inserted. Without this call,
                // endTransaction rolls back.
                db.setTransactionSuccessful();
            } catch (IOException e) {
                LogUtils.e("region asset unreadable: " + e);
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
    }
}
