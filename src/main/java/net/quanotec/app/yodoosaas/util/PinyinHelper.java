/*
 * Joins the target spelling of each HanziToPinyin token into one string, using a single shared
 * helper; null input gives an empty string.
 */
package net.quanotec.app.yodoosaas.util;

import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;

/**
 * Converts Chinese text to its pinyin spelling, one token per character.
 */
public class PinyinHelper {

    private static final PinyinHelper INSTANCE = new PinyinHelper();

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }

    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(text);
        StringBuilder builder = new StringBuilder();
        for (HanziToPinyin.Token token : tokens) {
            // Tokens are appended with no separator, so two characters come out as one unbroken
            // run of letters.
            builder.append(token.target);
        }
        return builder.toString();
    }
}
