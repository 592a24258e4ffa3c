/*
 * Plain holder for six bar settings: the strings back, close and home, and the ints background,
 * foreground and foregroundS. All are set and read through accessors with no checks.
 */
package com.selvetix.htkjtrip.model.dto;

public class Bar {
    private String back;
    /**
     * The int fields read 0 when never set.
     */
    private int background;
    private String close;
    private int foreground;
    private int foregroundS;
    private String home;

    public String getBack() {
        return back;
    }

    public int getBackground() {
        return background;
    }

    public String getClose() {
        return close;
    }

    public int getForeground() {
        return foreground;
    }

    public int getForegroundS() {
        return foregroundS;
    }

    public String getHome() {
        return home;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public void setForeground(int foreground) {
        this.foreground = foreground;
    }

    public void setForegroundS(int foregroundS) {
        this.foregroundS = foregroundS;
    }

    public void setHome(String home) {
        this.home = home;
    }
}
