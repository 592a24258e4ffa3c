/*
 * Describes how to open one frame: the navigation kind in navi, timing and direction flags, a
 * cancel callback name, bar and platform settings, the FrameInfo to load, a target index and the
 * Fragment built for it. The navi constants drive isPush, isModal and isTab, and a site beginning
 * with native marks a native scene, which generateNativeHandler turns into a synchronous
 * LeomaInteractionBean. The Fragment is transient and does not survive serialization.
 */
package com.selvetix.htkjtrip.leoma.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.io.Serializable;

public class InitFrame implements Serializable {
    /**
     * Values for navi; since an unset int is 0, a fresh instance reports isPush as true.
     */
    public static final int PUSH = 0;
    public static final int MODAL = 1;
    public static final int TAB = 2;
    /**
     * 1 modal     2:tab
     */
    private int navi;
    /**
     * now and isSameActivity default to true and index to Integer.MAX_VALUE, while the other flags
     * start false.
     */
    private boolean now = true;
    private int cancelAfter;
    private boolean reverse;
    private boolean backward;
    private boolean isRoot;
    private String cancelFunc;
    private NavigationBarModel bar;
    private FrameInfo frame;
    private Platform platform;
    private int index = Integer.MAX_VALUE;
    private transient Fragment fragment;
    private boolean isSameActivity = true;

    public NavigationBarModel getBar() {
        return bar;
    }

    public int getCancelAfter() {
        return cancelAfter;
    }

    public String getCancelFunc() {
        return cancelFunc;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public FrameInfo getFrame() {
        return frame;
    }

    public int getIndex() {
        return index;
    }

    public int getNavi() {
        return navi;
    }

    public Platform getPlatform() {
        return platform;
    }

    public boolean isBackward() {
        return backward;
    }

    public boolean isModal() {
        return navi == MODAL;
    }

    public boolean isNavigateNativeScene() {
        if (frame != null) {
            String site = frame.getSite();
            if (!TextUtils.isEmpty(site)) {
                return site.startsWith("native");
            }
        }
        return false;
    }

    public boolean isNow() {
        return now;
    }

    public boolean isPush() {
        return navi == PUSH;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public boolean isTab() {
        return navi == TAB;
    }

    public void setBackward(boolean backward) {
        this.backward = backward;
    }

    public void setBar(NavigationBarModel bar) {
        this.bar = bar;
    }

    public void setCancelAfter(int cancelAfter) {
        this.cancelAfter = cancelAfter;
    }

    public void setCancelFunc(String cancelFunc) {
        this.cancelFunc = cancelFunc;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setFrame(FrameInfo frame) {
        this.frame = frame;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNavi(int navi) {
        this.navi = navi;
    }

    public void setNow(boolean now) {
        this.now = now;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setRoot(boolean root) {
        isRoot = root;
    }

    @Override
    public String toString() {
        return "InitFrame{" +
                "navi=" + navi +
                ", cancelAfter=" + cancelAfter +
                ", now=" + now +
                ", reverse=" + reverse +
                ", backward=" + backward +
                ", isRoot=" + isRoot +
                ", cancelFunc='" + cancelFunc + '\'' +
                ", bar=" + bar +
                ", frame=" + frame +
                ", platform=" + platform +
                ", index=" + index +
                ", fragment=" + fragment +
                '}';
    }

    public LeomaInteractionBean generateNativeHandler() {
        String[] uriArray = frame.getSite().split("//");
        String uri = uriArray[1];
        LeomaInteractionBean interactionBean = new LeomaInteractionBean();
        interactionBean.setHandler("NativeScene." + uri);
        if (frame.getData() != null) {
            interactionBean.setData(frame.getData().toString());
        }
        interactionBean.setInterAction(LeomaInteractionBean.SyncJSCore);
        return interactionBean;
    }

    public boolean isSameActivity() {
        return isSameActivity;
    }

    public void setSameActivity(boolean sameActivity) {
        isSameActivity = sameActivity;
    }
}
