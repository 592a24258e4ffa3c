package com.cyvelix.config;

/** Default values of the SDK screens' UI settings; a setting equal to its default leaves the layout as it is. */
public class ActivityUIConfigParamData {
    public static final int TITLEBAR_BG = 0xff1e8ae8;
    public static final int ET_CONTENT_TEXT_COLOR = 0xff333333;
    public static final int ET_HINT_TEXT_COLOR = 0xff999999;
}
