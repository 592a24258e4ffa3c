package com.cyvelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.Upload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The chat history on the device, one row per message, keyed by the client tag (value). */
public class IMSQLManager {
    private static final String DB_NAME = "kf5_chat.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "im_message";
    private static final int PAGE_SIZE = 20;

    private static final String MESSAGE_ID = "message_id";
    private static final String MESSAGE = "message";
    private static final String TAG = "tag";
    private static final String TYPE = "type";
    private static final String MESSAGE_TYPE = "message_type";
    private static final String IS_COM = "is_com";
    private static final String STATUS = "status";
    private static final String CREATED = "created";
    private static final String UPLOAD_NAME = "upload_name";
    private static final String UPLOAD_TYPE = "upload_type";
    private static final String UPLOAD_URL = "upload_url";
    private static final String UPLOAD_TOKEN = "upload_token";

    private static DBHelper dbHelper;

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + MESSAGE_ID + " INTEGER, " + MESSAGE + " TEXT, " + TAG + " TEXT, " + TYPE + " TEXT, "
                    + MESSAGE_TYPE + " TEXT, " + IS_COM + " INTEGER, " + STATUS + " INTEGER, " + CREATED + " INTEGER, "
                    + UPLOAD_NAME + " TEXT, " + UPLOAD_TYPE + " TEXT, " + UPLOAD_URL + " TEXT, " + UPLOAD_TOKEN + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context.getApplicationContext());
        }
        return dbHelper.getWritableDatabase();
    }

    private static ContentValues toValues(IMMessage message) {
        ContentValues values = new ContentValues();
        values.put(MESSAGE_ID, message.getId());
        values.put(MESSAGE, message.getMessage());
        values.put(TAG, message.getValue());
        values.put(TYPE, message.getType());
        values.put(MESSAGE_TYPE, message.getMessageType() == null ? null : message.getMessageType().name());
        values.put(IS_COM, message.isCom() ? 1 : 0);
        values.put(STATUS, message.getStatus());
        values.put(CREATED, message.getCreated());
        Upload upload = message.getUpload();
        if (upload != null) {
            values.put(UPLOAD_NAME, upload.getName());
            values.put(UPLOAD_TYPE, upload.getType());
            values.put(UPLOAD_URL, upload.getUrl());
        }
        return values;
    }

    private static IMMessage fromCursor(Cursor cursor) {
        IMMessage message = new IMMessage();
        message.setId(cursor.getInt(cursor.getColumnIndex(MESSAGE_ID)));
        message.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
        message.setValue(cursor.getString(cursor.getColumnIndex(TAG)));
        message.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
        String messageType = cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE));
        if (messageType != null) {
            message.setMessageType(MessageType.valueOf(messageType));
        }
        message.setCom(cursor.getInt(cursor.getColumnIndex(IS_COM)) == 1);
        message.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
        message.setCreated(cursor.getLong(cursor.getColumnIndex(CREATED)));
        String uploadType = cursor.getString(cursor.getColumnIndex(UPLOAD_TYPE));
        String uploadUrl = cursor.getString(cursor.getColumnIndex(UPLOAD_URL));
        if (uploadType != null || uploadUrl != null) {
            Upload upload = new Upload();
            upload.setName(cursor.getString(cursor.getColumnIndex(UPLOAD_NAME)));
            upload.setType(uploadType);
            upload.setUrl(uploadUrl);
            message.setUpload(upload);
        }
        return message;
    }

    public static void insertMessage(Context context, IMMessage message) {
        getDatabase(context).insert(TABLE, null, toValues(message));
    }

    public static void updateMessageByTag(Context context, String tag, IMMessage message) {
        getDatabase(context).update(TABLE, toValues(message), TAG + " = ?", new String[]{tag});
    }

    public static void updateMessageSendStatu(Context context, String tag, int status) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        getDatabase(context).update(TABLE, values, TAG + " = ?", new String[]{tag});
    }

    public static void updateUploadTokenByTag(Context context, String tag, String token) {
        ContentValues values = new ContentValues();
        values.put(UPLOAD_TOKEN, token);
        getDatabase(context).update(TABLE, values, TAG + " = ?", new String[]{tag});
    }

    public static void deleteMessageByTag(Context context, String tag) {
        getDatabase(context).delete(TABLE, TAG + " = ?", new String[]{tag});
    }

    public static void deleteMessageByMarkAndContent(Context context, String content, String tag) {
        getDatabase(context).delete(TABLE, MESSAGE + " = ? AND " + TAG + " = ?", new String[]{content, tag});
    }

    /** Deletes the rows of this tag created at or after the given time. */
    public static void deleteDateByTypeAndCreated(Context context, String tag, long created) {
        getDatabase(context).delete(TABLE, TAG + " = ? AND " + CREATED + " >= ?",
                new String[]{tag, String.valueOf(created)});
    }

    public static boolean isContainThisMessage(Context context, int messageId) {
        Cursor cursor = getDatabase(context).rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + MESSAGE_ID + " = ?",
                new String[]{String.valueOf(messageId)});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** The highest server id of the stored messages, 0 when none is stored. */
    public static int getLastMessageId(Context context) {
        Cursor cursor = getDatabase(context).rawQuery("SELECT MAX(" + MESSAGE_ID + ") FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The creation time of the newest stored message, 0 when none is stored. */
    public static long getLastMessageTime(Context context) {
        Cursor cursor = getDatabase(context).rawQuery("SELECT MAX(" + CREATED + ") FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The page of messages created before the given time, oldest first. */
    public static List<IMMessage> getPageMessages(Context context, long current) {
        List<IMMessage> messages = new ArrayList<>();
        Cursor cursor = getDatabase(context).query(TABLE, null, CREATED + " < ?", new String[]{String.valueOf(current)},
                null, null, CREATED + " DESC, _id DESC", String.valueOf(PAGE_SIZE));
        try {
            while (cursor.moveToNext()) {
                messages.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        Collections.reverse(messages);
        return messages;
    }

    /** Closes the database; the next call opens it again. */
    public static synchronized void reset(Context context) {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }
}
