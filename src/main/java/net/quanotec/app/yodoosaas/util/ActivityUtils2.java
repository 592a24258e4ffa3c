/*
 * Answers small questions for chat and screen code: whether a network is up, the list-row text for
 * a chat message, whether a message carries the indiana flag, and the class name of the foremost
 * screen. Every method is static and stateless. Each reads only its arguments or a system service,
 * so they can be called in any order.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.ActivityManager;
import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.List;

/** Helpers around the screens and chat messages: network state, message summaries, the top screen. */
public class ActivityUtils2 {

    /**
     * Delegates to AppUtils2, which needs an active network that is already connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return AppUtils2.isNetworkAvailable(context);
    }

    /** The one-line summary of a message shown in conversation lists. */
    public static String getMessageDigest(EMMessage message, Context context, boolean isGroup) {
        // Text messages show their own body, and every other known type maps to a fixed bracketed
        // label. An unlisted type gives an empty string, so the result depends only on the type
        // and, for text, the body.
        switch (message.getType()) {
        case TXT:
            return ((TextMessageBody) message.getBody()).getMessage();
        case IMAGE:
            return "[Picture]";
        case VOICE:
            return "[Voice]";
        case VIDEO:
            return "[Video]";
        case LOCATION:
            return "[Location]";
        case FILE:
            return "[File]";
        default:
            return "";
        }
    }

    /** Whether a text message carries the "indiana" mark, which a forwarded copy keeps. */
    public static boolean isIndiana(EMMessage message) {
        // A message without the attribute counts as false.
        return message.getBooleanAttribute("indiana", false);
    }

    /** The class name of the screen on top of this app's task. */
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is requested, and its top activity is the screen named
        // in the result.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // A missing list, an empty one or a task with no top activity all give null, so callers
        // must handle null.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName();
    }
}
