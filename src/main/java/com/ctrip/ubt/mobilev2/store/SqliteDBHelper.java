package com.ctrip.ubt.mobilev2.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema of the message store: ubt_msg (normal queue), ubt_msg_rt (realtime queue, priority 99)
 * and ubt_config (key/value settings).
 */
public class SqliteDBHelper extends SQLiteOpenHelper {

    private static final String CREATE_MSG = "CREATE TABLE IF NOT EXISTS ubt_msg ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, priority INTEGER, ts INTEGER, "
            + "msg_data BLOB, retry INTEGER DEFAULT 0, compress INTEGER DEFAULT 0, "
            + "ext INTEGER DEFAULT 0, remark TEXT)";
    private static final String CREATE_MSG_RT = "CREATE TABLE IF NOT EXISTS ubt_msg_rt ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, priority INTEGER DEFAULT 99, ts INTEGER, "
            + "msg_data BLOB, retry INTEGER DEFAULT 0, compress INTEGER DEFAULT 0, "
            + "ext INTEGER DEFAULT 0, remark TEXT)";
    private static final String CREATE_CONFIG = "CREATE TABLE IF NOT EXISTS ubt_config ("
            + "configkey TEXT PRIMARY KEY, configvalue TEXT)";

    public SqliteDBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MSG);
        db.execSQL(CREATE_MSG_RT);
        db.execSQL(CREATE_CONFIG);
    }

    /**
     * Tables missing from an older version are added; stored messages and settings are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
