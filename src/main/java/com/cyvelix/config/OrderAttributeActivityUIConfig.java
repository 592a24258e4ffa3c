package com.cyvelix.config;

/** UI settings of the ticket attribute screen. */
public class OrderAttributeActivityUIConfig {
    private boolean tvTitleVisible = true;
    private String tvTitleContent;

    public boolean isTvTitleVisible() {
        return tvTitleVisible;
    }

    public String getTvTitleContent() {
        return tvTitleContent;
    }
}
