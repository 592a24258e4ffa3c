/*
 * Base activity that logs each lifecycle callback under the concrete subclass's simple name, and
 * wraps its base context with the current language before the framework attaches it. Every
 * override calls super first and then logs, so a subclass that overrides again and calls super
 * still gets the log line.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Points at this activity itself, but stays null until onCreate assigns it, so it must not be
     * read during attachBaseContext or field initialisation.
     */
    protected Context context;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CorpLog.i(this.getClass().getSimpleName(), "onCreate " + this.getClass().getSimpleName());

        this.context = this;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CorpLog.i(this.getClass().getSimpleName(), "onRestoreInstanceState " + this.getClass().getSimpleName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CorpLog.i(this.getClass().getSimpleName(), "onNewIntent " + this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        CorpLog.i(this.getClass().getSimpleName(), "onResume " + this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        CorpLog.i(this.getClass().getSimpleName(), "onPause " + this.getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        CorpLog.i(this.getClass().getSimpleName(), "onStop " + this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CorpLog.i(this.getClass().getSimpleName(), "onDestroy " + this.getClass().getSimpleName());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate; the language passed is whatever Config.CURRENT_LANGUAGE holds at
        // this moment, and the context returned by MyContextWrapper.wrap replaces newBase as this
        // activity's base.
        Context context = MyContextWrapper.wrap(newBase, Config.CURRENT_LANGUAGE);
        super.attachBaseContext(context);
    }
}
