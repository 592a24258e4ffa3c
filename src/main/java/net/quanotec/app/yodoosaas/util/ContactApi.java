/*
 * Collects every phone entry in the address book as Contact objects and hands them to an
 * HttpRequest.ResultCallback. loadContacts first checks the contacts permission, then queries on a
 * new background thread. Both the result and any error are posted back to the main looper, so the
 * callback always runs on the UI thread. The instance keeps only the Activity, which is used for
 * the permission request and the content resolver.
 */
package net.quanotec.app.yodoosaas.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's address book (name and number of each entry) off the main thread.
 */
public class ContactApi {

    private Activity activity;
    private Gson gson = new Gson();

    private ContactApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call returns a new instance, so no loaded data is shared between callers.
     */
    public static ContactApi getInstance(Activity activity) {
        return new ContactApi(activity);
    }

    /**
     * Without the contacts permission this only requests it with requestCode; the caller loads
     * again once it is granted. The result is a List of Contact delivered on the main thread.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void loadContacts(int requestCode, final HttpRequest.ResultCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
            return;
        }
        // The handler is bound to the main looper, not the caller's, so the callback lands on the
        // UI thread even if loadContacts is called from elsewhere.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Contact> contacts = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // The query reads one row per phone number, ordered by display name. A person
                    // with two numbers therefore becomes two Contacts, and a null cursor simply
                    // yields an empty list.
                    cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER},
                            null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    while (cursor != null && cursor.moveToNext()) {
                        JsonObject json = new JsonObject();
                        json.addProperty("name", cursor.getString(0));
                        String number = cursor.getString(1);
                        // Spaces and hyphens are removed, so "12 34-56" is stored as "123456". A
                        // missing number stays null.
                        json.addProperty("phoneNumber", number == null ? null : number.replaceAll("[\\s-]", ""));
                        // Going through a JsonObject lets Gson fill Contact by the field names
                        // "name" and "phoneNumber".
                        contacts.add(gson.fromJson(json, Contact.class));
                    }
                } catch (final Exception e) {
                    // Any failure reports code -1 with the exception message, which may be null.
                    // The return skips the success post, while finally still closes the cursor.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError2(-1, e.getMessage());
                        }
                    });
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess2(contacts);
                    }
                });
            }
        }).start();
    }
}
