/*
 * Holds static helpers the rest of the app calls directly: regular-expression checks and
 * formatting of user input, calendar-day arithmetic in the phone's time zone, storage and manifest
 * lookups, runtime-permission requests, view sizing and launching outside screens. Only two
 * methods leave state behind. setLanguage changes the process default locale and the application
 * resources' configuration, and fitListViewHeightOnChange leaves an observer on the adapter.
 * Permission-guarded actions such as callPhone return early after asking, so the screen must
 * repeat them from its permission callback. Many methods only forward to one implementation, so a
 * behaviour change belongs in the target method.
 */
package net.quanotec.app.yodoosaas.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.entity.Device;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** App-wide helpers: input checks, storage paths, permissions, sizes, dates and a few system intents. */
public class AppUtils2 {

    /**
     * Exactly eleven characters, a 1 followed by ten digits, with no plus sign or country code.
     */
    private static final String MOBILE = "^1\\d{10}$";
    /**
     * The local part allows word characters, dots, plus and dash. The domain needs at least one
     * dotted part, so a bare host name with no dot fails.
     */
    private static final String EMAIL = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
    /**
     * Milliseconds in one day (86,400,000), used to cut a local timestamp into whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    // ---- input checks ----

    public static boolean isEmail(String text) {
        // Surrounding spaces are trimmed before matching, and null gives false.
        return text != null && text.trim().matches(EMAIL);
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidMobile(String text) {
        return text != null && text.trim().matches(MOBILE);
    }

    public static boolean isMobileNumber(String text) {
        return isValidMobile(text);
    }

    public static boolean isMobile(String text) {
        return isValidMobile(text);
    }

    /** A phone number of any country: 5 to 15 digits. */
    public static boolean isValidPhone(String text) {
        // Only digits are allowed after trimming, so a plus, spaces or dashes fail here even
        // though isPhoneNumber accepts them.
        return text != null && text.trim().matches("^\\d{5,15}$");
    }

    /** A mobile or fixed-line number (digits with an optional +, dashes or spaces). */
    public static boolean isPhoneNumber(String text) {
        // Six to twenty characters: an optional plus, a digit first and a digit last, and digits,
        // spaces or dashes between. For example, '+12 345-678' passes.
        return text != null && text.trim().matches("^\\+?[0-9][0-9 -]{4,18}[0-9]$");
    }

    public static boolean isLetters(String text) {
        // The text is not trimmed, so a leading or trailing space fails. An empty string also
        // fails, because the pattern needs at least one letter.
        return text != null && text.matches("^[a-zA-Z]+$");
    }

    /** Latin letters and spaces only (names as written in a passport). */
    public static boolean isEnglish(String text) {
        return text != null && text.matches("^[a-zA-Z ]+$");
    }

    public static boolean checkFlightNo(String flightNo) {
        // The code is trimmed and upper-cased first, so ' mu5101' passes as MU5101: two letters or
        // digits, then three or four digits.
        return flightNo != null && flightNo.trim().toUpperCase(Locale.US).matches("^[A-Z0-9]{2}\\d{3,4}$");
    }

    /** A company name compared without spaces and with half-width brackets. */
    public static String normalizeName(String name) {
        if (name == null) {
            return "";
        }
        // Full-width brackets become ASCII ones and every whitespace character is removed, so 'Foo
        // Co （Bar）' becomes 'FooCo(Bar)'. Null gives an empty string, so comparisons never see
        // null.
        return name.replace('（', '(').replace('）', ')').replaceAll("\\s", "");
    }

    /** "13812345678" as "138****5678". */
    public static String maskMobile(String mobile) {
        // Null, or text shorter than seven characters, comes back unchanged. Longer input keeps
        // its first three and last four characters around four asterisks.
        if (mobile == null || mobile.length() < 7) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** "13812345678" as "138 1234 5678". */
    public static String formatMobile(String mobile) {
        // Only exactly eleven characters are split 3-4-4. Anything else, null included, is
        // returned as given.
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7);
    }

    /** The last six characters of an invoice check code, the part the tax site asks for. */
    public static String getDisplayText(Context context, String checkCode) {
        if (TextUtils.isEmpty(checkCode)) {
            return "";
        }
        // A code of six or fewer characters is shown whole. A 20-character code keeps only its
        // characters at positions 14 to 19.
        return checkCode.length() > 6 ? checkCode.substring(checkCode.length() - 6) : checkCode;
    }

    public static String listToString(List<String> list) {
        // Items are joined with commas and no spaces, and both a null list and an empty list give
        // an empty string.
        return list == null ? "" : TextUtils.join(",", list);
    }

    /** MD5 of the text as 32 lower-case hex digits. */
    public static String hash(String text) {
        try {
            // A null text throws NullPointerException here, and it is not caught.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so byte -1 prints as ff.
                // Every byte always gives two digits, 32 in total.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions become unchecked. MD5 and UTF-8 must exist on every Java
            // platform, so these branches are not expected to run.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The address with its %-escapes decoded. */
    public static String decodeUrl(String url) {
        try {
            // Decoding also turns '+' into a space, as form decoding does.
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        } catch (IllegalArgumentException e) {
            // A malformed escape such as %zz makes the decoder throw, and the input is then
            // returned untouched.
            return url;
        }
    }

    /** The address with forward slashes, spaces escaped and a scheme. */
    public static String normalizeUrl(String url) {
        // Backslashes become slashes and spaces become %20, so ' host\a b' becomes 'host/a%20b'. A
        // null url throws here.
        String result = url.trim().replace('\\', '/').replace(" ", "%20");
        if (!result.startsWith("http://") && !result.startsWith("https://") && !result.startsWith("file:")
                && !result.startsWith("/")) {
            result = "http://" + result;
        }
        return result;
    }

    // ---- dates ----

    /** The day since 1970 (in this phone's time zone) the moment falls on. */
    public static long toDayNumber(long millis) {
        // The zone offset in force at that instant is added, so the division splits at local
        // midnight. In UTC+8, 20:00 UTC on day 0 (72,000,000 ms) becomes 100,800,000 ms, which is
        // day 1.
        return (millis + TimeZone.getDefault().getOffset(millis)) / DAY;
    }

    /** Calendar days from start to end, counting both (the same day gives 1). */
    public static int getDaysBetween(Date start, Date end) {
        // Both ends become local day numbers, so the time of day is ignored. Monday 23:00 to
        // Wednesday 01:00 gives 2 + 1 = 3, and an end one day before the start gives 0.
        return (int) (toDayNumber(end.getTime()) - toDayNumber(start.getTime())) + 1;
    }

    public static String getWeekDay(Context context, Date date) {
        // Returns the short weekday name in the default locale, such as Mon in English. A new
        // formatter per call means no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(date);
    }

    public static String getDayText(Context context, Date date) {
        return getWeekDay(context, date);
    }

    // ---- storage ----

    public static boolean hasSdCard() {
        // Only MEDIA_MOUNTED counts, so a read-only mount reports no card.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardAvailable() {
        return hasSdCard();
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getSdcardPath() {
        return getSdCardPath();
    }

    public static String getExternalPath() {
        return getSdCardPath();
    }

    /** The app's private files folder. */
    public static String getDataDir() {
        // The path comes from the application singleton, so it needs no Context but does need the
        // application object to exist.
        return YodooApplication.getInstance().getFilesDir().getAbsolutePath();
    }

    // ---- app and device ----

    /** A meta-data value of the application in the manifest. */
    public static String getConfigValue(Context context, String key) {
        try {
            // The metaData bundle is only filled when GET_META_DATA is passed.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Numbers and booleans in meta-data come back through toString, so 10 becomes "10". A
            // missing bundle, key or package gives an empty string, never null.
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns 0 when the app's own package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** This phone as the server registers it: device id (when readable), model and Android version. */
    public static Device getDevice(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The id stays null when there is no telephony service or when reading it is refused
            // with SecurityException.
            deviceId = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            deviceId = null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("deviceID", deviceId);
        json.addProperty("deviceName", Build.MODEL);
        json.addProperty("systemVersion", Build.VERSION.RELEASE);
        // Gson turns the JSON object into a Device by field name, so these three property names
        // must match Device's fields or serialized names.
        return new Gson().fromJson(json, Device.class);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Needs an active network that is connected, so a network that is still connecting gives
        // false.
        return info != null && info.isConnected();
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package is checked, and the first match
            // decides.
            if (process.processName.equals(context.getPackageName())) {
                // Only foreground importance counts, so a process that is visible but not in the
                // foreground gives false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // Also returns false when this process is absent from the list.
        return false;
    }

    public static boolean isPad(Context context) {
        // Masks out the size bits. LARGE and XLARGE both count, because the size constants
        // increase with screen size.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipop() {
        return hasLollipop();
    }

    public static boolean isLollipopOrAbove() {
        return hasLollipop();
    }

    public static boolean isTranslucentStatusSupported() {
        // True on KitKat (API 19) or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isImmersiveSupported() {
        return isTranslucentStatusSupported();
    }

    /** Whether city names are shown in English (language setting 2). */
    public static boolean useTempName(Context context) {
        // Reads the stored language setting, which is 0 when never stored, so only an explicit
        // setting of 2 returns true.
        return PreferenceHelper.getInstance(context).getInt("language_type", 0) == 2;
    }

    /** Applies a language setting (0 as the system, 1 Chinese, 2 English) to the app's resources. */
    public static void setLanguage(Context context, int languageType) {
        // Settings 1 and 2 pick fixed locales. Setting 0, or any other value, takes the system
        // locale from Resources.getSystem(), which ignores the app's own override.
        Locale locale = languageType == 1 ? Locale.SIMPLIFIED_CHINESE
                : languageType == 2 ? Locale.ENGLISH : Resources.getSystem().getConfiguration().locale;
        // Also the default: screens reset their resources' configuration to the defaults (BaseActivity.getResources).
        Locale.setDefault(locale);
        // Changes the application's resources, so screens created afterwards see the new locale. A
        // screen already shown keeps its text until it is recreated.
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // ---- permissions ----

    /** True when all are granted; otherwise asks for them (answer in onRequestPermissionsResult) and returns false. */
    public static boolean checkPermissions(Activity activity, int requestCode, String[] permissions) {
        // An empty array returns true without asking for anything.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // At the first missing permission the whole array is requested, granted ones
                // included, and the loop stops. The answer arrives later in the screen's callback
                // with this requestCode.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermission(Activity activity, int requestCode, String[] permissions) {
        return checkPermissions(activity, requestCode, permissions);
    }

    public static boolean requestPermission(Activity activity, int requestCode, String[] permissions) {
        return checkPermissions(activity, requestCode, permissions);
    }

    public static boolean requestPermissions(Activity activity, int requestCode, String[] permissions) {
        return checkPermissions(activity, requestCode, permissions);
    }

    public static boolean isAllGranted(int[] grantResults) {
        // Null or empty results count as refused, so they never read as granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(int[] grantResults) {
        return isAllGranted(grantResults);
    }

    public static boolean isPermissionGranted(int[] grantResults) {
        return isAllGranted(grantResults);
    }

    public static boolean allGranted(int[] grantResults) {
        return isAllGranted(grantResults);
    }

    public static boolean checkGranted(int[] grantResults) {
        return isAllGranted(grantResults);
    }

    /** A refused permission: the screen gives up what it was about to do. */
    public static void cancelPending(Activity activity) {
        // The result is set before finish, so the calling screen receives RESULT_CANCELED.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    // ---- views ----

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. At density 3.0, 10.3dp is 30.9 +
        // 0.5 = 31.4, which becomes 31 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name, and gives 0 when no such id exists.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Makes a list inside a scroll view as tall as all its rows. */
    public static void setListViewHeight(Context context, ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view, and measured with unspecified width
            // and height.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so three 48 px rows with a 1 px divider give 144 + 2 =
        // 146. The layout params must already exist, so the list must already be in a layout.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    public static void fitListViewHeight(Context context, ListView listView) {
        setListViewHeight(context, listView);
    }

    /** Keeps a list inside a scroll view as tall as all its rows each time its adapter's data changes. */
    public static void fitListViewHeightOnChange(final Context context, final ListView listView) {
        // The adapter must be set before this call. Each call adds one more observer, and the
        // height is refit only on onChanged, not on onInvalidated.
        listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                setListViewHeight(context, listView);
            }
        });
    }

    /** Makes a grid inside a scroll view as tall as all its rows. */
    public static void setGridViewHeight(GridView gridView, int numColumns) {
        ListAdapter adapter = gridView.getAdapter();
        // With no adapter or no items, nothing changes and the previous height stays.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Only the first cell is measured, and its height is used for every row.
        View item = adapter.getView(0, null, gridView);
        item.measure(0, 0);
        // Rounds up, so 7 cells in 3 columns give (7 + 2) / 3 = 3 rows. numColumns must be greater
        // than zero.
        int rows = (adapter.getCount() + numColumns - 1) / numColumns;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = item.getMeasuredHeight() * rows;
        gridView.setLayoutParams(params);
    }

    /** Shows "label value" with the value in the given colour. */
    public static void setLabelText(String label, String value, Context context, int color, TextView textView) {
        // A null value shows only the label, while a null label throws when its length is taken.
        String text = label + (value == null ? "" : value);
        SpannableString span = new SpannableString(text);
        // The colour runs from the end of the label to the end of the text. An empty value gives
        // an empty span, and the label keeps the view's own colour.
        span.setSpan(new ForegroundColorSpan(color), label.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    /** Like setLabelText, for a value the user taps (the text view handles the click). */
    public static void setClickableText(String label, String value, Context context, int color, TextView textView) {
        setLabelText(label, value, context, color, textView);
        // Only makes the view accept clicks; the caller sets the click listener.
        textView.setClickable(true);
    }

    /** Turns an expand arrow down (expanded) or back. */
    public static void rotateArrow(Context context, ImageView arrow, boolean expanded) {
        // The rotation is absolute, so calling twice with the same state turns no further. The
        // turn takes 200 ms.
        arrow.animate().rotation(expanded ? 180f : 0f).setDuration(200).start();
    }

    public static void hideSoftInput(Activity activity) {
        // Without a focused view there is no window token, so nothing is hidden.
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ---- system intents ----

    public static void copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The plain text, with a null label, replaces whatever the clipboard held.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** Calls the number, first asking for the phone permission with requestCode if needed. */
    public static void callPhone(String phone, Activity activity, int requestCode) {
        // If the permission is missing, it is requested and nothing is dialled. The screen must
        // call again from onRequestPermissionsResult with the same requestCode.
        if (!checkPermissions(activity, requestCode, new String[]{Manifest.permission.CALL_PHONE})) {
            return;
        }
        // ACTION_CALL places the call at once, unlike ACTION_DIAL, which only opens the dialler.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    public static void sendEmail(Context context, String[] to) {
        // A bare mailto address with the recipients in EXTRA_EMAIL limits the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        startOutside(context, intent);
    }

    /** Opens the app's page in a market app (marketPackage if installed, else any). */
    public static void openMarket(Context context, String appPackage, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        intent.setPackage(marketPackage);
        // If the named market app cannot handle the link, for example because it is not installed,
        // the package is cleared so any handler of market links may open it.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        startOutside(context, intent);
    }

    public static void openWeChat(Context context) {
        // The intent is null when the package is not installed or has no launcher screen, and then
        // nothing happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent != null) {
            startOutside(context, intent);
        }
    }

    public static void openOfficialWechat(Context context) {
        openWeChat(context);
    }

    public static void openWeixinPage(Context context) {
        openWeChat(context);
    }

    private static void startOutside(Context context, Intent intent) {
        // Starting a screen from a context that is not an Activity needs a new task, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing handler is only logged, so callers never see an exception from here.
            e.printStackTrace();
        }
    }
}
