/*
 * Opens watermeter.db at version 1 and, on first open, creates the cache table that records
 * downloaded files.
 */
package com.ai.crm.watermeter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public SQLiteDatabase db;

    public DBHelper(Context context) {
        super(context, "watermeter.db", null, 1);
        // Opening here runs onCreate on first use, and one database handle is shared.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns other than _id declare no type, so SQLite keeps each value as given.
        db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, url, filepath, lastmodify, etag, expires,"
                + " expiresstring, contentlength, mimetype)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
