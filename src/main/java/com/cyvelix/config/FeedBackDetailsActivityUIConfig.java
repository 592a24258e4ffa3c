package com.cyvelix.config;

import com.cyvelix.config.api.FeedBackDetailTicketReplyUserFieldUICallBack;

/** UI settings of the ticket conversation screen. */
public class FeedBackDetailsActivityUIConfig {
    private boolean tvTitleVisible = true;
    private String tvTitleContent;
    private boolean tvAttrVisible = true;
    private String tvAttrContent;
    private int tvSubmitTextColor;
    private String tvSendText;
    private int tvSendBackgroundSource;
    private String etContentHint;
    private int etContentTextColor = ActivityUIConfigParamData.ET_CONTENT_TEXT_COLOR;
    private int etTextSize = 18;
    private int etHintTextColor = ActivityUIConfigParamData.ET_HINT_TEXT_COLOR;
    private int etBackgroundSource;
    private int showImageLayoutImageSource;
    private int showChoiceImageDialogImageSource;
    private int backContentLayoutImageSource;
    private FeedBackDetailTicketReplyUserFieldUICallBack feedBackDetailTicketReplyUserFieldUICallBack;

    public boolean isTvTitleVisible() {
        return tvTitleVisible;
    }

    public String getTvTitleContent() {
        return tvTitleContent;
    }

    public boolean isTvAttrVisible() {
        return tvAttrVisible;
    }

    public String getTvAttrContent() {
        return tvAttrContent;
    }

    public int getTvSubmitTextColor() {
        return tvSubmitTextColor;
    }

    public String getTvSendText() {
        return tvSendText;
    }

    public int getTvSendBackgroundSource() {
        return tvSendBackgroundSource;
    }

    public String getEtContentHint() {
        return etContentHint;
    }

    public int getEtContentTextColor() {
        return etContentTextColor;
    }

    public int getEtTextSize() {
        return etTextSize;
    }

    public int getEtHintTextColor() {
        return etHintTextColor;
    }

    public int getEtBackgroundSource() {
        return etBackgroundSource;
    }

    public int getShowImageLayoutImageSource() {
        return showImageLayoutImageSource;
    }

    public int getShowChoiceImageDialogImageSource() {
        return showChoiceImageDialogImageSource;
    }

    public int getBackContentLayoutImageSource() {
        return backContentLayoutImageSource;
    }

    public FeedBackDetailTicketReplyUserFieldUICallBack getFeedBackDetailTicketReplyUserFieldUICallBack() {
        return feedBackDetailTicketReplyUserFieldUICallBack;
    }
}
