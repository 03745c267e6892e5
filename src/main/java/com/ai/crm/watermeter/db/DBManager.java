/*
 * Lazily created singleton over a "cache" table reached through DBHelper, mapping URLs to stored
 * file paths and HTTP caching metadata. insert adds a new row on each call, and selectByUrl
 * returns every row for a URL with the highest _id first. It needs CommonApplication.getInstance()
 * to be set before the first getInstance call.
 */
package com.ai.crm.watermeter.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ai.crm.watermeter.application.CommonApplication;

public class DBManager {
    public DBHelper dbHelp;
    private static DBManager dbManager;

    private String cacheTable = "cache";

    private Object syncObject = new Object();

    private DBManager() {
        try {
            dbHelp = new DBHelper(CommonApplication.getInstance().getApplicationContext());

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public synchronized static DBManager getInstance() {
        if (dbManager == null) {
            dbManager = new DBManager();
        }
        return dbManager;
    }

    public Cursor selectByUrl(String url) {
        // Only these columns come back; contentlength and expiresstring are stored but not
        // selected. The caller owns the Cursor and must close it.
        return dbHelp.db.query(cacheTable, new String[] { "_id", "url",
                        "filepath", "lastmodify", "etag", "expires", "mimetype"}, "url=?",
                new String[] { url }, null, null, "_id desc");
    }

    public long insert(String url, String filepath, String lastmodify,
                       String etag, String expires, String contentlength,
                       String expiresstring, String mimetype) {
        ContentValues cv = new ContentValues();
        cv.put("url", url);
        cv.put("filepath", filepath);
        cv.put("lastmodify", lastmodify);
        cv.put("etag", etag);
        cv.put("expires", expires);
        cv.put("expiresstring", expiresstring);
        cv.put("contentlength", contentlength);
        cv.put("mimetype", mimetype);
        // Returns the new row id, or -1 if SQLite reports an error.
        return dbHelp.db.insert(cacheTable, null, cv);
    }
}
