/*
 * Write wrapper over DBHelper's database: it inserts rows and deletes or updates them by fileid,
 * by filepath (the hidden folder name) or by thumbnailpath. Each call opens the writable database
 * through the public dbhelper field, which screens also use for reads, and table names come from
 * the caller.
 */
package com.obleria.imagevideosafelocker.commonutils;

import android.content.ContentValues;
import android.content.Context;

/**
 * Writes to the locked-files rows.
 */
public class DBCommunicator {
    /**
     * Public so that screens can query through getReadableDatabase on the same helper.
     */
    public DBHelper dbhelper;

    public DBCommunicator(Context context) {
        dbhelper = new DBHelper(context);
    }

    public void insertvalues(ContentValues values, String table) {
        // The row id returned by insert is ignored.
        dbhelper.getWritableDatabase().insert(table, null, values);
    }

    /** Removes every row of the folder. */
    public void deleteTableFolder(String table, String folderName) {
        // Matches filepath, which stores the folder name, so every file row of that folder goes,
        // along with the folder's own row that has an empty file name.
        dbhelper.getWritableDatabase().delete(table, "filepath = ?", new String[]{folderName});
    }

    public void deleteTableRow(String table, String fileid) {
        dbhelper.getWritableDatabase().delete(table, "fileid = ?", new String[]{fileid});
    }

    /** Moves one row to another folder. */
    public void updateFolderValues(String newFolder, String fileid, String table) {
        ContentValues values = new ContentValues();
        values.put("filepath", newFolder);
        dbhelper.getWritableDatabase().update(table, values, "fileid = ?", new String[]{fileid});
    }

    public void updateRenameFolder(String newName, String oldName, String table) {
        ContentValues values = new ContentValues();
        values.put("filepath", newName);
        // Renaming a folder rewrites filepath on each row that had the old name; files on disk are
        // not touched here.
        dbhelper.getWritableDatabase().update(table, values, "filepath = ?", new String[]{oldName});
    }

    public void updateThumbnailPath(String newPath, String oldPath, String table) {
        ContentValues values = new ContentValues();
        values.put("thumbnailpath", newPath);
        // Matches the exact old absolute path, so only rows pointing at that stored file change.
        dbhelper.getWritableDatabase().update(table, values, "thumbnailpath = ?", new String[]{oldPath});
    }
}
