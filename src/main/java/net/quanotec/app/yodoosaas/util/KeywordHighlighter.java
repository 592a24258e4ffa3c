/*
 * Builds an HTML fragment from one text by wrapping the matched span in a font tag whose colour
 * comes from the def_blue resource.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.text.TextUtils;

import com.yodoo.crec.android.R;

import java.util.Locale;

/**
 * Marks the first case-insensitive occurrence of a keyword in a text with an HTML font colour.
 * Returns null when the text does not contain the keyword.
 */
public class KeywordHighlighter {

    public static String highlight(Context context, String keyword, String text) {
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(text)) {
            return null;
        }
        // Both strings are lower-cased with the default locale. For example, "Abc" in "xxABCxx"
        // matches at index 2, and the output keeps the original casing "ABC".
        int start = text.toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault()));
        if (start < 0) {
            return null;
        }
        int end = start + keyword.length();
        // Masking with 0xFFFFFF drops the alpha byte so that %06X prints exactly six hex digits;
        // for example, 0xFF2196F3 becomes 2196F3.
        int color = context.getResources().getColor(R.color.def_blue) & 0xFFFFFF;
        return text.substring(0, start) + "<font color=\"#" + String.format("%06X", color) + "\">"
                + text.substring(start, end) + "</font>" + text.substring(end);
    }
}
