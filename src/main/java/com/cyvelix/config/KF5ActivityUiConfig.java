package com.cyvelix.config;

import com.cyvelix.config.api.HttpRequestLoadingDialogCallBack;
import com.cyvelix.config.api.TicketChoiceAttachmentCallBack;
import com.cyvelix.config.api.UserDefinedDialogCallBack;

/** UI settings shared by all SDK screens: top bar, theme, dialogs and attachment picking. */
public class KF5ActivityUiConfig {
    private int themeId;
    private int topBarBackground = ActivityUIConfigParamData.TITLEBAR_BG;
    private int topBarHeight;
    private int tvTitleTextSize = 22;
    private int tvTitleTextColor = 0xffffffff;
    private int tvRightViewTextColorId;
    private int tvRightViewTextSize = 20;
    private int tvRightViewBackgroundSoure;
    private int backImgSource;
    private HttpRequestLoadingDialogCallBack httpRequestLoadingDialogCallBack;
    private UserDefinedDialogCallBack userDefinedDialogCallBack;
    private TicketChoiceAttachmentCallBack ticketChoiceAttachmentCallBack;

    public int getThemeId() {
        return themeId;
    }

    public int getTopBarBackground() {
        return topBarBackground;
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }

    public int getTvTitleTextSize() {
        return tvTitleTextSize;
    }

    public int getTvTitleTextColor() {
        return tvTitleTextColor;
    }

    public int getTvRightViewTextColorId() {
        return tvRightViewTextColorId;
    }

    public int getTvRightViewTextSize() {
        return tvRightViewTextSize;
    }

    public int getTvRightViewBackgroundSoure() {
        return tvRightViewBackgroundSoure;
    }

    public int getBackImgSource() {
        return backImgSource;
    }

    public HttpRequestLoadingDialogCallBack getHttpRequestLoadingDialogCallBack() {
        return httpRequestLoadingDialogCallBack;
    }

    public UserDefinedDialogCallBack getUserDefinedDialogCallBack() {
        return userDefinedDialogCallBack;
    }

    public TicketChoiceAttachmentCallBack getTicketChoiceAttachmentCallBack() {
        return ticketChoiceAttachmentCallBack;
    }
}
