/*
 * Base for the app's activities: it wraps the base context with the configured language, logs
 * lifecycle steps, and owns two loading indicators. One is a CTLoadingView attached to the
 * window's content view; the other is a lazily made CorpLoadingGifView driven by
 * updateGifLoadingView events. onCreate must run before any loading method, because it creates the
 * view that showLoading, scheduleLoading and hideLoading use on the UI thread. Contact-picker and
 * GPS results become listener calls and an EventBus relocation event. A back press closes the
 * splash and picture overlays unless navigation is in progress.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.Env;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.model.dto.Contact;
import com.selvetix.htkjtrip.model.event.UpdateGifLoadingView;
import com.selvetix.htkjtrip.model.event.debug.ReLocateEvent;
import com.selvetix.htkjtrip.model.protocol.OnLoadingViewListener;
import com.selvetix.htkjtrip.model.protocol.OnPickListener;
import com.selvetix.htkjtrip.ui.widget.CTLoadingView;
import com.selvetix.htkjtrip.ui.widget.CorpLoadingGifView;
import com.selvetix.htkjtrip.ui.widget.CorpPicExhibitionView;
import com.selvetix.htkjtrip.ui.widget.CorpSplashView;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.ContactUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseCorpActivity extends FragmentActivity {

  /**
   * Request codes checked in onActivityResult to route contact-picker and GPS results.
   */
  public static final int REQUEST_DEVICE_CONTACTS = 1001;
  public static final int GPS_REQUEST_CODE = 1002;
  protected CorpEngine engine;
  protected CTLoadingView loadingView;
  protected CorpLoadingGifView loadingGifView;
  protected ViewGroup contentView;
  public OnPickListener mOnPickListener;
  /**
   * 标志位 判断任务是否在loading过程中被取消
   */
  private boolean taskCanceled;
  /**
   * Time the GIF indicator was last shown, or 0 after it is hidden; it is used to enforce a
   * minimum display time.
   */
  private long startGifTime;

  @SuppressWarnings("deprecation")
  private void initLoadingView() {
    // The view is built once; later calls keep the existing view and its content-view parent.
    if (null == loadingView) {
      contentView =
          (ViewGroup) this.getWindow().getDecorView()
              .findViewById(android.R.id.content);
      this.loadingView = new CTLoadingView(contentView, this, null);
    }
  }

  private void showGifLoadingView(boolean display, long delay, boolean couldBack) {
    if(loadingGifView == null) {
      loadingGifView = new CorpLoadingGifView(this);
    }

    // Showing is skipped when the indicator is already visible, so repeat requests do not reset
    // the start time.
    if(display && !loadingGifView.isShowing()) {
      startGifTime = System.currentTimeMillis();
      loadingGifView.showLoadingGif(couldBack, delay);
    } else if(!display && loadingGifView.isShowing()){
      if(startGifTime != 0) {
        long elapsed = System.currentTimeMillis() - startGifTime;
        // Keeps the GIF on screen for at least 500 ms when no delay is given. Example: a hide 200
        // ms after showing with delay 0 gives delay 300; with a caller delay of 100 the delay
        // stays 100.
        if(elapsed < 500 && delay == 0) delay = 500 - elapsed;
      }
      loadingGifView.hideLoadingGif(delay);
      // Reset so a later hide is not measured from a stale start time.
      startGifTime=0;
    }

  }

  protected void cancelAllNotifications() {
      NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      if (manager != null) {
          manager.cancelAll();
      }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wrapping here makes resources for this activity resolve in Config.CURRENT_LANGUAGE.
    super.attachBaseContext(MyContextWrapper
        .wrap(newBase, Config.CURRENT_LANGUAGE));
  }

  public void cancelSchedule() {
    // Set before hiding so that a scheduleLoading runnable still waiting on its delay skips
    // showing the view.
    this.taskCanceled = true;
    hideLoading();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean result = false;
    // Exceptions thrown while dispatching are swallowed, and the touch is then reported as not
    // handled.
    try {
      if(Env.isDebug){
        result =  super.dispatchTouchEvent(ev);
      }else {
        result =  super.dispatchTouchEvent(ev);
      }
    } catch (Exception e) {
    }
    return result;
  }

  public void hideLoading() {
    // Posted to the UI thread so callers on any thread can hide the view; this depends on onCreate
    // having created loadingView.
    CorpTaskDispatcher.runOnUIThread(new Runnable() {

      @Override
      public void run() {
        loadingView.updateLoading(false, false);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // 先回传结果，再执行页面内任务
    this.setResult(resultCode, intent);

    if(REQUEST_DEVICE_CONTACTS == requestCode) {
      // A cancelled pick, or a success with no data intent, is reported as onPickCancel.
      if (resultCode == Activity.RESULT_OK && null != intent) {
        Uri uri = intent.getData();
        Contact contact = ContactUtil.getContactByUri(uri);
        if (mOnPickListener != null) mOnPickListener.onPickFinish(contact);
      } else
        if (mOnPickListener != null) mOnPickListener.onPickCancel();
    }
    if(GPS_REQUEST_CODE == requestCode ){
      // Posted whatever the result code is, so subscribers relocate even when the user backs out.
      EventBus.getDefault().post(new ReLocateEvent(true));
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CorpLog.i("BaseCorpActivity", "onCreate BaseCorpActivity");
    CorpLog.i(getClass().getSimpleName(), "onCreate "
        + getClass().getSimpleName());
    engine = CorpEngine.getInstance();
    // Screen metrics are computed only while the stored width is 1 or less.
    if (Config.ScreenWidth <= 1) AppUtils.generateScreenInfo(this);
    initLoadingView();
    // Each time one of these activities is created, all of this app's notifications are cleared.
    cancelAllNotifications();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    CorpLog.i(getClass().getSimpleName(), "onDestroy "
        + getClass().getSimpleName());
    // A visible loading view is hidden and the GIF indicator is asked to hide, so neither stays up
    // for a destroyed activity.
    if (loadingView.isLoading()) hideLoading();
    showGifLoadingView(false, 0, true);
    CorpSplashView.release(this);
      LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONDESTORY,
              null, getLocalClassName() + " " + LeomaLogInfo.Status.ONDESTORY.name());

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    if(keyCode == KeyEvent.KEYCODE_BACK) {
      // While navigation is in progress the back key is consumed and does nothing else.
      if (CorpConfig.Navigating) {
        return true;
      }
      if(CorpSplashView.getInstance() != null && CorpSplashView.getInstance().isShowing()) {
        // Back also hides the splash over 350 ms and the picture exhibitor, and default back
        // handling still runs afterwards.
        CorpSplashView.getInstance().hideAll(350);
      }
      CorpPicExhibitionView.hideExhibitor();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    CorpLog.i(getClass().getSimpleName(), "onNewIntent "
        + getClass().getSimpleName());
  }

  @Override
  protected void onPause() {
    super.onPause();

    // The GIF indicator is asked to hide whenever the activity pauses.
    showGifLoadingView(false, 0, true);
    CorpLog.i(getClass().getSimpleName(), "onPause "
        + getClass().getSimpleName());
    System.gc();

  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    CorpLog.i(getClass().getSimpleName(),
        "onRestoreInstanceState " + getClass().getSimpleName());
  }

  @Override
  protected void onResume() {
    super.onResume();
    CorpLog.i(getClass().getSimpleName(), "onResume "
        + getClass().getSimpleName());
      LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONRESUME,
              null, getLocalClassName() + " " + LeomaLogInfo.Status.ONRESUME.name());

  }

  @Override
  protected void onStop() {
    super.onStop();
    CorpLog.i(getClass().getSimpleName(), "onStop "
        + getClass().getSimpleName());
      LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONSTOP,
              null, getLocalClassName() + " " + LeomaLogInfo.Status.ONSTOP.name());

  }

  public void scheduleLoading(final boolean cancelable, final long
          timeout, long delay) {
    scheduleLoading(cancelable, timeout, delay, null);
  }

  public void scheduleLoading(final boolean cancelable, final long timeout, long
          delay, final OnLoadingViewListener listener) {
    // Cleared here, so only a cancelSchedule call made during the delay suppresses the show; the
    // flag is read when the runnable runs, not when it is scheduled.
    this.taskCanceled = false;
    CorpTaskDispatcher.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (!taskCanceled) {
          loadingView.setListener(listener);
          loadingView.updateLoading(true, cancelable, timeout);
        }
      }
    }, delay);
  }

  public void setPickListener(OnPickListener onPickListener) {
    this.mOnPickListener = onPickListener;
  }
  /**
   * Shows immediately on the UI thread and, unlike scheduleLoading, ignores taskCanceled.
   */
  public void showLoading(final boolean cancelable, final long timeout) {
    showLoading(cancelable, timeout, null);
  }

  public void showLoading(final boolean cancelable, final long timeout,
                          final OnLoadingViewListener listener) {
    CorpTaskDispatcher.runOnUIThread(new Runnable() {

      @Override
      public void run() {
        loadingView.setListener(listener);
        loadingView.updateLoading(true, cancelable, timeout);
      }
    });
  }

  /**
   * Handles UpdateGifLoadingView events on the main thread, so the GIF view is touched only there.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void updateGifLoadingView(UpdateGifLoadingView event) {
    showGifLoadingView(event.display, event.delay, event.couldBack);
  }
}
