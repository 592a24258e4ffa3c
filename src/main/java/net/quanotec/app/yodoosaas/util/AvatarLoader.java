/*
 * Routes every avatar and image request through one private display step. An empty address shows
 * the default picture at once; any other address goes to the screen's imageLoader, with options
 * built from a corner radius and the default picture. User avatars use the small avatar address,
 * and chat ids are first looked up in the application's contact map. The public methods only
 * forward to one another, so behaviour changes belong in display.
 */
package net.quanotec.app.yodoosaas.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;

import java.util.Map;

/**
 * Shows user avatars (and other small images) through the activity's image loader, with a
 * default picture for a missing or failed image.
 */
public class AvatarLoader {

    /**
     * The radius handed to buildDisplayOptions when rounded is true; otherwise 0 is passed.
     */
    private static final int ROUND_RADIUS = 360;

    /**
     * rounded draws the avatar as a circle instead of a square.
     */
    public static void displayAvatar(BaseActivity activity, User user, ImageView view, boolean rounded) {
        // A null user is treated like a missing address and shows the default avatar.
        display(activity, user == null ? null : user.getAvatarSmall(), view,
                R.drawable.quanotec_img_user_def_avatar, rounded ? ROUND_RADIUS : 0);
    }

    public static void displayAvatar(BaseActivity activity, String url, ImageView view, int defaultRes) {
        display(activity, url, view, defaultRes, 0);
    }

    public static void show(BaseActivity activity, User user, ImageView view, boolean rounded) {
        displayAvatar(activity, user, view, rounded);
    }

    public static void showAvatar(BaseActivity activity, User user, ImageView view) {
        displayAvatar(activity, user, view, false);
    }

    public static void loadAvatar(BaseActivity activity, User user, ImageView view) {
        displayAvatar(activity, user, view, false);
    }

    /**
     * Groups have no picture of their own, so a group chat id shows the default avatar.
     */
    public static void loadAvatar(BaseActivity activity, String groupId, ImageView view) {
        view.setImageResource(R.drawable.quanotec_img_user_def_avatar);
    }

    public static void load(BaseActivity activity, String url, ImageView view, int defaultRes) {
        display(activity, url, view, defaultRes, 0);
    }

    /**
     * Shows the avatar of the contact with this chat id.
     */
    public static void load(BaseActivity activity, String easemobId, ImageView view) {
        showAvatarByEasemobId(activity, easemobId, view);
    }

    public static void loadImage(BaseActivity activity, String url, ImageView view, int defaultRes) {
        display(activity, url, view, defaultRes, 0);
    }

    public static void showAvatarByEasemobId(BaseActivity activity, String easemobId, ImageView view) {
        User user = null;
        Map<String, User> contacts = YodooApplication.getInstance().getContactUsers();
        // A null contact map, an empty id or an unknown id leaves user null, which ends in the
        // default avatar.
        if (contacts != null && !TextUtils.isEmpty(easemobId)) {
            user = contacts.get(easemobId);
        }
        displayAvatar(activity, user, view, false);
    }

    private static void display(BaseActivity activity, String url, ImageView view, int defaultRes, int radius) {
        if (TextUtils.isEmpty(url)) {
            // Set directly, without the loader, for a null or empty address.
            view.setImageResource(defaultRes);
            return;
        }
        activity.imageLoader.displayImage(url, view, activity.buildDisplayOptions(radius, defaultRes));
    }
}
