// Stand-in for the chat SDK's TextFormater (the chat cloud can't be had): formats a byte count for display.
package com.easemob.util;

import java.text.DecimalFormat;

public class TextFormater {
    /** For example 512 gives "512B" and 1536 gives "1.5KB". */
    public static String getDataSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(value) + units[unit];
    }
}
