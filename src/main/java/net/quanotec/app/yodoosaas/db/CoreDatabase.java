/*
 * Stores colleagues and chat groups in one SQLite file, each row holding the numeric id, the chat
 * id and the whole entity as JSON, behind a process-wide singleton. init must run first so
 * getDatabase can build the OpenHelper from the application context; closeDatabase drops the
 * helper and the next call reopens it. Writes go through toValues, which serialises the entity and
 * stores an empty chat id as null, and reads parse the JSON back and key the results by numeric id
 * or chat id. Every public method is synchronized on the one instance.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.JsonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The local store of colleagues and chat groups (each row keeps the server JSON of the entity). */
public class CoreDatabase {

    private static final String DATABASE_NAME = "yodoo_core.db";
    /**
     * Raising this makes onUpgrade run, which drops both tables and their rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_USERS = "users";
    private static final String TABLE_GROUPS = "chat_groups";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_EASEMOB_ID = "easemob_id";
    private static final String COLUMN_JSON = "json";

    private static final CoreDatabase instance = new CoreDatabase();

    private Context context;
    private OpenHelper helper;

    private CoreDatabase() {
    }

    public static CoreDatabase getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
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

    private SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new OpenHelper(context);
        }
        return helper.getWritableDatabase();
    }

    /** Every stored user, keyed by user id. */
    public synchronized Map<String, User> getUsers() {
        // A LinkedHashMap keeps the cursor's row order; user ids become string keys, so 17 is
        // stored under "17".
        Map<String, User> users = new LinkedHashMap<String, User>();
        Cursor cursor = getDatabase().query(TABLE_USERS, new String[]{COLUMN_JSON}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                User user = JsonUtils.fromJson(cursor.getString(0), User.class);
                users.put(String.valueOf(user.getId()), user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    /** The stored users one can chat with, keyed by chat id. */
    public synchronized Map<String, User> getContactUsers() {
        Map<String, User> users = new LinkedHashMap<String, User>();
        // Together the two tests leave out users whose chat id is null or empty, since those
        // cannot be chatted with.
        Cursor cursor = getDatabase().query(TABLE_USERS, new String[]{COLUMN_JSON},
                COLUMN_EASEMOB_ID + " IS NOT NULL AND " + COLUMN_EASEMOB_ID + " != ?", new String[]{""},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                User user = JsonUtils.fromJson(cursor.getString(0), User.class);
                // If two users share a chat id, the later row replaces the earlier one in the map.
                users.put(user.getEasemobId(), user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    public synchronized void saveUsers(List<User> users) {
        SQLiteDatabase db = getDatabase();
        // One transaction, so either the whole list is saved or none of it.
        db.beginTransaction();
        try {
            for (User user : users) {
                // replace on the id primary key overwrites the earlier row for the same user,
                // refreshing its JSON and chat id.
                db.replace(TABLE_USERS, null, toValues(user.getId(), user.getEasemobId(), user));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void saveUser(User user) {
        getDatabase().replace(TABLE_USERS, null, toValues(user.getId(), user.getEasemobId(), user));
    }

    public synchronized void deleteUser(int userId) {
        getDatabase().delete(TABLE_USERS, COLUMN_ID + " = ?", new String[]{String.valueOf(userId)});
    }

    /** Every stored group, keyed by its chat id. */
    public synchronized Map<String, Group> getGroups() {
        Map<String, Group> groups = new LinkedHashMap<String, Group>();
        Cursor cursor = getDatabase().query(TABLE_GROUPS, new String[]{COLUMN_JSON}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Group group = JsonUtils.fromJson(cursor.getString(0), Group.class);
                // The key comes from the parsed JSON; groups without a chat id all land on the
                // same null key, so only the last one is kept.
                groups.put(group.getEasemobId(), group);
            }
        } finally {
            cursor.close();
        }
        return groups;
    }

    public synchronized void saveGroup(Group group) {
        getDatabase().replace(TABLE_GROUPS, null, toValues(group.getId(), group.getEasemobId(), group));
    }

    public synchronized void deleteGroup(int groupId) {
        getDatabase().delete(TABLE_GROUPS, COLUMN_ID + " = ?", new String[]{String.valueOf(groupId)});
    }

    /**
     * Used for both users and groups; an empty chat id is stored as null, which keeps such rows
     * out of getContactUsers.
     */
    private static ContentValues toValues(int id, String easemobId, Object entity) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_EASEMOB_ID, TextUtils.isEmpty(easemobId) ? null : easemobId);
        values.put(COLUMN_JSON, JsonUtils.toJson(entity));
        return values;
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is INTEGER PRIMARY KEY, so the server id becomes the rowid; json is NOT NULL, so
            // a row without JSON is rejected.
            db.execSQL("CREATE TABLE " + TABLE_USERS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_EASEMOB_ID + " TEXT, " + COLUMN_JSON + " TEXT NOT NULL)");
            db.execSQL("CREATE TABLE " + TABLE_GROUPS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_EASEMOB_ID + " TEXT, " + COLUMN_JSON + " TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade keeps nothing: both tables are dropped and created again empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
            onCreate(db);
        }
    }
}
