/*
 * Keeps the gesture password and the count of attempts left in the private "gesture_lock"
 * preferences, and launches GestureLockActivity with a status. Every instance reads and writes the
 * same preferences file, so values saved through one are seen by all. The gesture is stored as
 * comma-joined cell ids, so saveGesture and getGesture must stay in the same format.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.quanotec.app.yodoosaas.activity.GestureLockActivity;

import java.util.List;

/**
 * Stores the gesture password (the cell ids in drawing order) and the attempts left, and opens
 * the gesture screen.
 */
public class GestureLockManager {

    private static final String PREFS_NAME = "gesture_lock";
    private static final String KEY_GESTURE = "gesture";
    private static final String KEY_REMAINING = "remaining_count";
    private static final int MAX_ATTEMPTS = 5;

    private Context context;
    private SharedPreferences preferences;

    private GestureLockManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static GestureLockManager getInstance(Context context) {
        return new GestureLockManager(context);
    }

    public boolean isPasswordSet() {
        return !TextUtils.isEmpty(preferences.getString(KEY_GESTURE, null));
    }

    public void saveGesture(List<Integer> cells) {
        // A drawing through cells 0, 4 and 8 is saved as "0,4,8". apply writes to disk in the
        // background, but later reads in this process see the value at once.
        preferences.edit().putString(KEY_GESTURE, TextUtils.join(",", cells)).apply();
    }

    /**
     * Returns an empty array when nothing is saved. Otherwise it returns the cells in drawing
     * order, so "0,4,8" gives {0, 4, 8}.
     */
    public int[] getGesture() {
        String value = preferences.getString(KEY_GESTURE, null);
        if (TextUtils.isEmpty(value)) {
            return new int[0];
        }
        String[] parts = value.split(",");
        int[] cells = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            cells[i] = Integer.parseInt(parts[i]);
        }
        return cells;
    }

    public void clearGesture() {
        // Removing the attempts count too means the next read falls back to 5.
        preferences.edit().remove(KEY_GESTURE).remove(KEY_REMAINING).apply();
    }

    public int getRemainingCount() {
        // Until a count is stored, or after clearGesture, the attempts left read as 5.
        return preferences.getInt(KEY_REMAINING, MAX_ATTEMPTS);
    }

    /**
     * The count is stored as given. Nothing here keeps it within 0–5.
     */
    public void setRemainingCount(int count) {
        preferences.edit().putInt(KEY_REMAINING, count).apply();
    }

    public void start(GestureLockActivity.GestureStatus status) {
        Intent intent = new Intent(context, GestureLockActivity.class);
        intent.putExtra("gestureStatus", status);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
