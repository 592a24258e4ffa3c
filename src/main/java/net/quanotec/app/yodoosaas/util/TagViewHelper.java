/*
 * Renders a list of paths as file-name labels in a LinearLayout, in two ways; both clear the
 * container first. addTagViews handles removal itself. A click rebuilds the container from a copy
 * of the full list minus that entry, then reports the copy to the activity, so the views already
 * match the list the activity receives. addTagViewsWithListener leaves removal to its listener and
 * only reports positions.
 */
package net.quanotec.app.yodoosaas.util;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quanotec.app.yodoosaas.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a container with one text tag per entry (file names of attachment paths).
 */
public class TagViewHelper {

    /**
     * Shows at most maxNumber tags (all when maxNumber is 0 or less). When canEdit is set, a click
     * removes that tag and reports the remaining entries to activity.onTagsA.
     */
    public static void addTagViews(final BaseActivity activity, List<String> textList, final LinearLayout parent,
                                   final int maxNumber, final boolean canEdit) {
        parent.removeAllViews();
        if (textList == null) {
            return;
        }
        // The full list is copied, so a removal starts from the entries passed in this call,
        // including those hidden beyond maxNumber.
        final ArrayList<String> all = new ArrayList<>(textList);
        final ArrayList<String> shown = new ArrayList<>();
        for (String text : textList) {
            // With maxNumber 3 and five entries, three tags show; clicking one leaves four
            // entries, of which three show again.
            if (maxNumber > 0 && shown.size() >= maxNumber) {
                break;
            }
            shown.add(text);
        }
        for (int i = 0; i < shown.size(); i++) {
            final String text = shown.get(i);
            TextView tag = createTag(activity, text);
            if (canEdit) {
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> remaining = new ArrayList<>(all);
                        // remove(Object) drops only the first equal string, so of two identical
                        // paths one remains.
                        remaining.remove(text);
                        // The rebuild calls itself with the same settings, so the new tags get the
                        // same click behaviour.
                        addTagViews(activity, remaining, parent, maxNumber, canEdit);
                        activity.onTagsA(remaining);
                    }
                });
            }
            parent.addView(tag);
        }
    }

    /**
     * Shows every entry; a click on a tag goes to the listener with the tag's position.
     */
    public static void addTagViewsWithListener(BaseActivity activity, List<String> textList, LinearLayout parent,
                                               boolean canEdit, final TagListener listener) {
        parent.removeAllViews();
        if (textList == null) {
            return;
        }
        for (int i = 0; i < textList.size(); i++) {
            // Copied into a final local because the anonymous listener cannot capture the loop
            // counter.
            final int position = i;
            TextView tag = createTag(activity, textList.get(i));
            // Without a listener the tags are not clickable.
            if (listener != null) {
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v, position);
                    }
                });
            }
            parent.addView(tag);
        }
    }

    private static TextView createTag(BaseActivity activity, String text) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                activity.getResources().getDisplayMetrics());
        TextView tag = new TextView(activity);
        tag.setGravity(Gravity.CENTER_VERTICAL);
        tag.setPadding(padding, padding, padding, padding);
        tag.setSingleLine(true);
        // Only the last path segment, without its query, is shown; clicks still work with the full
        // entry.
        tag.setText(PathUtils.getFileName(text));
        return tag;
    }

    public interface TagListener {
        void onClick(View view, int position);
    }

    /**
     * Declares nothing of its own, so any OnTagClickListener can be passed to
     * addTagViewsWithListener.
     */
    public interface OnTagClickListener extends TagListener {
    }
}
