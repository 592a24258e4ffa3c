/*
 * Describes one activity navigation: the target FragmentActivity class, an optional Bundle, a
 * request code and a NavigationType, plus three flags that only the setters change. The four
 * constructors all funnel into the first, filling any gap with a null Bundle or with
 * Integer.MAX_VALUE as the request code.
 */
package com.selvetix.htkjtrip.leoma.model;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ActNavigationModel {
    private Class<? extends FragmentActivity> pushToAct;
    private Bundle data;
    /**
     * Integer.MAX_VALUE is the value used when no request code is given; every constructor without
     * a requestCode argument passes this same number.
     */
    private int requestCode = Integer.MAX_VALUE;
    private NavigationType navigationType;
    /**
     * These three flags start false and no constructor sets them, so they must be set after
     * construction.
     */
    private boolean needActivityReorder = false;
    private boolean isNewTaskMode = false;

    private boolean finishSelf = false;

    /**
     * Stores the arguments as given, without checks; a null class, Bundle or type is kept as is.
     */
    public ActNavigationModel(Class<? extends FragmentActivity> pushToAct, Bundle data, int requestCode, NavigationType type) {
        this.pushToAct = pushToAct;
        this.data = data;
        this.requestCode = requestCode;
        this.navigationType = type;
    }

    public ActNavigationModel(Class<? extends FragmentActivity> pushToAct, Bundle data, NavigationType type) {
        this(pushToAct, data, Integer.MAX_VALUE, type);
    }

    public ActNavigationModel(Class<? extends FragmentActivity> pushToAct, int requestCode, NavigationType type) {
        this(pushToAct, null, requestCode, type);
    }

    public ActNavigationModel(Class<? extends FragmentActivity> pushToAct, NavigationType type) {
        this(pushToAct, null, Integer.MAX_VALUE, type);
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public NavigationType getNavigationType() {
        return navigationType;
    }

    public void setNavigationType(NavigationType navigationType) {
        this.navigationType = navigationType;
    }

    public Class<? extends FragmentActivity> getPushToAct() {
        return pushToAct;
    }

    public void setPushToAct(Class<? extends FragmentActivity> pushToAct) {
        this.pushToAct = pushToAct;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isNeedActivityReorder() {
        return needActivityReorder;
    }

    public void setNeedActivityReorder(boolean needActivityReorder) {
        this.needActivityReorder = needActivityReorder;
    }


    public boolean isNewTaskMode() {
        return isNewTaskMode;
    }

    public void setNewTaskMode(boolean newTaskMode) {
        isNewTaskMode = newTaskMode;
    }

    public boolean isFinishSelf() {
        return finishSelf;
    }

    public void setFinishSelf(boolean finishSelf) {
        this.finishSelf = finishSelf;
    }
}
