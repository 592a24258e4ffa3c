/*
 * Keeps one process-wide copy of the server's static lists, both in memory and as JSON in a
 * private preferences file, so the lists survive a restart. getInstance creates the single manager
 * on the application context. getStaticData fills the memory copy lazily from the stored JSON.
 * loadStaticData fetches fresh lists, replaces both copies under the manager's lock, and then
 * passes them on to the caller. Reads and writes of staticData lock the same monitor, so a load
 * never interleaves with a lazy read.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.util.JsonUtils;

/** The server's static lists (units, payment types, travel means), kept on the phone after each load. */
public class StaticDataManager {

    private static final String PREFS_NAME = "static_data";
    private static final String KEY_STATIC_DATA = "static_data";

    /**
     * Created once by getInstance and then kept for the life of the process.
     */
    private static StaticDataManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Memory copy of the lists; it stays null until the first successful read from preferences or
     * the first successful load.
     */
    private StaticData staticData;

    private StaticDataManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to a short-lived screen.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized StaticDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new StaticDataManager(context);
        }
        return instance;
    }

    /** The last loaded lists, or null before the first load. */
    public synchronized StaticData getStaticData() {
        if (staticData == null) {
            String json = preferences.getString(KEY_STATIC_DATA, null);
            // An absent or empty stored value leaves staticData null, so the next call reads the
            // preferences again.
            if (!TextUtils.isEmpty(json)) {
                staticData = JsonUtils.fromJson(json, StaticData.class);
            }
        }
        return staticData;
    }

    /** Loads the lists from the server and keeps them. */
    public void loadStaticData(final HttpRequest.ResultCallback<StaticData> callback) {
        HttpRequest<StaticData> request = new HttpRequest<StaticData>(context);
        request.setResultCallback(new HttpRequest.ResultCallback<StaticData>() {
            @Override
            public void onSuccess2(StaticData data) {
                // Locks the same monitor as getStaticData, so the memory copy and the stored JSON
                // are replaced together; apply writes the file in the background.
                synchronized (StaticDataManager.this) {
                    staticData = data;
                    preferences.edit().putString(KEY_STATIC_DATA, JsonUtils.toJson(data)).apply();
                }
                // The caller is told after the lock is released, so a slow callback does not hold
                // up other readers.
                callback.onSuccess2(data);
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                // A failed load leaves both the memory copy and the stored JSON as they were.
                callback.onError2(errorCode, errorMsg);
            }
        });
        request.get("staticData", null, StaticData.class);
    }
}
