// Stand-in for the chat SDK's HanziToPinyin (the chat cloud can't be had): gives each character's pinyin
// initial. Common Chinese characters are coded in pinyin order in GB2312, so the code range tells the letter;
// any other character is its own target.
package com.easemob.util;

import java.util.ArrayList;

public class HanziToPinyin {
    private static final int[] STARTS = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062,
            49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    public static class Token {
        public String target;
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        for (int i = 0; i < input.length(); i++) {
            Token token = new Token();
            // Only the initial letter is kept, unlike the SDK's HanziToPinyin, whose target is the
            // character's full pinyin.
            token.target = initial(input.charAt(i));
            tokens.add(token);
        }
        return tokens;
    }

    private static String initial(char c) {
        try {
            byte[] gb = String.valueOf(c).getBytes("GBK");
            if (gb.length == 2) {
                int code = (gb[0] & 0xff) << 8 | (gb[1] & 0xff);
                for (int i = 0; i < LETTERS.length(); i++) {
                    if (code >= STARTS[i] && code < STARTS[i + 1]) {
                        return String.valueOf(LETTERS.charAt(i));
                    }
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // no GBK: fall through
        }
        return String.valueOf(c);
    }
}
