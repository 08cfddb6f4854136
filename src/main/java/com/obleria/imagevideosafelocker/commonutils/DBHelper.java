package com.obleria.imagevideosafelocker.commonutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database of the app. Callers read rows of "select *" by position, so the column order
 * below is fixed.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "gallerylocker.db";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE logininfo (password TEXT, datetxt TEXT, TAG INTEGER)");
        // filepath holds the hidden folder's name, thumbnailpath the stored file's absolute path.
        db.execSQL("CREATE TABLE lockedfiles (fileid TEXT, filepath TEXT, filename TEXT, thumbnailpath TEXT,"
                + " duration TEXT, filesize TEXT, type TEXT, TAG INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
