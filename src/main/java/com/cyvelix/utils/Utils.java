/*
 * Static helpers for activities: hiding and showing the soft keyboard, starting the camera or the
 * picture picker, formatting a timestamp, checking connectivity, checking email, phone and
 * file-type strings, copying a file, and turning a JSON answer into chat text. The methods share
 * no state and don't call each other. The camera and gallery starters use two fixed request codes,
 * so the caller's onActivityResult can tell their results apart.
 */
package com.cyvelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** Helpers of the help-center screens: keyboard, camera/gallery, formats, network and files. */
public class Utils {

    /** Request code of the gallery pick; results come back in onActivityResult. */
    private static final int REQUEST_CODE_CHOICE_IMAGE = 100;
    /** Request code of the camera capture. */
    private static final int REQUEST_CODE_CAPTURE = 200;

    /**
     * A null EditText makes this a no-op. Otherwise the keyboard is closed through the EditText's
     * window token, with flags 0.
     */
    public static void hideSoftInput(Activity activity, EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * SHOW_IMPLICIT marks the request as not made explicitly by the user. A null EditText or a
     * missing InputMethodManager makes this a no-op.
     */
    public static void showSoftInput(Activity activity, EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The camera writes the full picture into the given file, and the result comes back under
     * REQUEST_CODE_CAPTURE. From Android 7 the uri authority is the package name plus
     * ".fileprovider", which must match a FileProvider the app declares. getUriForFile throws
     * IllegalArgumentException for a file outside that provider's paths.
     */
    public static void capturePicture(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android 7 a file uri may not leave the app: the camera gets one of the app's FileProvider.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file) : Uri.fromFile(file));
        // The camera app needs write access to the content uri to store the picture in it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    /** Opens the picture picker for up to maxCount pictures. */
    public static void choiceImage(Activity activity, int maxCount) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // maxCount only decides whether multiple selection is allowed. The count itself isn't
        // passed on, so 1 gives single selection and both 2 and 9 simply allow several.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        activity.startActivityForResult(intent, REQUEST_CODE_CHOICE_IMAGE);
    }

    /** Formats a time in milliseconds as yyyy-MM-dd HH:mm:ss. */
    public static String getAllTimeSecond(long time) {
        // A new formatter is made on each call because SimpleDateFormat isn't thread-safe. The
        // device's default time zone applies, and the pattern is all digits, so the locale changes
        // nothing visible.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /**
     * Returns true only when an active network exists and reports connected. Returns false when
     * there is no ConnectivityManager or no active network.
     */
    public static boolean isNetworkUable(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email)
                && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    public static boolean isPhoneNumber(String phone) {
        // Only 11 digits starting with 1 pass, such as "1" followed by ten digits. A leading "+",
        // a country code or spaces make it fail.
        return !TextUtils.isEmpty(phone) && Pattern.matches("^1\\d{10}$", phone);
    }

    /**
     * The argument may be either a bare extension or a MIME type, compared in lower case. "PNG"
     * and "image/webp" pass, but "jpg " with a trailing space does not.
     */
    public static boolean isImage(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        String t = type.toLowerCase();
        return t.equals("jpg") || t.equals("jpeg") || t.equals("png") || t.equals("gif") || t.equals("bmp")
                || t.startsWith("image");
    }

    public static boolean isAMR(String type) {
        // Matches "amr" anywhere in the string, ignoring case, so both "audio/AMR" and "file.amr"
        // count.
        return !TextUtils.isEmpty(type) && type.toLowerCase().contains("amr");
    }

    /**
     * Any existing target is overwritten, and the result of mkdirs is ignored, so an impossible
     * path fails when the target is opened. IOExceptions propagate, and a target written partway
     * stays on disk.
     */
    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The nested finally blocks close the output before the input. The source is still closed
        // when opening the target fails.
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    // read may fill less than the buffer, so only len bytes are written each
                    // round.
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Turns the robot's answer into the text shown in the chat: its "message", or the titles of
     * the suggested "documents" one a line; anything else is shown as it came.
     */
    public static String dealAIMessage(String json) {
        // "message" wins over "documents". A titleless document adds an empty line, since
        // optString gives "". For {"documents":[{"title":"A"},{"title":"B"}]} the result is
        // "A\nB", and an empty array gives "". Text that isn't JSON, or an object with neither
        // key, comes back unchanged.
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("message")) {
                return object.getString("message");
            }
            if (object.has("documents")) {
                JSONArray documents = object.getJSONArray("documents");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < documents.length(); i++) {
                    JSONObject document = documents.getJSONObject(i);
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(document.optString("title"));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
