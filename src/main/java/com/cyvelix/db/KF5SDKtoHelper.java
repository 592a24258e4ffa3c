/*
 * Keeps one row per ticket id in a local SQLite table, holding the ticket's update time as text
 * and its read flag as 0 or 1. openDatabase must run before updateDataByID, because the shared db
 * field stays null until then and close clears it again. updateDataByID writes by updating first
 * and inserting only when no row matched.
 */
package com.cyvelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvelix.model.Message;

/** The ticket list's local state: each ticket's last update time and whether it was read. */
public class KF5SDKtoHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "kf5_ticket.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "ticket_message";
    private static final String ID = "id";
    private static final String UPDATE_TIME = "update_time";
    private static final String IS_READ = "is_read";

    private SQLiteDatabase db;

    public KF5SDKtoHelper(Context context) {
        // Passing the application context means the helper does not hold on to the caller's own
        // context.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " TEXT PRIMARY KEY, " + UPDATE_TIME + " TEXT, "
                + IS_READ + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so all stored update times and read flags are lost
        // on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void openDatabase() {
        db = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        super.close();
        db = null;
    }

    /** Stores the ticket's update time and read flag, adding the ticket when it is not stored yet. */
    public void updateDataByID(Message message) {
        ContentValues values = new ContentValues();
        values.put(UPDATE_TIME, message.getUpdateTime());
        values.put(IS_READ, message.isRead() ? 1 : 0);
        // Example: for id "42" already stored, update returns 1 and nothing is inserted; for a new
        // id it returns 0, and the row is added with the id column set.
        int rows = db.update(TABLE, values, ID + " = ?", new String[]{message.getId()});
        if (rows == 0) {
            values.put(ID, message.getId());
            db.insert(TABLE, null, values);
        }
    }
}
