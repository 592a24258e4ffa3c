/*
 * Routes page moves between WebViewComponent fragments through one shared instance. viewStack
 * holds every shown fragment and wvStack holds only the web views among them. A move runs in two
 * phases: prepareNavigation stores the pending InitFrame, picks or builds the loading view,
 * resolves its URL and environment scripts, then either moves at once or arms the PageOutTimer;
 * doNavigation later cancels that timer and performs the stored move. Each move hands the injected
 * NavigatorInterface a FragmentNaviModel of entering, exiting and removed fragments plus an
 * animation, then updates both stacks. Pending moves end in finishNavigation, which clears the
 * per-move state so the next request is accepted.
 */
package com.selvetix.htkjtrip.model.navigator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.FragmentStack;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.NavigatorInterface;
import com.selvetix.htkjtrip.leoma.model.FragmentNaviModel;
import com.selvetix.htkjtrip.leoma.model.FrameReady;
import com.selvetix.htkjtrip.leoma.model.InitFrame;
import com.selvetix.htkjtrip.leoma.model.NavigationBarModel;
import com.selvetix.htkjtrip.leoma.model.NavigationType;
import com.selvetix.htkjtrip.leoma.model.TransitionAnimationGenerator;
import com.selvetix.htkjtrip.ui.fragment.BaseFragment;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务层路由，控制WebViewComponent的页面导航与切换
 */
public class CorpBusinessNavigator {

    private final String TAG = CorpBusinessNavigator.class.getSimpleName();
    /**
     * Fragment being readied for the pending move; while it and preData are set, prepareNavigation
     * drops new requests.
     */
    private Fragment loadingView;
    /**
     * Every fragment on screen in order, index 0 being the root; getCurrentViewIndex gives the top
     * index, or -1 when empty.
     */
    private FragmentStack viewStack = new FragmentStack();
    /**
     * Only the WebViewComponent entries of viewStack, kept in step by updateWebViewStack, so its
     * indexes can differ from those of viewStack.
     */
    private FragmentStack wvStack = new FragmentStack();
    private NavigatorInterface mINavigator;
    /**
     * The pending request; null when no move is in progress.
     */
    private InitFrame preData;
    /**
     * Address resolved by initFrame; when it is empty, initLoadingWebView does not load the
     * loading view afresh.
     */
    private String url;
    /**
     * finishNavigation does not clear this, so a frame without data reuses the last data seen.
     */
    private JsonObject siteData;
    private NavigationBarModel navigationBar;
    /**
     * Set for a backward move that carries a frame; it makes initFrame reuse the loading view's
     * stored scripts and lets initLoadingWebView reload the view.
     */
    private boolean needReload;
    private static CorpBusinessNavigator mCorpBusinessNavigator;

    /**
     * Upper bound in milliseconds for the delay worked out in doNavigation.
     */
    private static final int MAX_OFFSET = 700;

    private CorpBusinessNavigator() {
    }

    /**
     * Picks the loading view by mode. A tab gets a new web view at the current top index, since it
     * replaces the top; a push gets one at the next index; a backward move reuses the fragment
     * already in viewStack. Any other mode leaves loadingView as it was.
     */
    private void createLoadingWebView() {
        if (preData.isTab()) {
            loadingView = generateWebView(navigationBar, getCurrentViewIndex());
        } else if (preData.isBackward()) { // 向后退栈
            // With three views on the stack the top index is 2, so a plain back move targets index
            // 1.
            int toIndex = getCurrentViewIndex() - 1;
            // Integer.MAX_VALUE means no explicit target index.
            if (preData.getIndex() != Integer.MAX_VALUE) {
                toIndex = preData.getIndex();
            }
            // Reaching index 0 flags the move as back-to-root, so doNavigation and
            // navigateBackAndFinish take the root path.
            if (toIndex == 0) {
                preData.setRoot(true);
            }
            loadingView = viewStack.get(toIndex);

            CorpLog.e(TAG, "toIndex is " + toIndex);
        } else if (preData.isPush()) { // 导航到新页面，需要创建新页面
            loadingView = generateWebView(navigationBar, getCurrentViewIndex() + 1);
        }
    }

    /**
     * The callback is posted with a delay, but the state below is cleared at once, so the callback
     * uses the preData captured before clearing. executeCallBack must only be true when the caller
     * has checked the cancel function.
     */
    private void finishNavigation(long delay, final boolean executeCallBack) {
        final InitFrame data = preData;
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The cancel function name is run as a JS call on whichever view is on top when
                // the task runs, not on the loading view.
                if (executeCallBack) {
                    if (currentView() instanceof WebViewComponent) {
                        ((WebViewComponent) currentView()).executeJS(data.getCancelFunc() + "()", null);
                    }
                }

            }
        }, delay);
        // Clearing these lets prepareNavigation accept the next request; siteData is kept.
        loadingView = null;
        preData = null;
        url = null;
        navigationBar = null;
        needReload = false;
    }

    /**
     * The index is stored on the web view so initFrame can hand it to CorpEngine, and the bar
     * travels in the arguments under KEY_BAR_DTO.
     */
    private WebViewComponent generateWebView(NavigationBarModel barDto, int index) {
        WebViewComponent webView = (WebViewComponent) mINavigator.generateWebView();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_BAR_DTO", barDto);
        webView.updateIndex(index);
        webView.setArguments(bundle);
        webView.initWebView();
        return webView;
    }

    public static CorpBusinessNavigator getInstance() {
        // The second check inside the lock stops two threads that both passed the first check from
        // each creating an instance.
        if (mCorpBusinessNavigator == null) {
            synchronized (CorpBusinessNavigator.class) {
                if (mCorpBusinessNavigator == null) {
                    mCorpBusinessNavigator = new CorpBusinessNavigator();
                }
            }
        }
        return mCorpBusinessNavigator;
    }

    /**
     * Resolves the address and environment scripts for the loading view. A site listed in
     * CorpConfig.CORPSITES is swapped for its entrance address from CorpEngine; an unlisted site
     * keeps its address and only has scripts generated; a reload reuses the scripts the view
     * already holds. In all three cases the scripts end up as Leoma's current ones and are copied
     * back onto the view.
     */
    private void initFrame() {
        String injectSiteData = null;
        if (preData.getFrame() != null && !TextUtils.isEmpty(preData.getFrame().getInjectSiteData())) {
            injectSiteData = preData.getFrame().getInjectSiteData();
        }
        if (preData.getFrame() != null) {
            // The site is converted with ConvertUtils.toUtf8String before it serves as lookup key
            // and load address.
            url = ConvertUtils.toUtf8String(preData.getFrame().getSite());
            if (loadingView instanceof WebViewComponent) {
                ((WebViewComponent) loadingView).setSiteUrl(url);
            }

            // A JSONException from parsing CORPSITES is only printed; url stays as converted and
            // the view's scripts are not updated.
            try {
                JSONObject corpJo = new JSONObject(CorpConfig.CORPSITES);
                if (corpJo.has(url)) {
                    int index = ((WebViewComponent) loadingView).index();
                    //本地新建的webview设置环境配置信息
                    url = CorpEngine.getCorpSiteEntranceAndGenerateSiteInjectJs(url, injectSiteData, index);
                } else {
                    if (!needReload) {
                        // The lookup gets the address with the CorpEngine.homeLocation() prefix
                        // stripped, while url itself keeps the full address.
                        int index = ((WebViewComponent) loadingView).index();
                        //新链接，非精灵本地有url，需要生成环境配置信息
                        CorpEngine.getCorpSiteEntranceByUrlAndGenerateSiteInjectJs(url
                                .replace(CorpEngine.homeLocation().toString(), ""), injectSiteData, index);
                    } else {
                        //直接用上个页面精灵生成的环境配置信息
                        Leoma.getInstance().setCurrentSiteInjectJs(((WebViewComponent) loadingView).getEnvironmentConfig());
                        Leoma.getInstance().setCurrentSiteEnvironmentJs(((WebViewComponent) loadingView).getEnvironmentDetail());
                    }
                }
                ((WebViewComponent) loadingView).setEnvironmentConfig(Leoma.getInstance().getCurrentSiteInjectJs());
                ((WebViewComponent) loadingView).setEnvironmentDetail(Leoma.getInstance().getCurrentSiteEnvironmentJs());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Without a frame, a reload still needs the view's own scripts to become Leoma's
            // current ones.
            if (needReload) {
                //直接用上个页面精灵生成的环境配置信息
                Leoma.getInstance().setCurrentSiteInjectJs(((WebViewComponent) loadingView).getEnvironmentConfig());
                Leoma.getInstance().setCurrentSiteEnvironmentJs(((WebViewComponent) loadingView).getEnvironmentDetail());
            }
            // A null url makes initLoadingWebView skip a fresh load.
            url = null;
        }

        // siteData changes only when the frame carries data.
        if (preData.getFrame() != null && preData.getFrame().getData() != null) {
            siteData = preData.getFrame().getData();
        }
    }

    /**
     * A non-empty url loads the view fresh with siteData. Otherwise only a backward move flagged
     * by needReload reloads the view in place, and every other case leaves the view as it is.
     */
    private void initLoadingWebView() {
        if (!TextUtils.isEmpty(url)) {
            ((WebViewComponent) loadingView).initWebView(url, siteData);
        } else if (preData.isBackward()) { //返回且修改了url 后
            if (needReload) {
                ((WebViewComponent) loadingView).reloadWebView();
            }
        }
    }

    /**
     * The new bar's previous title is the title of the top web view, the page being left, read
     * before the move changes the stacks.
     */
    private void initNavigationBar() {
        if (preData.getBar() != null) {
            navigationBar = preData.getBar();
            if ((currentView() instanceof WebViewComponent)) {
                navigationBar.setPreTitle(currentWV().getFrameTitle());
            }
        }
    }

    /**
     * Sets process-wide values in Config that stay until the next frame with a platform: async 0
     * maps Config.Async to 3 and any other value to 1, while Config.Sync is 1 either way.
     */
    private void initPlatform() {
        if (preData.getPlatform() != null) {
            Config.Async = preData.getPlatform().getAsync() == 0 ? 3 : 1;
            Config.Sync = 1;
        }
    }

    /**
     * WebViewComponent的立即导航，前进，后退，Tab
     */
    private void navigateBackAndFinish() {
        // Root is checked first, then an explicit index, then a single step; a target of 0 found
        // by createLoadingWebView has already become the root flag.
        if (preData.isRoot()) {
            pushBackToRootView();
        } else if (preData.getIndex() != Integer.MAX_VALUE) {
            pushBackToIndex(preData.getIndex(), false);
        } else {
            pushBackView(preData.isReverse());
        }

        // A completed move runs no cancel callback.
        finishNavigation(0, false);
    }

    /**
     * Push and modal share pushToView, which picks the animation; modes other than push, modal and
     * tab only clear the pending state.
     */
    private void navigateImmediately() {
        if (preData.isPush() || preData.isModal()) {
            pushToView(loadingView, preData.isReverse());
        } else if (preData.isTab()) {
            tabToView(loadingView);
        }
        finishNavigation(0, false);
    }

    /**
     * Pops every view above index and shows the view at index. It returns without change unless 0
     * <= index <= top and the stack holds more than one view, and callers still finish the move.
     * Example: with views 0 to 3 and index 1, views 2 and 3 leave both stacks and view 1 is shown.
     */
    private void pushBackToIndex(int index, boolean isReverse) {
        int currentIndex = getCurrentViewIndex();
        NavigationType type = NavigationType.pushBack;
        if (index < 0 || index > currentIndex || currentIndex <= 0) {
            return;
        }

        ArrayList<Fragment> removeViews = new ArrayList<>();
        Fragment currentView = viewStack.get(currentIndex);
        Fragment toView = viewStack.get(index);
        // A reverse move uses the push animation, so going back looks like going forward.
        int[] animation = TransitionAnimationGenerator.getInstance().generateAnimation(isReverse ? NavigationType.push : NavigationType.pushBack);

        //将index之后的都取出来
        ArrayList<Fragment> views = new ArrayList<>();
        for (int i = index + 1; i < viewStack.size(); i++) {
            Fragment v = viewStack.get(i);
            views.add(v);
            removeViews.add(v);
        }
        removeViews.add(currentView);

        // The navigator is called before viewStack is popped, so the fragments are still in the
        // stack while the transition is built.
        mINavigator.navigation(new FragmentNaviModel(null, toView, null, removeViews, animation));
        viewStack.popAll(views);

        // Each popped web view leaves wvStack through the pushBack case.
        for (Fragment view : views) {
            updateWebViewStack(view, type);
        }
    }

    /**
     * Pops every view but index 0 and shows the root. The loop runs while i > 1, popping from the
     * top: with three views it pops index 2, then 1, then stops. The backRoot update then leaves
     * the root as the only entry in wvStack when it is a web view.
     */
    private void pushBackToRootView() {
        int currentIndex = getCurrentViewIndex();
        NavigationType type = NavigationType.backRoot;
        if (currentIndex <= 0) {
            return;
        }

        ArrayList<Fragment> removeViews = new ArrayList<>();
        Fragment rootView = viewStack.get(0);
        int[] animation = TransitionAnimationGenerator.getInstance().generateAnimation(NavigationType.pushBack);

        int stackSize = viewStack.size();
        for (int i = stackSize; i > 0 && i - 1 > 0; i--) {
            Fragment view = viewStack.get(i - 1);
            viewStack.pop(i - 1);
            removeViews.add(view);
        }
        mINavigator.navigation(new FragmentNaviModel(null, viewStack.get(0), null, removeViews, animation));
        updateWebViewStack(rootView, type);
    }

    /**
     * Goes back one step; it does nothing when only the root or nothing is on the stack, since
     * index 0 is never popped here.
     */
    private void pushBackView(boolean isReverse) {
        int currentIndex = getCurrentViewIndex();
        if (currentIndex <= 0) {
            return;
        }

        Fragment currentView = viewStack.get(currentIndex);
        Fragment toView = viewStack.get(currentIndex - 1);
        int[] animation = TransitionAnimationGenerator.getInstance().generateAnimation(isReverse ? NavigationType.push : NavigationType.pushBack);
        ArrayList<Fragment> removeViews = new ArrayList<>();
        removeViews.add(currentView);
        // The stacks change only after the navigator call.
        mINavigator.navigation(new FragmentNaviModel(null, toView, null, removeViews, animation));
        viewStack.pop(currentIndex);
        updateWebViewStack(currentView, NavigationType.pushBack);

    }

    /**
     * With an empty stack the fragment becomes the root. Otherwise the navigator gets the fragment
     * entering, the old top exiting and nothing removed, so the old top stays in both stacks below
     * the new one.
     */
    private void pushToView(Fragment fragment, boolean isReverse) {
        if (getCurrentViewIndex() <= -1) {
            showRootView(fragment);
            return;
        }

        // A zeroed pair is used when the frame is neither push nor modal.
        int[] animation = new int[2];
        if (preData.isPush()) {
            animation = TransitionAnimationGenerator.getInstance().generateAnimation(isReverse ? NavigationType.pushReverse : NavigationType.push);
        } else if (preData.isModal()) {
            animation = TransitionAnimationGenerator.getInstance().generateAnimation(NavigationType.modal);
        }
        mINavigator.navigation(new FragmentNaviModel(fragment, fragment, viewStack.curr(), null, animation));

        viewStack.push(fragment);
        updateWebViewStack(fragment, NavigationType.push);
    }

    /**
     * On an empty stack the fragment is shown as root with no animation; otherwise the fragment is
     * not shown and the stack is popped back to its root.
     */
    private void showRootView(Fragment fragment) {
        if (getCurrentViewIndex() <= -1) {
            mINavigator.navigation(new FragmentNaviModel(fragment, fragment, null, null, null));
            viewStack.push(fragment);
            updateWebViewStack(fragment, NavigationType.push);
        } else {
            pushBackToRootView();
        }
    }

    /**
     * Only frames flagged now move here; the rest wait for doNavigation or the timeout.
     */
    private void startNavigate() {
        if (preData.isNow()) {
            if (preData.isBackward()) {
                navigateBackAndFinish();
            } else {
                navigateImmediately();
            }
        }
    }

    /**
     * Arms the timeout for a move that is not immediate. getCancelAfter is divided by 1000 to give
     * whole seconds, and 60 is used when that gives 0: 4500 gives 4 seconds, 800 gives 60. On
     * expiry the UI thread stops the loading view, and finishNavigation then clears the pending
     * move.
     */
    private void startTimer() {
        //超时后取消导航，默认60秒
        PageOutTimer.prepareTimer(new Runnable() {
            @Override
            public void run() {
                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            ((WebViewComponent) loadingView).stopLoading();
                            // Backward targets are fragments already in viewStack, so only a view
                            // made for this move is destroyed.
                            if (!preData.isBackward()) {
                                if (loadingView instanceof BaseFragment) {
                                    loadingView.onDestroy();
                                }
                            }
                        }
                        // The cancel JS runs only when a web view is on top and a cancel function
                        // is set, which is the condition finishNavigation requires.
                        if (currentView() instanceof WebViewComponent && preData != null && preData.getCancelFunc() != null) {
                            finishNavigation(0, true);
                        } else {
                            finishNavigation(0, false);
                        }
                    }
                });
            }
        }).executeAfterSeconds(preData.getCancelAfter() / 1000 > 0 ? preData.getCancelAfter() / 1000 : 60);

    }

    /**
     * Swaps the top view for the new one: the old top exits and is removed, the new one enters,
     * and both stacks replace their top. An empty stack makes the new view the root instead.
     */
    private void tabToView(Fragment webView) {
        int currentIndex = getCurrentViewIndex();
        if (currentIndex > -1) {
            Fragment lastWv = viewStack.get(currentIndex);
            int[] animation = TransitionAnimationGenerator.getInstance().generateAnimation(NavigationType.tab);
            ArrayList<Fragment> removeWvs = new ArrayList<>();
            removeWvs.add(lastWv);
            mINavigator.navigation(new FragmentNaviModel(webView, null, lastWv, removeWvs, animation));
            viewStack.pop(currentIndex);
            viewStack.push(webView);
            updateWebViewStack(webView, NavigationType.tab);
        } else {
            showRootView(webView);
        }
    }

    /**
     * Non-web fragments are ignored, so wvStack holds only WebViewComponent entries. backRoot
     * resets wvStack to the given view, pushBack removes that exact view, push adds it and tab
     * replaces the top; every other type leaves wvStack unchanged.
     */
    private void updateWebViewStack(Fragment view, NavigationType type) {
        if (!(view instanceof WebViewComponent)) {
            return;
        }
        switch (type) {
            case backRoot:
                wvStack.popAll();
                wvStack.push(view);
                break;
            case pushBack:
                wvStack.pop(view);
                break;
            case push:
                wvStack.push(view);
                break;
            case tab:
                wvStack.pop();
                wvStack.push(view);
                break;
        }
    }

    /**
     * The index counts web views only, so it can differ from the same fragment's position in
     * viewStack.
     */
    public WebViewComponent WebViewOfIndex(int index) {
        return (WebViewComponent) wvStack.get(index);
    }

    /**
     * Shows a view as the new top without animation or a pending request, bypassing
     * prepareNavigation.
     */
    public void addView(Fragment view) {
        mINavigator.navigation(new FragmentNaviModel(view, view, null, null, null));
        viewStack.push(view);
        updateWebViewStack(view, NavigationType.push);
    }

    /**
     * Empties both stacks without calling the navigator, so fragments on screen are not removed by
     * this call.
     */
    public void clearViewStack() {
        viewStack.popAll();
        wvStack.popAll();

    }

    public void clearWVCache() {
        if (wvStack == null || wvStack.size() == 0) {
            return;
        }
        // The cast holds because updateWebViewStack lets only WebViewComponent entries into
        // wvStack.
        for (Fragment fragment : wvStack.all()) {
            WebViewComponent webView = (WebViewComponent) fragment;
            webView.clearCache(true);
        }
    }

    public Fragment currentView() {
        return viewStack.curr();
    }

    /**
     * The top web view, which differs from currentView when a non-web fragment is on top.
     */
    public WebViewComponent currentWV() {
        return (WebViewComponent) wvStack.curr();
    }

    /**
     * Second phase: performs the move stored by prepareNavigation. The timeout is cancelled first
     * so it cannot fire during or after the move. With no pending request nothing else happens.
     */
    public void doNavigation(FrameReady frameReady) {
        if (frameReady == null) {
            frameReady = new FrameReady();
        }

        PageOutTimer.getInstance().cancelExecuting();
        // The delay is the frame's delay, or 350 when that is 0; a non-zero CorpConfig.sleepTime
        // overrides it, and the result is capped at MAX_OFFSET. Delay 0 with sleepTime 0 gives
        // 350; sleepTime 1000 gives 700.
        long sleepTime = frameReady.getDelay();
        if (sleepTime == 0) {
            sleepTime = 350L;
        }
        sleepTime = Math.min(MAX_OFFSET, (CorpConfig.sleepTime != 0) ? CorpConfig.sleepTime : sleepTime);
        // CorpConfig.Animated chooses between the animated and silent type of each move; without
        // animation a push or modal is sent as tab.
        if (preData != null) {
            if (preData.isBackward()) {
                if (preData.isRoot()) {
                    navigateAfterDelay(loadingView, CorpConfig.Animated ? NavigationType.backRoot : NavigationType.silentBackRoot, sleepTime);
                } else if (preData.getIndex() != Integer.MAX_VALUE) {
                    navigateAfterDelay(loadingView, CorpConfig.Animated ? NavigationType.pushToIndex : NavigationType.silentPushBack, sleepTime);
                } else {
                    navigateAfterDelay(loadingView, CorpConfig.Animated ? NavigationType.pushBack : NavigationType.silentPushBack, sleepTime);
                }
            } else if (preData.isTab()) {
                navigateAfterDelay(loadingView, NavigationType.tab, sleepTime);
            } else if (preData.isPush() || preData.isModal()) {
                navigateAfterDelay(loadingView, CorpConfig.Animated ? NavigationType.push : NavigationType.tab, sleepTime);
            } else {
                // Frames that are none of backward, tab, push or modal go back to root when
                // flagged root, else one step back.
                if (preData.isRoot()) {
                    navigateAfterDelay(loadingView, CorpConfig.Animated ? NavigationType.backRoot : NavigationType.silentBackRoot, sleepTime);
                } else {
                    navigateAfterDelay(loadingView, CorpConfig.Animated ? NavigationType.pushBack : NavigationType.silentPushBack, sleepTime);
                }
            }
        }
    }

    /**
     * Top index of viewStack, -1 when empty, so guards read <= 0 as only the root or nothing.
     */
    public int getCurrentViewIndex() {
        return viewStack.size() == 0 ? -1 : viewStack.size() - 1;
    }

    public int getCurrentWebViewIndex() {
        return wvStack.size() == 0 ? -1 : wvStack.size() - 1;
    }

    /**
     * Falls back to the top web view while no loading web view is set.
     */
    public WebViewComponent getLoadingWV() {
        return !(loadingView instanceof WebViewComponent) ? (WebViewComponent) wvStack.curr() : (WebViewComponent) loadingView;
    }

    public int getViewStackSize() {
        return viewStack.size();
    }

    /**
     * Returns a new list, empty when wvStack has no entries, so changing it does not touch the
     * stack.
     */
    public ArrayList<WebViewComponent> getWvStack() {
        List<Fragment> fragments = wvStack.all();
        ArrayList<WebViewComponent> ret;
        if (IOUtils.isListEmpty(fragments)) {
            ret = new ArrayList<>();
        } else {
            ret = new ArrayList<>(fragments.size());
            for (Fragment fragment : fragments) {
                ret.add((WebViewComponent) fragment);
            }
        }
        return ret;
    }

    /**
     * With more than two views it goes one step back; with exactly two it goes back to root, which
     * resets wvStack. At the root the back press goes to the current activity when more than one
     * is open; otherwise false is returned so the caller can handle it.
     */
    public boolean goBack() {
        boolean success = true;
        if (getCurrentViewIndex() > 0) {
            if (getCurrentViewIndex() > 1) {
                pushBackView(false);
            } else {
                pushBackToRootView();
            }
        } else {
            if (ActivityStack.Instance().getSize() > 1) {
                ActivityStack.Instance().curr().onBackPressed();
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Must be called before any move, as web views are generated and shown through this interface.
     */
    public void inject(NavigatorInterface iTogenerateViews) {
        mINavigator = iTogenerateViews;
    }

    /**
     * Runs the move at once according to type.action(), taking the reverse flag from the pending
     * frame, then clears the pending state without the cancel callback.
     */
    public void navigateAfterDelay(Fragment fragment, NavigationType type, long delay) {
        switch (type.action()) {
            case push:
                pushToView(fragment, preData != null && preData.isReverse());
                break;
            case pushBack:
                pushBackView(preData != null && preData.isReverse());
                break;
            case backRoot:
                pushBackToRootView();
                break;
            case tab:
                tabToView(fragment);
                break;
            case pushToIndex:
                pushBackToIndex(preData.getIndex(), preData != null && preData.isReverse());
                break;
        }
        finishNavigation(0, false);
    }

    /**
     * The top web view gets the back press first; if it returns true, that is the result and the
     * stacks are untouched. An exception from it is printed, and handling falls through to goBack.
     */
    public boolean onBackPressed() {
        boolean success = false;
        if (currentView() instanceof WebViewComponent) {
            WebViewComponent wv = (WebViewComponent) currentView();
            try {
                success = wv.onBackPressed();
                if (success) {
                    return success;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        success = goBack();
        return success;
    }

    /**
     * First phase of a move. A null frame is ignored; a new frame is dropped while another is
     * pending with a loading view, and replaces one that has none.
     */
    public void prepareNavigation(InitFrame preData) {
        if (preData == null) {
            return;
        }
        if (this.preData != null) {
            if (loadingView != null) {
                return;
            } else {
                this.preData = null;
            }
        }
        this.preData = preData;
        if (this.preData.isNavigateNativeScene()) {
            // A native scene is dispatched to Leoma with no view built, and the pending state is
            // cleared at once.
            com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean JsonStr = this.preData.generateNativeHandler();
            Leoma.getInstance().LeomaInterActionDispatcher(JsonStr, null);
            finishNavigation(0, false);
        } else {
            if (this.preData.getFragment() != null) {
                // A frame that brings its own fragment skips createLoadingWebView below.
                loadingView = this.preData.getFragment();
            }
            initPlatform();
            // The bar must be set before createLoadingWebView, since generateWebView stores
            // navigationBar in the new view's arguments.
            initNavigationBar();

            if (loadingView == null) {
                createLoadingWebView();
            }
            // A backward move with a frame needs a reload before it is shown. Without a frame it
            // navigates immediately. When it does, finishNavigation nulls preData, so the steps
            // below are skipped.
            if (this.preData.isBackward()) {
                if (this.preData.getFrame() != null) {
                    needReload = true;
                } else {
                    this.preData.setNow(true);
                    startNavigate();
                    return;
                }
            }
            initFrame();
            if (loadingView instanceof WebViewComponent) {
                initLoadingWebView();
            }
            startNavigate();
            // startNavigate may have run finishNavigation and nulled preData, so the timer is
            // armed only for a move still waiting for doNavigation.
            if (!(this.preData == null || this.preData.isNow())) {
                startTimer();
            }
        }
    }
}
