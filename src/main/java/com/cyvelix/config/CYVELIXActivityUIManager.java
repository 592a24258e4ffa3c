package com.cyvelix.config;

/** Holds the UI settings of the SDK screens; a screen with no settings keeps its layout's look. */
public class CYVELIXActivityUIManager {
    private static KF5ActivityUiConfig kf5ActivityUiConfig;
    private static HelpCenterActivityUIConfig helpCenterActivityUIConfig;
    private static FeedBackDetailsActivityUIConfig feedBackDetailsActivityUIConfig;
    private static OrderAttributeActivityUIConfig orderAttributeActivityUIConfig;

    public static KF5ActivityUiConfig getKf5ActivityUiConfig() {
        return kf5ActivityUiConfig;
    }

    public static HelpCenterActivityUIConfig getHelpCenterActivityUIConfig() {
        return helpCenterActivityUIConfig;
    }

    public static FeedBackDetailsActivityUIConfig getFeedBackDetailsActivityUIConfig() {
        return feedBackDetailsActivityUIConfig;
    }

    public static OrderAttributeActivityUIConfig getOrderAttributeActivityUIConfig() {
        return orderAttributeActivityUIConfig;
    }
}
