package com.obleria.imagevideosafelocker.commonutils;

import android.content.ContentValues;
import android.content.Context;

/**
 * Writes to the PIN rows (logininfo), in the same database as DBCommunicator.
 */
public class DBLoginCommunicator {
    public DBHelper dbhelper;

    public DBLoginCommunicator(Context context) {
        dbhelper = new DBHelper(context);
    }

    public void insertvalues(ContentValues values, String table) {
        dbhelper.getWritableDatabase().insert(table, null, values);
    }

    /** Removes all rows of the table. */
    public void deleteTable(String table) {
        dbhelper.getWritableDatabase().delete(table, null, null);
    }
}
