/*
 * Builds DATA once, during class initialization, by walking two code point ranges in order. Each
 * code point becomes a text-only Emojicon, so the array is in code point order.
 */
package com.zaldarix.emojicon.emoji;

/** The "people" emoji set: the Unicode smileys U+1F600..U+1F64F and U+1F910..U+1F923 (100 emojis). */
public class People {

    public static final Emojicon[] DATA;

    static {
        int[][] ranges = {{0x1F600, 0x1F64F}, {0x1F910, 0x1F923}};
        int count = 0;
        for (int[] range : ranges) {
            // Sizes the array from the inclusive ranges: 0x1F64F−0x1F600+1 = 80 and
            // 0x1F923−0x1F910+1 = 20, giving 100.
            count += range[1] - range[0] + 1;
        }
        DATA = new Emojicon[count];
        int i = 0;
        for (int[] range : ranges) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                String text = new String(Character.toChars(codePoint));
                // Icon 0 makes BaseEmojiAdapter show the text. These code points lie above U+FFFF,
                // so toChars gives two chars and value keeps only the first, a high surrogate.
                DATA[i++] = new Emojicon(0, text.charAt(0), text);
            }
        }
    }
}
