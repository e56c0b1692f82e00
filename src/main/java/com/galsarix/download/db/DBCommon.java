/*
 * Defines the download table's column names, its content URI, a projection of every column and the
 * SQL that creates the table, as constants shared by the open helper and the provider.
 * DownloadColumns gets the authority and _id constants by inheriting the private base interface.
 */
package com.galsarix.download.db;

import android.net.Uri;

public class DBCommon {

    private interface BaseColumns {
        String AUTHORITY = "com.gxb.huixiaoke";
        String _ID = "_id";
    }

    public interface DownloadColumns extends BaseColumns {
        String UID = "uId";


        /**
         * Built once, when DownloadColumns is first initialised, from the authority and the
         * provider's table name. That is the exact path the provider's UriMatcher accepts, and a
         * later change to the non-final table name field does not reach it.
         */
        Uri CONTENT_URI_DOWNLOADINFO = Uri.parse("content://" + BaseColumns.AUTHORITY
                + "/" + GxbContentProvider.DOWNLOADINFO_TABLE_NAME);

        String CLASSID = "classId";
        String CLASSNAME = "className";
        String UNITID = "unitId";
        String UNITNAME = "unitName";
        String ITEMID = "itemId";
        String ITEMNAME = "itemName";
        String CHAPTERID = "chapterId";
        String CHAPTERNAME = "chapterName";
        String FILENAME = "fileName";
        String FILESIZE = "fileSize";
        String DOWNLOADSIZE = "downloadSize";
        String DOWNLOADURL = "downloadUrl";
        String DOWNLOADPATH = "downloadPath";
        String ISDOWNLOADOVER = "isDownloadOver";
        String UNITINDEX = "unitIndex";
        String CHAPTERINDEX = "chapterIndex";
        String FILETYPE = "filetype";
        String VIDEOSRT = "videosrt";
        String STATE = "state";
        String PROGRESS = "progress";
        String VIDEONAME = "videoName";
        String TOKEN = "token";



        /**
         * Same order as the CREATE statement below, so in a cursor over this projection _id is
         * column 0 and token is column 23.
         */
        String[] projects = new String[]{_ID, UID, CLASSID, CLASSNAME, UNITID, UNITNAME, ITEMID, ITEMNAME, CHAPTERID, CHAPTERNAME,
                FILENAME, FILESIZE, DOWNLOADSIZE, DOWNLOADURL, DOWNLOADPATH, ISDOWNLOADOVER, UNITINDEX, CHAPTERINDEX, FILETYPE, VIDEOSRT, STATE, PROGRESS, VIDEONAME, TOKEN};

        /**
         * SQLite gives VARCHAR columns text affinity, FLOAT real and LONG numeric. IF NOT EXISTS
         * makes a repeat run harmless, and a row inserted without a token gets 0.
         */
        String CREATE_TABLE_DOWNLOADINFO = "CREATE TABLE IF NOT EXISTS "
                + GxbContentProvider.DOWNLOADINFO_TABLE_NAME + " ( " + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + UID + " INTEGER , "
                + CLASSID + " VARCHAR , "
                + CLASSNAME + " VARCHAR , "
                + UNITID + " VARCHAR , "
                + UNITNAME + " VARCHAR , "
                + ITEMID + " VARCHAR , "
                + ITEMNAME + " VARCHAR , "
                + CHAPTERID + " INTEGER , "
                + CHAPTERNAME + " VARCHAR , "
                + FILENAME + " VARCHAR , "
                + FILESIZE + " LONG , "
                + DOWNLOADSIZE + " LONG , "
                + DOWNLOADURL + " VARCHAR , "
                + DOWNLOADPATH + " VARCHAR , "
                + ISDOWNLOADOVER + " INTEGER , "
                + UNITINDEX + " INTEGER , "
                + CHAPTERINDEX + " INTEGER , "
                + FILETYPE + " VARCHAR , "
                + VIDEOSRT + " VARCHAR , "
                + STATE + " INTEGER , "
                + PROGRESS + " FLOAT , "
                + VIDEONAME + " VARCHAR , "
                + TOKEN + " VARCHAR default 0)";
    }
}
