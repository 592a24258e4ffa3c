/*
 * Launches ChooseColleaguesActivity with different option sets and reads back the chosen chat ids
 * from the returned intent. All launches go through start, which asks for a result only when the
 * context is an Activity. The four getters are the same lookup of "newmembers" under different
 * names.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.quanotec.app.yodoosaas.activity.ChooseColleaguesActivity;

/**
 * Starts the colleague picker (ChooseColleaguesActivity) and reads the chat ids it returns in
 * "newmembers".
 */
public class ContactPicker {

    private static final String EXTRA_MEMBERS = "newmembers";

    /** With no options: a new group's members (the picker reads its options from the extras). */
    public static void pickContacts(Context context, int requestCode) {
        // An empty Bundle is attached, so the picker finds an extras object even though no option
        // is set.
        start(context, new Intent(context, ChooseColleaguesActivity.class).putExtras(new Bundle()), requestCode);
    }

    /**
     * Opens the picker with the given members already chosen.
     */
    public static void choose(Context context, int titleRes, boolean singleChecked, String orgCode,
                              String[] chosen, int requestCode) {
        Intent intent = new Intent(context, ChooseColleaguesActivity.class);
        intent.putExtra("title", context.getString(titleRes));
        // The key is spelled "signleChecked", and the picker must read exactly this spelling.
        intent.putExtra("signleChecked", singleChecked);
        intent.putExtra("orgCode", orgCode);
        intent.putExtra("oldmembers", chosen);
        start(context, intent, requestCode);
    }

    /**
     * Opens the picker for an organisation with the given members already chosen and, when
     * showClean is set, a button that clears the choice.
     */
    public static void startPicker(Context context, int titleRes, String orgCode, boolean showClean,
                                   String[] picked, int requestCode) {
        Intent intent = new Intent(context, ChooseColleaguesActivity.class);
        intent.putExtra("title", context.getString(titleRes));
        intent.putExtra("orgCode", orgCode);
        intent.putExtra("showClean", showClean);
        intent.putExtra("oldmembers", picked);
        start(context, intent, requestCode);
    }

    /**
     * From a non-Activity context no result can come back, so the picker opens in a new task and
     * onActivityResult is never called for requestCode.
     */
    private static void start(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns null both when no intent came back, for example after a cancel, and when it holds no
     * "newmembers" array. Callers must handle null.
     */
    public static String[] getSelectedIds(Intent data) {
        return data == null ? null : data.getStringArrayExtra(EXTRA_MEMBERS);
    }

    public static String[] getSelected(Intent data) {
        return getSelectedIds(data);
    }

    public static String[] getMembers(Intent data) {
        return getSelectedIds(data);
    }

    public static String[] getPickedUsers(Intent data) {
        return getSelectedIds(data);
    }
}
