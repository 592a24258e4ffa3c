/*
 * Static registry for an Application, a Context and a main-thread Handler shared app-wide. Each
 * getter returns null until its setter has run. setContext must come before initMainHandler,
 * because the handler is built on that context's main looper. CorpTaskDispatcher.runOnUIThread
 * posts through getUIHandler.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class CorpContextHolder {

    private static Application mainApplication;

    private static Handler mainHandler;

    private static Context mContext;

    public static Application getApplication() {
        return mainApplication;
    }

    public static Context getContext() {
        return mContext;
    }

    public static Handler getUIHandler() {
        return mainHandler;
    }

    public static void initMainHandler() {

        // Throws instead of building a handler on nothing, so startup code learns the call order
        // is wrong.
        if (mContext == null) {
            throw new IllegalArgumentException("Context must be init");
        } else {
            mainHandler = new Handler(mContext.getMainLooper());
        }
    }

    public static void setApplication(Application application) {
        mainApplication = application;
    }

    public static void setContext(Context context) {
        mContext = context;
    }
}
