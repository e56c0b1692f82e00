/*
 * Opens the SQLite file gxb.db and creates the download table on first open. getInstance builds
 * one shared helper from the application context, and each call also records the given context,
 * which deleteDB later uses.
 */
package com.galsarix.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DBNAME = "gxb.db";
    private static DBOpenHelper sInstatnce;
    private static Context mContext;

    public DBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    public static DBOpenHelper getInstance(Context context) {
        mContext = context;
        if (sInstatnce == null) {
            sInstatnce = new DBOpenHelper(context.getApplicationContext());
        }
        return sInstatnce;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when gxb.db does not exist yet.
        sqLiteDatabase.execSQL(DBCommon.DownloadColumns.CREATE_TABLE_DOWNLOADINFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void deleteDB() {
        // The open connection goes first; the next get*Database creates gxb.db anew.
        close();
        mContext.deleteDatabase(DBNAME);
    }
}
