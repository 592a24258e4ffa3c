/*
 * Static helpers and shared counters that BaseActivity calls from its lifecycle and UI code. The
 * lifecycle part counts created and resumed activities and, with a delayed check on a main-thread
 * handler, decides whether a resume is a return from the background; such a return opens gesture
 * verification. The rest builds tabs, pick lists and Bundles for opening other screens, asks for
 * permissions, keeps one code per phone number and routes scanner results by their text.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.BillStatusActivity;
import net.quanotec.app.yodoosaas.activity.CreateCostActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesApplicationDetailActivity;
import net.quanotec.app.yodoosaas.activity.EditLongContentActivity;
import net.quanotec.app.yodoosaas.activity.GestureLockActivity;
import net.quanotec.app.yodoosaas.activity.GroupScanResultActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.activity.TravelApplicationDetailActivity;
import net.quanotec.app.yodoosaas.activity.WebActivity;
import net.quanotec.app.yodoosaas.activity.WebBatchActivity;
import net.quanotec.app.yodoosaas.activity.WebLoginActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.fragment.AddressCache;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * What every BaseActivity shares: status bar, swipe-back, title bar, the gesture lock when the app
 * comes back from the background, scan results, tabs, pick lists and the common editor screens.
 */
public class ActivityUtils {

    /** Request code of ScanActivity. */
    private static final int REQUEST_SCAN = 31;
    /** Time after the last pause before the app counts as in the background. */
    private static final long BACKGROUND_DELAY = 1000;

    /**
     * All counters and flags are static, shared by every activity of the process, and changed only
     * from lifecycle calls and this main-looper handler.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static int createdCount;
    private static int resumedCount;
    private static boolean inBackground;
    private static boolean screenLocked = true;
    private static boolean loading;

    /**
     * Runs BACKGROUND_DELAY after a pause; if no activity has resumed meanwhile, the app is marked
     * as in the background.
     */
    private static final Runnable backgroundCheck = new Runnable() {
        @Override
        public void run() {
            if (resumedCount == 0) {
                inBackground = true;
            }
        }
    };

    /** An activity was created. */
    public static void init() {
        // Pairs with onActivityDestroy; the count only tells whether any activity is alive.
        createdCount++;
    }

    /** The last activity is gone: the next start is a fresh one, not a return from the background. */
    public static void onActivityDestroy() {
        // Clamped at zero so a destroy without a matching init cannot push the count negative.
        createdCount = Math.max(createdCount - 1, 0);
        if (createdCount == 0) {
            // Clearing the flag and the pending check means reopening the app after its last
            // screen closed does not ask for the gesture.
            inBackground = false;
            handler.removeCallbacks(backgroundCheck);
        }
    }

    /** Turns the gesture lock on or off (off while the user is in a picker of another app). */
    public static void setScreenLocked(boolean locked) {
        screenLocked = locked;
    }

    /** While loading (e.g. picking a picture in another app) the return does not ask for the gesture. */
    public static void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    public static void onActivityResume(BaseActivity activity) {
        resumedCount++;
        // Cancels the pending check: moving to another screen pauses one and resumes the next well
        // within a second, so no background state is recorded.
        handler.removeCallbacks(backgroundCheck);
        // The flag is used up here, so only the first resume after a return can start
        // verification.
        boolean back = inBackground;
        inBackground = false;
        // Verification needs all of these: a return from the background, the lock switched on, no
        // loading in progress, a screen that allows the lock, and a gesture already saved.
        if (back && screenLocked && !loading && activity.isGestureLockEnabled()) {
            GestureLockManager manager = GestureLockManager.getInstance(activity);
            if (manager.isPasswordSet()) {
                manager.start(GestureLockActivity.GestureStatus.VERIFY);
            }
        }
    }

    public static void onActivityPause(BaseActivity activity) {
        resumedCount = Math.max(resumedCount - 1, 0);
        handler.removeCallbacks(backgroundCheck);
        // Restarts the one-second timer; the check reads resumedCount only when it fires, e.g. a
        // pause at 0 ms with no resume by 1000 ms marks the app as backgrounded.
        handler.postDelayed(backgroundCheck, BACKGROUND_DELAY);
    }

    /** Swipe-back closes a screen; the first screen of the task and the main screen have none. */
    public static boolean isSwipeBackEnabled(BaseActivity activity) {
        return !activity.isTaskRoot() && !(activity instanceof MainActivity);
    }

    public static void setupStatusBar(BaseActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, so older systems keep their default bar
            // colour.
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.def_blue));
        }
    }

    /** The bar holding the title text, or null on screens without one. */
    public static View getTitleBar(BaseActivity activity) {
        View title = activity.findViewById(R.id.title_bar_tv_title);
        // Takes the title text's direct parent as the bar.
        return title == null ? null : (View) title.getParent();
    }

    /** Shows the user's avatar on the title bar's setting button. */
    public static void bindUserView(BaseActivity activity, User user, View settingView) {
        // Only an ImageView can show the avatar; any other setting view is left unchanged.
        if (settingView instanceof ImageView) {
            AvatarLoader.displayAvatar(activity, user, (ImageView) settingView, true);
        }
    }

    public static void refreshUi(BaseActivity activity) {
        User user = UserDao2.getInstance(activity).getCurrentUser();
        // With no current user stored, nothing is bound.
        if (user != null) {
            activity.bindUser(user);
        }
    }

    /** Closes every screen above the given one in its task. */
    public static void clearTask(BaseActivity activity) {
        Intent intent = new Intent(activity, activity.getClass());
        // CLEAR_TOP with SINGLE_TOP finishes the screens above the existing instance and hands it
        // the intent through onNewIntent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /** Lists the picked colleagues (by chat id) in the container. */
    public static void showSelectedUsers(Activity activity, LinearLayout container, List<String> ids) {
        MemberViewUtils.showMembers(activity, container, ids, false);
    }

    public static void saveCaptcha(Context context, String phone, String captcha) {
        // One code per phone number; saving again for the same number replaces the old code.
        context.getSharedPreferences("captcha", Context.MODE_PRIVATE).edit().putString(phone, captcha).apply();
    }

    /** The last code sent to this phone, or null. */
    public static String getCaptcha(Context context, String phone) {
        return context.getSharedPreferences("captcha", Context.MODE_PRIVATE).getString(phone, null);
    }

    /** Asks for the permissions not yet granted; when all are granted the screen gets its result at once. */
    public static void requestPermissions(BaseActivity activity, String[] permissions, int requestCode, boolean mustHas) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so the screen sees
            // every permission as granted.
            int[] results = new int[permissions.length];
            activity.onRequestPermissionsResult(requestCode, permissions, results);
        } else if (mustHas || !ActivityCompat.shouldShowRequestPermissionRationale(activity, missing.get(0))) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    public static TabLayout.Tab createTab(BaseActivity activity, TabLayout tabLayout, String title, int iconRes) {
        TabLayout.Tab tab = tabLayout.newTab().setText(title);
        // An icon resource of 0 means no icon.
        return iconRes == 0 ? tab : tab.setIcon(iconRes);
    }

    /** A tab whose title carries a count (when given), in the tab colours of colorRes. */
    public static TabLayout.Tab createTabWithBadge(BaseActivity activity, TabLayout tabLayout, String title,
            Integer badge, int colorRes) {
        // The colours are set on the whole TabLayout, so they apply to all its tabs, not only the
        // new one.
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(activity, colorRes));
        // Null, zero or negative counts show the bare title; e.g. title 'Pending' with 3 gives
        // 'Pending (3)'.
        String text = badge == null || badge <= 0 ? title : title + " (" + badge + ")";
        return tabLayout.newTab().setText(text);
    }

    /** Opens an expense of a bill (read-only first) in the cost screen. */
    public static void showDialog(BaseActivity activity, int expenseId, int costType) {
        Bundle bundle = new Bundle();
        // Finds the enum by its value; when none matches no costType is put, and when several
        // match the last one wins.
        for (CostCateController.CostType type : CostCateController.CostType.values()) {
            if (type.getValue() == costType) {
                bundle.putSerializable("costType", type);
            }
        }
        bundle.putSerializable("costStatus", AddressCache.BillStatus.LOOK);
        bundle.putInt("billId", expenseId);
        activity.openActivity(CreateCostActivity.class, bundle);
    }

    /** Opens a long text read-only (or as the state says) in the long-text editor. */
    public static void showDialogWithStatus(BaseActivity activity, int titleRes, int requestCode,
            EditLongContentActivity.EditState state, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("title", activity.getString(titleRes));
        bundle.putSerializable("editStatus", state);
        bundle.putString("content", content);
        activity.openActivityForResult(EditLongContentActivity.class, bundle, requestCode);
    }

    /** Opens a bill linked to this one: applications in their detail screen, others in the approval status. */
    public static void showDialogWithInput(BaseActivity activity, int billType, String uuid, long time, int createBy) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", billType);
        bundle.putString("uuid", uuid);
        bundle.putLong("time", time);
        bundle.putInt("createBy", createBy);
        // Any bill type other than the two application types opens the approval status screen.
        Class<?> screen = BillStatusActivity.class;
        if (billType == BillCateController.BillCateType.TRAVEL_APPLICATION.getValue()) {
            screen = TravelApplicationDetailActivity.class;
        } else if (billType == BillCateController.BillCateType.DAILY_EXPENSES_APPLICATION.getValue()) {
            screen = DailyExpensesApplicationDetailActivity.class;
        }
        activity.openActivity(screen, bundle);
    }

    /** For calls answering a list: shows the list to pick from; the pick goes to callback. after runs when the call ends. */
    public static <T> HttpRequest.ResultCallback<List<T>> buildListCallback(final BaseActivity activity,
            final HttpRequest.ResultCallback<T> callback, final Runnable after) {
        return new HttpRequest.ResultCallback<List<T>>() {
            @Override
            public void onSuccess2(List<T> list) {
                // after runs on both paths, before the menu is shown or the error is passed on.
                if (after != null) {
                    after.run();
                }
                createSelectMenu(activity, callback, list).show();
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                if (after != null) {
                    after.run();
                }
                callback.onError2(errorCode, errorMsg);
            }
        };
    }

    /** A pick list of the items (shown by their text); the picked item goes to callback. */
    public static <T> SelectListMenu createSelectMenu(BaseActivity activity, final HttpRequest.ResultCallback<T> callback,
            final List<T> items) {
        SelectListMenu menu = new SelectListMenu(activity);
        List<String> texts = new ArrayList<String>();
        for (T item : items) {
            // Labels come from each item's toString, in list order, so a picked position indexes
            // straight into items.
            texts.add(String.valueOf(item));
        }
        menu.setItems(texts);
        menu.setSelectListener(new SelectListMenu.SingleSelectListener() {
            @Override
            public void onSingleSelect(SelectListMenu menu, int position) {
                // The menu closes before the pick is passed on.
                menu.dismiss();
                callback.onSuccess2(items.get(position));
            }
        });
        return menu;
    }

    /** Handles what the scanner read: a web-console login, a group invitation or a web address. */
    public static void handleResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Only a successful result from the scanner's request code, with extras, is handled;
        // anything else is ignored.
        if (requestCode != REQUEST_SCAN || resultCode != Activity.RESULT_OK || data == null
                || data.getExtras() == null) {
            return;
        }
        String text = data.getExtras().getString("result");
        // Web login and batch screens take the raw text themselves, even null, instead of going
        // through the routing below.
        if (activity instanceof WebLoginActivity || activity instanceof WebBatchActivity) {
            activity.onTextA(text);
            return;
        }
        // Order matters: a group code is recognized by its prefix before the webToken test, and a
        // web address containing webToken opens the web login rather than the browser screen.
        if (text == null) {
            activity.onTextB(null);
        } else if (text.startsWith("groupQrcode:")) {
            openGroupInvitation(activity, text.substring("groupQrcode:".length()));
        } else if (text.contains("webToken")) {
            Bundle bundle = new Bundle();
            bundle.putString("webToken", text);
            activity.openActivity(WebLoginActivity.class, bundle);
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            Bundle bundle = new Bundle();
            bundle.putString("content", text);
            activity.openActivity(WebActivity.class, bundle);
        } else {
            // Unrecognized text, like a missing result, goes to onTextB with null.
            activity.onTextB(null);
        }
    }

    private static void openGroupInvitation(BaseActivity activity, String json) {
        Bundle bundle = new Bundle();
        try {
            // The part after the prefix is a JSON object holding groupEMcode and groupQrcodeId.
            JsonObject code = JsonParser.parseString(json).getAsJsonObject();
            String groupId = code.get("groupEMcode").getAsString();
            Group group = GroupDao2.getInstance(activity).getGroup(groupId);
            // A group not stored locally is built from the code alone through Gson, with only id
            // and easemobId set.
            if (group == null) {
                JsonObject known = new JsonObject();
                known.addProperty("id", code.get("groupQrcodeId").getAsInt());
                known.addProperty("easemobId", groupId);
                group = new Gson().fromJson(known, Group.class);
            }
            // Success needs a non-empty group id.
            bundle.putBoolean("group_scan_success", !TextUtils.isEmpty(groupId));
            bundle.putSerializable("group", group);
        } catch (RuntimeException e) {
            bundle.putBoolean("group_scan_success", false);
        }
        activity.openActivity(GroupScanResultActivity.class, bundle);
    }
}
