/*
 * A bounded first-in, first-out list shared by all threads and guarded by the class lock.
 */
package ctrip.android.crash;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/** The last pages entered and left, written into each crash report as its page flow. */
public class PageCollector {

    private static final LinkedList<String> pages = new LinkedList<>();
    /**
     * Lowering it with init trims the list only on the next add.
     */
    private static int maxCount = 20;

    static void init(int max) {
        maxCount = max;
    }

    static void inPage(String pageId) {
        add("in " + pageId);
    }

    static void outPage(String pageId) {
        add("out " + pageId);
    }

    private static synchronized void add(String event) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; an entry reads like
        // "14:03:07.125 in home".
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        pages.add(time + " " + event);
        // Keeps only the newest maxCount entries.
        while (pages.size() > maxCount) {
            pages.removeFirst();
        }
    }

    static synchronized List<String> getPageFlow() {
        // Returns a copy, so callers never see later changes.
        return new ArrayList<>(pages);
    }
}
