/*
 * Exposes the download table through a ContentProvider, mapping the one accepted URI to the
 * matching SQLiteDatabase call on the shared helper's connection. Each operation catches its own
 * exceptions, prints them and returns null or a count of 0 instead of throwing to the caller. Only
 * update and delete notify observers, and only when a row changed.
 */
package com.galsarix.download.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;

public class GxbContentProvider extends ContentProvider {
    private DBOpenHelper mOpenHelper;

    /**
     * Only the bare table path matches. With no # pattern, a URI with a row id appended, such as
     * the one insert returns, gets NO_MATCH, and every operation treats it as unknown.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    public static String DOWNLOADINFO_TABLE_NAME = "downloadinfo";
    private static final int DOWNLOADINFO = 1;

    static {
        sURLMatcher.addURI("com.gxb.huixiaoke",
                DOWNLOADINFO_TABLE_NAME, DOWNLOADINFO);
    }

    @Override
    public boolean onCreate() {
        // Only fetches the helper; the database file is opened, and created if needed, on the
        // first get*Database call inside an operation.
        mOpenHelper = DBOpenHelper.getInstance(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        SQLiteDatabase db = null;
        // The unknown-URI exception is thrown inside the try, so it is caught and printed like a
        // database error, and null is returned.
        int match = sURLMatcher.match(uri);
        try {
            db = mOpenHelper.getReadableDatabase();
            switch (match) {
                case DOWNLOADINFO:
                    // Grouping and having are not used; the caller's projection, selection and
                    // sort order pass straight through.
                    c = db.query(DOWNLOADINFO_TABLE_NAME, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URL " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // On success this returns the uri with the new row id appended, e.g. .../downloadinfo/12.
        // On null values the given uri comes back unchanged; on an unknown URI or an error, null.
        // If db.insert fails it yields -1, giving .../downloadinfo/-1. No change notification is
        // sent.
        SQLiteDatabase db = null;
        long id;
        try {
            if (contentValues != null) {
                db = mOpenHelper.getWritableDatabase();
                final int match = sURLMatcher.match(uri);
                switch (match) {
                    case DOWNLOADINFO:
                        id = db.insert(DOWNLOADINFO_TABLE_NAME, null, contentValues);
                        uri = Uri.withAppendedPath(uri, "" + id);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown URL " + uri);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String secection, String[] selectionArgs) {
        SQLiteDatabase db = null;
        int count = 0;
        // Count stays 0 on an unknown URI or a failure, which also skips the notification below.
        final int match = sURLMatcher.match(uri);
        try {
            db = mOpenHelper.getWritableDatabase();
            switch (match) {
                case DOWNLOADINFO:
                    // A null selection deletes every row and returns how many there were.
                    count = db.delete(DOWNLOADINFO_TABLE_NAME, secection,
                            selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URL " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (count > 0) {
            // Observers of the table URI are told.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = null;
        int count = 0;
        final int match = sURLMatcher.match(uri);
        try {
            db = mOpenHelper.getWritableDatabase();
            switch (match) {
                case DOWNLOADINFO:
                    // Columns not named in values keep their contents; a null selection updates
                    // every row.
                    count = db.update(DOWNLOADINFO_TABLE_NAME, values, selection,
                            selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URL " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Notifies the exact URI given, which can only be the table URI since that is the only one
        // matched.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
