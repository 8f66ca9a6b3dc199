/*
 * Single OrmLite helper for the one database that holds the book, book detail and user record
 * tables. getInstance builds the helper on first use, bound to the application context, and
 * returns that same object to every later caller. onCreate creates the three tables. onUpgrade
 * drops all three and creates them again, so a version bump throws away every stored row.
 */
package com.nordemex.knsh.knshebook.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.nordemex.knsh.knshebook.model.Book;
import com.nordemex.knsh.knshebook.model.BookDtl;
import com.nordemex.knsh.knshebook.model.UserRecord;

import java.sql.SQLException;

/**
 * 書本快取與存檔記錄的資料庫，整個 app 共用一個
 */
public class SQLiteHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "knshebook.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Table classes in creation order; onCreate and onUpgrade both loop over this array, so a new
     * table must be listed here.
     */
    private static final Class<?>[] TABLES = {Book.class, BookDtl.class, UserRecord.class};
    private static SQLiteHelper sInstance;

    private SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling this on first use cannot build two helpers.
     */
    public static synchronized SQLiteHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the static instance from holding on to an activity.
            sInstance = new SQLiteHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // SQLException is checked, so it is rethrown unchecked; a failed table creation makes
            // opening the database fail.
            throw new RuntimeException(e);
        }
    }

    //版本變更時刪除舊表後重建
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true argument ignores errors, so a table that does not exist yet does not
                // stop the loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }
}
