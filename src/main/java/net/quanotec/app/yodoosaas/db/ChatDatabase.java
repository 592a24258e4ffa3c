/*
 * Keeps chat data in one SQLite file through a process-wide singleton: contact and blacklist
 * names, group invitations, and pushed system messages with their read status. init must run
 * before the first query, because getDatabase builds the OpenHelper lazily from the stored
 * application context; closeDatabase drops the helper so the next call reopens the file. Every
 * public method is synchronized on the single instance, so the helper and its connection are used
 * by one thread at a time. Message rows are written by saveMessages and read back by building one
 * JSON object per row for JsonUtils to map onto FkbSysMessage.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonObject;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.domain.EasemobUser;
import net.quanotec.app.yodoosaas.domain.InviteMessage;
import net.quanotec.app.yodoosaas.entity.FkbSysMessage;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The local chat store: chat contacts, blacklist, invitations and the system / 费控宝 messages. */
public class ChatDatabase {

    private static final String DATABASE_NAME = "yodoo_chat.db";
    /**
     * Raising this makes onUpgrade run, which drops all four tables and every row in them.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CONTACTS = "contacts";
    private static final String TABLE_BLACKLIST = "blacklist";
    private static final String TABLE_INVITE_MESSAGES = "invite_messages";
    private static final String TABLE_MESSAGES = "fkb_messages";

    private static final String COLUMN_USERNAME = "username";

    private static final String INVITE_ID = "id";
    /**
     * The invitation's sender sits in a column named username, which is the column
     * deleteInviteMessage matches on.
     */
    private static final String INVITE_FROM = "username";
    private static final String INVITE_GROUP_ID = "groupid";
    private static final String INVITE_GROUP_NAME = "groupname";
    private static final String INVITE_REASON = "reason";
    private static final String INVITE_TIME = "time";
    private static final String INVITE_STATUS = "status";

    /** Message columns carry the FkbSysMessage field names, so a row reads back with Gson. */
    private static final String MESSAGE_ID = "msgId";
    private static final String MESSAGE_TITLE = "title";
    private static final String MESSAGE_CONTENT = "msgContent";
    private static final String MESSAGE_URL = "url";
    private static final String MESSAGE_STATUS = "status";
    private static final String MESSAGE_PUSH_TIME = "pushTime";
    private static final String MESSAGE_TO = "toUser";
    private static final String MESSAGE_FROM = "fromUser";

    /**
     * Created eagerly, but it has no Context and opens nothing until init is called.
     */
    private static final ChatDatabase instance = new ChatDatabase();

    private Context context;
    private OpenHelper helper;

    private ChatDatabase() {
    }

    public static ChatDatabase getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        // Only the first context given is kept, and as its application context, so a screen passed
        // in is not held.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    /** Closes the database; the next call opens it again. */
    public synchronized void closeDatabase() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * Not synchronized itself, but it is only reached from synchronized methods, so the lazy
     * creation of the helper happens once.
     */
    private SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new OpenHelper(context);
        }
        // The first call opens the file and runs onCreate or onUpgrade as needed; later calls
        // return the same open connection.
        return helper.getWritableDatabase();
    }

    /** The chat contacts, keyed by chat user name. */
    public synchronized Map<String, EasemobUser> getContacts() {
        // Each value is built from a JSON object holding only the username property, so it carries
        // nothing else from this table.
        Map<String, EasemobUser> contacts = new HashMap<String, EasemobUser>();
        Cursor cursor = getDatabase().query(TABLE_CONTACTS, new String[]{COLUMN_USERNAME}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String username = cursor.getString(0);
                JsonObject json = new JsonObject();
                json.addProperty("username", username);
                contacts.put(username, JsonUtils.<EasemobUser>fromJson(json.toString(), EasemobUser.class));
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /** Replaces the chat contacts with these user names. */
    public synchronized void saveContacts(List<String> names) {
        SQLiteDatabase db = getDatabase();
        // The delete and the inserts share one transaction, so a failure midway leaves the
        // previous list in place.
        db.beginTransaction();
        try {
            // An empty list leaves the table empty.
            db.delete(TABLE_CONTACTS, null, null);
            for (String name : names) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_USERNAME, name);
                // The user name is the primary key, so a name given twice ends up as a single row.
                db.replace(TABLE_CONTACTS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<String> getBlacklist() {
        List<String> names = new ArrayList<String>();
        // No ORDER BY, so the names come back in whatever order SQLite returns them.
        Cursor cursor = getDatabase().query(TABLE_BLACKLIST, new String[]{COLUMN_USERNAME}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /** The invitations, newest first. */
    public synchronized List<InviteMessage> getInviteMessages() {
        List<InviteMessage> messages = new ArrayList<InviteMessage>();
        // A null projection reads every column, which is why each one is then looked up by name;
        // time is an INTEGER, so DESC sorts numerically.
        Cursor cursor = getDatabase().query(TABLE_INVITE_MESSAGES, null, null, null, null, null,
                INVITE_TIME + " DESC");
        try {
            while (cursor.moveToNext()) {
                InviteMessage message = new InviteMessage();
                message.setId(cursor.getInt(cursor.getColumnIndex(INVITE_ID)));
                message.setFrom(cursor.getString(cursor.getColumnIndex(INVITE_FROM)));
                message.setGroupId(cursor.getString(cursor.getColumnIndex(INVITE_GROUP_ID)));
                message.setGroupName(cursor.getString(cursor.getColumnIndex(INVITE_GROUP_NAME)));
                message.setReason(cursor.getString(cursor.getColumnIndex(INVITE_REASON)));
                message.setTime(cursor.getLong(cursor.getColumnIndex(INVITE_TIME)));
                message.setStatus(cursor.getInt(cursor.getColumnIndex(INVITE_STATUS)));
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    public synchronized void updateInviteMessage(int messageId, ContentValues values) {
        // The keys in values must be invitation column names; the id is bound as text, and
        // SQLite's INTEGER affinity on the column lets "7" match row 7.
        getDatabase().update(TABLE_INVITE_MESSAGES, values, INVITE_ID + " = ?",
                new String[]{String.valueOf(messageId)});
    }

    /** Deletes every invitation from this user. */
    public synchronized void deleteInviteMessage(String userName) {
        getDatabase().delete(TABLE_INVITE_MESSAGES, INVITE_FROM + " = ?", new String[]{userName});
    }

    /** The messages sent to this user, newest first. */
    public synchronized List<FkbSysMessage> getMessages(String toChatUsername) {
        return queryMessages(MESSAGE_TO + " = ?", new String[]{toChatUsername});
    }

    /** The messages sent to one user by one sender ("0" system, "1" 费控宝), newest first. */
    public synchronized List<FkbSysMessage> getMessagesBetween(String toChatUsername, String fromChatUsername) {
        return queryMessages(MESSAGE_TO + " = ? AND " + MESSAGE_FROM + " = ?",
                new String[]{toChatUsername, fromChatUsername});
    }

    private List<FkbSysMessage> queryMessages(String selection, String[] selectionArgs) {
        List<FkbSysMessage> messages = new ArrayList<FkbSysMessage>();
        // This order fixes the cursor indices 0 to 5 read below; toUser and fromUser are not read,
        // so the returned messages lack them.
        String[] columns = {MESSAGE_ID, MESSAGE_TITLE, MESSAGE_CONTENT, MESSAGE_URL, MESSAGE_STATUS, MESSAGE_PUSH_TIME};
        // pushTime is TEXT, so rows are sorted as strings, and newest-first holds only while all
        // push times share one fixed-width format.
        Cursor cursor = getDatabase().query(TABLE_MESSAGES, columns, selection, selectionArgs, null, null,
                MESSAGE_PUSH_TIME + " DESC");
        try {
            while (cursor.moveToNext()) {
                JsonObject json = new JsonObject();
                // Property names are the column names, which match the FkbSysMessage fields that
                // JsonUtils fills.
                json.addProperty(MESSAGE_ID, cursor.getInt(0));
                json.addProperty(MESSAGE_TITLE, cursor.getString(1));
                json.addProperty(MESSAGE_CONTENT, cursor.getString(2));
                json.addProperty(MESSAGE_URL, cursor.getString(3));
                json.addProperty(MESSAGE_STATUS, cursor.getInt(4));
                json.addProperty(MESSAGE_PUSH_TIME, cursor.getString(5));
                messages.add(JsonUtils.<FkbSysMessage>fromJson(json.toString(), FkbSysMessage.class));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    /** Keeps messages from this sender ("0" system, "1" 费控宝) for the signed-in user; a known message keeps its read status. */
    public synchronized void saveMessages(List<FkbSysMessage> messages, String chatUsername) {
        User user = YodooApplication.getInstance().getLoginUser();
        // Rows are filed under the signed-in user's mobile, so the user names passed to
        // getMessages and markMessages must be that mobile to match; with nobody signed in the
        // column is null, and no "= ?" filter ever matches it.
        String toUser = user == null ? null : user.getMobile();
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (FkbSysMessage message : messages) {
                ContentValues values = new ContentValues();
                values.put(MESSAGE_TITLE, message.getTitle());
                values.put(MESSAGE_CONTENT, message.getMsgContent());
                values.put(MESSAGE_URL, message.getUrl());
                values.put(MESSAGE_PUSH_TIME, message.getPushTime());
                values.put(MESSAGE_TO, toUser);
                values.put(MESSAGE_FROM, chatUsername);
                // The update leaves out id and status, so a message already stored gets new text,
                // URL, time and addressing while its read status stays as it was.
                int updated = db.update(TABLE_MESSAGES, values, MESSAGE_ID + " = ?",
                        new String[]{String.valueOf(message.getMsgId())});
                if (updated == 0) {
                    // Id and status are added only for the insert, after the update has run: msgId
                    // 42 stored with status 1 and arriving with status 0 updates one row and keeps
                    // 1, while a new msgId 43 updates none and is inserted with its own status.
                    values.put(MESSAGE_ID, message.getMsgId());
                    values.put(MESSAGE_STATUS, message.getStatus());
                    db.insert(TABLE_MESSAGES, null, values);
                }
            }
            // Every message in the list is committed together, or none are.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes one message; the only caller passes the message id as text. */
    public synchronized void deleteMessages(String msgId) {
        // The text id is compared against an INTEGER column, and SQLite's numeric affinity makes
        // "42" match the row with id 42.
        getDatabase().delete(TABLE_MESSAGES, MESSAGE_ID + " = ?", new String[]{msgId});
    }

    /** Marks as read the messages from this sender to this user. */
    public synchronized void markMessages(String chatUsername, String moxiaId) {
        ContentValues values = new ContentValues();
        // 1 marks a message read; rows inserted without a status default to 0.
        values.put(MESSAGE_STATUS, 1);
        getDatabase().update(TABLE_MESSAGES, values, MESSAGE_FROM + " = ? AND " + MESSAGE_TO + " = ?",
                new String[]{chatUsername, moxiaId});
    }

    public synchronized void updateMessage(int id, ContentValues values) {
        // The keys in values must be message column names, such as status to change a single
        // message's read state.
        getDatabase().update(TABLE_MESSAGES, values, MESSAGE_ID + " = ?", new String[]{String.valueOf(id)});
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Names are primary keys, so each contact or blacklisted name appears at most once.
            db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (" + COLUMN_USERNAME + " TEXT PRIMARY KEY)");
            db.execSQL("CREATE TABLE " + TABLE_BLACKLIST + " (" + COLUMN_USERNAME + " TEXT PRIMARY KEY)");
            db.execSQL("CREATE TABLE " + TABLE_INVITE_MESSAGES + " (" + INVITE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + INVITE_FROM + " TEXT, " + INVITE_GROUP_ID + " TEXT, " + INVITE_GROUP_NAME + " TEXT, "
                    + INVITE_REASON + " TEXT, " + INVITE_TIME + " INTEGER, " + INVITE_STATUS + " INTEGER)");
            // msgId is INTEGER PRIMARY KEY, so the server's message id becomes the rowid, and
            // status defaults to 0.
            db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (" + MESSAGE_ID + " INTEGER PRIMARY KEY, "
                    + MESSAGE_TITLE + " TEXT, " + MESSAGE_CONTENT + " TEXT, " + MESSAGE_URL + " TEXT, "
                    + MESSAGE_STATUS + " INTEGER DEFAULT 0, " + MESSAGE_PUSH_TIME + " TEXT, "
                    + MESSAGE_TO + " TEXT, " + MESSAGE_FROM + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Nothing survives an upgrade: every table is dropped and created again empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLACKLIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_INVITE_MESSAGES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
            onCreate(db);
        }
    }
}
