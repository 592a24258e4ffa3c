/*
 * Runs the app's main tabbed screen, where four tab fragments take turns in one container and the
 * action bar is shown or hidden depending on the tab. It also handles loss of the chat session (a
 * login conflict or account removal) by showing a dialog that cannot be cancelled and then logging
 * out. Broadcast push messages are passed to the message fragment and counted on an unread badge,
 * and notification extras open detail screens. initView creates the fragments, dialogs and DAOs
 * that initData and initListener then use, so those three must run in that order. Choices in the
 * expense dialog either load cost categories, with the result coming back through
 * onSuccess2/onError2, or open bill submission.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.base.common.Constants.ErrorMessages;
import net.quanotec.app.yodoosaas.AppContext;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.common.DitchIconMapper.WaitBillType;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.controller.UserController;
import net.quanotec.app.yodoosaas.db.EasemobUserDao;
import net.quanotec.app.yodoosaas.db.InviteMessgeDao;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.AliPustMessage;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesStandard;
import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.fragment.ContactFragment;
import net.quanotec.app.yodoosaas.fragment.FindFragment;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.fragment.WorkFragment;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.VersionUtils;
import net.quanotec.app.yodoosaas.view.CostCateSelectDialog;
import net.quanotec.app.yodoosaas.view.ExpensesDialog;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.MainPopupMenu;

public class MainActivity extends BaseActivity implements View.OnClickListener, HttpRequest.ResultCallback,
        CostCateSelectDialog.OnCostCateSelectListener, ExpensesDialog.OnExpensesDialogListener {

    /**
     * Set in onCreate only when the activity is not leaving straight away after a conflict or
     * removal; onDestroy does not reset it.
     */
    public static MainActivity instance;

    /**
     * Becomes true in onResume and false only in onDestroy, so it stays true while the activity is
     * paused or stopped.
     */
    public static boolean visible;

    /**
     * Receives every touch event before normal dispatch; dispatchTouchEvent ignores its return
     * value.
     */
    public interface TouchListener {
        public boolean onTouch(MotionEvent event);
    }

    /**
     * Each flag becomes true only after its dialog's show() call returns without an exception.
     */
    public boolean conflictShown;
    public boolean removedShown;

    /**
     * When true, showAccountRemovedDialog skips its dialog and sets this back to false.
     */
    public boolean removing;
    /**
     * These guards let each dialog be raised at most once per activity instance, whether from
     * initView or onNewIntent.
     */
    private boolean conflictHandled;
    private boolean removeHandled;

    private IOSDialog conflictDialog;
    private IOSDialog removedDialog;
    private MessageReceiver messageReceiver;

    private RelativeLayout selectedTab;
    private BaseListFragment currentFragment;
    /**
     * -1 matches none of the tab indices 0 to 3, so the first switchFragment call always goes
     * ahead.
     */
    private int currentFragmentId = -1;

    private RelativeLayout messageTab;
    private RelativeLayout workTab;
    private RelativeLayout findTab;
    private TextView unreadBadge;

    private BaseListFragment messageFragment;
    private BaseListFragment workFragment;
    private BaseListFragment contactFragment;
    private BaseListFragment findFragment;

    private View actionBarView;

    private MainPopupMenu popupMenu;

    private Animation fadeInAnimation;

    /**
     * The badge shows this value plus one on each push, and only setUnreadCount changes it.
     */
    private int unreadCount;

    private InviteMessgeDao inviteMessageDao;
    private EasemobUserDao easemobUserDao;

    private ExpensesDialog expensesDialog;

    public TouchListener touchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The saved-state flags use the keys "account_removed" and "isConflict". If either one is
        // set, the screen is not rebuilt and the user is sent to login.
        boolean isRemovedOnPhone = savedInstanceState != null
                && savedInstanceState.getBoolean("account_removed", false);
        boolean isConflict = savedInstanceState != null
                && savedInstanceState.getBoolean("isConflict", false);
        if (isRemovedOnPhone || isConflict) {
            cancelConflictState();
            // Clears the chat callback before finishing, so no chat events reach this closing
            // instance.
            YodooApplication.getInstance().setChatCallback((EMCallBack) null);
            finish();
            openActivity(LoginActivity.class);
            // Returning here skips both the instance assignment and the status-bar setup.
            return;
        } else {
            instance = this;
        }

        // Closes the guide screen if it is still open beneath this one.
        if (GuideActivity.instance != null)
            GuideActivity.instance.finish();

        // On Lollipop and later, content is laid out under a status bar made transparent.
        if (VersionUtils.isLollipop()) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);

        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // 判断是否冲突弹出提示
        if (intent != null && !conflictHandled
                && intent.getBooleanExtra("conflict", false))
            showConflictDialog();
        else if (intent != null && !removeHandled
                && intent.getBooleanExtra("account_removed", false))
            showAccountRemovedDialog();

        messageTab = (RelativeLayout) findViewById(R.id.btn_message);
        workTab = (RelativeLayout) findViewById(R.id.btn_work);
        findTab = (RelativeLayout) findViewById(R.id.btn_find);
        unreadBadge = (TextView) findViewById(R.id.tv_unread_count);
        messageFragment = new MessageFragment();
        workFragment = new WorkFragment();
        contactFragment = new ContactFragment();
        findFragment = new FindFragment();
        popupMenu = new MainPopupMenu(this);
        inviteMessageDao = new InviteMessgeDao(this);
        easemobUserDao = new EasemobUserDao(this);

        // fillAfter keeps the final frame of the animation. hideActionBar uses it on versions
        // before Lollipop, so the bar stays in its end state after the animation finishes.
        fadeInAnimation = AnimationUtils.loadAnimation(currentActivity, R.anim.action_bar_fade_in);
        fadeInAnimation.setFillAfter(true);

        expensesDialog = new ExpensesDialog(this);

        ActionBar actionBar = getSupportActionBar();
        // actionBarView stays null when there is no support action bar or custom view.
        if (null != actionBar)
            actionBarView = actionBar.getCustomView();
        if (actionBarView != null)
            actionBarView.setBackgroundColor(getResources().getColor(R.color.def_blue));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntentBundle();

        // switchFragment compares these indices with currentFragmentId, so each must be distinct.
        messageFragment.setTabIndex(0);
        workFragment.setTabIndex(1);
        contactFragment.setTabIndex(2);
        findFragment.setTabIndex(3);
        // Clicks the message tab and then the work tab. The message fragment is added
        // (currentFragmentId -1 to 0) and then hidden when work is shown (0 to 1). The work tab
        // ends up current, and the message fragment is already in the container to receive
        // handleMessage.
        onClick(messageTab);
        onClick(workTab);
        getBackButton().setVisibility(View.GONE);
        getRightButton().setVisibility(View.GONE);

        if (bundle != null) {
            // getInt returns 0 when the key is missing, so any docStatus other than 1, including
            // an absent one, opens MyInfoActivity instead of handling the push.
            if (bundle.getInt("docStatus") != 1) {
                openActivity(MyInfoActivity.class);
            } else {
                handleNoticePush();
            }
        }

        // The controller's callback is cleared before the receiver is registered and users are
        // loaded into the contact fragment.
        clearRequestCallback();
        registerMessageReceiver();
        UserDao2.getInstance(this).loadUsers(true, (ContactFragment) contactFragment);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        expensesDialog.setListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click first closes the popup and forwards the view to it. Only the four tab ids
        // are handled below. Clicking the current tab again still runs the action-bar and
        // tab-selection steps, but switchFragment returns early.
        hideMenu();
        popupMenu.onClick(v);
        switch (v.getId()) {
            case R.id.btn_message:
                showActionBar();
                showRightImageButton(R.drawable.btn_plus, R.string.lable_more);
                switchFragment(messageFragment);
                selectTab(v);
                break;
            case R.id.btn_work:
                hideActionBar();
                hideRightImageButton();
                switchFragment(workFragment);
                selectTab(v);

                break;
            case R.id.btn_find:
                showActionBar();
                hideRightImageButton();
                switchFragment(findFragment);
                selectTab(v);
                break;
            case R.id.btn_contact:
                showActionBar();
                hideRightImageButton();

                // Opening the contacts tab reloads data, and requestCallback then calls
                // hideAddButton with the outcome.
                ApiClient.getInstance(currentActivity).loadData(false, requestCallback);
                switchFragment(contactFragment);
                selectTab(v);
                break;
        }
    }

    private void showActionBar() {
        // Before Lollipop, any fade animation is cleared first, because with fillAfter it would
        // otherwise keep covering the alpha set here.
        if (VersionUtils.isLollipop()) {
            actionBarView.setAlpha(1.0f);
        } else {
            actionBarView.clearAnimation();
            actionBarView.setAlpha(1.0f);
        }
        setTitleBarVisible(true);
    }

    private void hideActionBar() {
        // onClick calls this before switchFragment, so currentFragment is still the previous tab.
        // The check is therefore true only when the work tab is clicked while it is already shown,
        // and then the fade does not restart.
        if (currentFragment == workFragment) {
            // 当前已是工作台时不再隐藏
            return;
        }
        if (VersionUtils.isLollipop()) {
            actionBarView.setAlpha(0.0f);
        } else {
            actionBarView.startAnimation(fadeInAnimation);
        }
        setTitleBarVisible(false);
    }

    @Override
    public void onTextA(String info) {
        super.onTextA(info);
    }

    @Override
    public void onRightIbClick(View v) {
        // The plus button opens the popup only while the message fragment is visible.
        if (messageFragment.isVisible()) {
            popupMenu.showAsDropDown(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The expense dialog gets every result, including cancelled ones, before the RESULT_OK
        // check below.
        if (expensesDialog != null) {
            expensesDialog.handleActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 2222:
            case 3333:
                // Results 2222 and 3333 are forwarded only while the find tab is current, checked
                // by both index and identity.
                if (currentFragmentId == findFragment.getTabIndex() && currentFragment == findFragment) {
                    findFragment.handleActivityResult(requestCode, resultCode, data);
                }
                break;
            case 65529:
                /** 扫一扫 **/
                openActivityForResult(ScanActivity.class, 31);
                break;
        }
    }

    @Override
    public void onTextB(String token) {
        super.onTextB(token);
        // An empty or null token only shows an error toast.
        if (TextUtils.isEmpty(token)) {
            showToast(R.string.toast_web_token_error);
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so tabs and fragments stay
        // as they are.
        moveTaskToBack(true);
    }

    @Override
    public void onResume() {
        // visible is set before super.onResume runs.
        visible = true;
        super.onResume();

        UserController controller = UserController.getInstance();
        ((AppContext) controller).activityResumed(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Refreshes contact data each time the screen resumes while the contacts tab is current.
        if (currentFragment == contactFragment)
            ApiClient.getInstance(currentActivity).loadData(false, requestCallback);
    }

    @Override
    public void onPause() {
        UserController controller = UserController.getInstance();
        ((AppContext) controller).activityPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        visible = false;
        // Unregisters the receiver that registerMessageReceiver created in initData.
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    public void hideAddButton(boolean isLive) {
        // Acts only while the contacts tab is current: it sets the add-users icon and hides the
        // button, whatever the isLive value.
        if (currentFragment == contactFragment) {
            getRightImageButton().setImageResource(R.drawable.btn_add_users);
            getRightImageButton().setVisibility(View.GONE);
        }
    }

    public void switchFragment(BaseListFragment fragment) {
        try {
            // Returns early for null, an already visible fragment, or the current tab index.
            if (fragment == null || fragment.isVisible()
                    || currentFragmentId == fragment.getTabIndex())
                return;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A fragment is added only the first time it is shown. Later switches only hide and
            // show, so each fragment keeps its state.
            if (!fragment.isAdded()) {
                transaction.add(R.id.fl_container, fragment);
            }
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.show(fragment).commit();
            currentFragment = fragment;
            currentFragmentId = currentFragment.getTabIndex();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectTab(View tab) {
        if (selectedTab != null)
            selectedTab.setSelected(false);
        tab.setSelected(true);
        selectedTab = (RelativeLayout) tab;

        // Depends on the tab layout: child 1 of the tab is a LinearLayout whose child 1 is the
        // label TextView. The title copies that label, and changing the tab XML can break these
        // casts.
        LinearLayout textBox = (LinearLayout) selectedTab.getChildAt(1);
        TextView textView = (TextView) textBox.getChildAt(1);
        super.setTitle(textView.getText());
    }

    /**
     * 注册消息接受广播
     */
    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The action string must match the one MessageReceiver checks before handling the intent.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.crec.activity.MESSAGE_RECEIVED_ACTION");
        // Only senders that hold the app's own signature permission reach the message list.
        registerReceiver(messageReceiver, filter, getPackageName() + ".permission.MESSAGE_RECEIVED", null);
    }

    public void showUnreadBadge(boolean add) {
        // A false argument hides the badge but still updates its text.
        unreadBadge.setVisibility(add ? View.VISIBLE : View.GONE);
        // The text is unreadCount + 1 and the stored count is not changed. After
        // setUnreadCount(3), every push shows 4.
        unreadBadge.setText(String.valueOf(unreadCount + 1));
    }

    public void setUnreadCount(int reviceCount) {
        this.unreadCount = reviceCount;
        // Zero or a negative count hides the badge.
        unreadBadge.setVisibility(reviceCount > 0 ? View.VISIBLE : View.GONE);
        unreadBadge.setText(String.valueOf(reviceCount));
    }

    private void showAccountRemovedDialog() {
        // The flag is set and the chat callback dropped before the checks below, so later intents
        // do not raise this again even when no dialog is shown.
        removeHandled = true;
        YodooApplication.getInstance().setChatCallback((EMCallBack) null);

        if (!MainActivity.this.isFinishing() && !removing) {
            try {
                if (removedDialog == null)
                    removedDialog = new IOSDialog(MainActivity.this);
                removedDialog.setTitle(R.string.Remove_the_notification);
                removedDialog.setMessage(R.string.em_user_remove_new);
                removedDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming deletes all chat conversations and then logs out.
                        EMChatManager.getInstance().deleteAllConversation();
                        removedDialog = null;
                        dialog.dismiss();
                        logout();
                    }
                });
                // The dialog cannot be cancelled, so OK is the only way out.
                removedDialog.setCancelable(false);
                removedDialog.show();
                removedShown = true;
            } catch (Exception e) {
                logDebug("---------color userRemovedBuilder error" + e.getMessage());
            }

        } else
            removing = false;
    }

    private void hideMenu() {
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    /** Ends the session after the account was removed or logged in elsewhere, and opens the login. */
    private void logout() {
        // The session is ended before login opens, and this screen finishes last.
        AppContext.getInstance().logout((EMCallBack) null);
        openActivity(LoginActivity.class, null);
        finish();
    }

    private void showConflictDialog() {
        // The handled flag is set and all HTTP requests are cancelled even when the activity is
        // finishing and no dialog is shown.
        conflictHandled = true;
        HttpRequest.getHttpClient().cancelAllRequests(true);
        if (isFinishing())
            return;
        try {
            if (conflictDialog == null)
                conflictDialog = new IOSDialog(MainActivity.this);
            conflictDialog.setTitle(R.string.Logoff_notification);
            conflictDialog.setMessage(R.string.connect_conflict);
            conflictDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed and its field set to null, so a later
                    // showConflictDialog builds a new one.
                    if (conflictDialog != null && conflictDialog.isShowing())
                        conflictDialog.dismiss();
                    conflictDialog = null;
                    dialog.dismiss();
                    logout();
                }
            });
            conflictDialog.setCancelable(false);
            conflictDialog.show();
            conflictShown = true;
        } catch (Exception e) {
            logDebug("---------color conflictBuilder error" + e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Same priority as in initView: a conflict wins over removal. The new intent is not passed
        // to setIntent, so getIntent still returns the launching intent.
        boolean isConflict = intent.getBooleanExtra("conflict", false);
        boolean isRemoved = intent.getBooleanExtra("account_removed", false);
        if (isConflict && !conflictHandled) {
            showConflictDialog();
        } else if (isRemoved && !removeHandled) {
            showAccountRemovedDialog();
        }
    }

    public boolean isRemovedShown() {
        return removedShown;
    }

    public void cancelConflictState() {
        // Cancels pending HTTP requests and drops any conflict dialog. onCreate calls this before
        // leaving for login.
        HttpRequest.getHttpClient().cancelAllRequests(true);
        if (conflictDialog != null && conflictDialog.isShowing())
            conflictDialog.dismiss();
        conflictDialog = null;
    }

    @Override
    public void onExpensesItemSelected(int itemType) {
        logDebug("===" + itemType);
        Bundle bundle = new Bundle();

        switch (itemType) {
            case 1:
                CostCateManager manager = CostCateManager.getInstance(this);
                // The loading dialog appears only when no cost categories are cached. onSuccess2
                // or onError2 dismisses it.
                if (manager.getCostCates().size() == 0)
                    showLoadingDialog(currentActivity).show();
                manager.loadCostCates((HttpRequest.ResultCallback) this);
                break;

            case 2:// 日常费用报销
                // Types 2 and 3 open BillSubmitActivity with a title, a title resource and a bill
                // type. Any other type is ignored.
                bundle.putString("title", getString(R.string.label_tcbx_port));
                bundle.putInt("bills_type_title",
                        R.string.title_common_cost_reimbursement);
                bundle.putSerializable("bills_type", WaitBillType.DAILY_EXPENSES_CLAIM);
                openActivity(BillSubmitActivity.class, bundle);

                break;

            case 3:// 出差申请

                bundle.putString("title", getString(R.string.label_ccsq_port));
                bundle.putInt("bills_type_title",
                        R.string.title_travel_application_bill);
                bundle.putSerializable("bills_type", WaitBillType.TRAVEL_APPLICATION);
                openActivity(BillSubmitActivity.class, bundle);

                break;
            default:
                break;
        }
    }

    public void showExpensesStandards(List<ExpensesStandard> datas) {
        dismissLoadingDialog();
        // An empty list shows the "not opened" toast and the dialog is not shown.
        if (datas.size() == 0) {
            showToast(R.string.toast_unopen_expenses);
            return;
        }
        if (!expensesDialog.isShowing())
            expensesDialog.show();
    }

    @Override
    public void onSuccess2(Object result) {
        // The result is cast unchecked to a list of expense standards.
        this.showExpensesStandards((List<ExpensesStandard>) result);

    }

    @Override
    public void onError2(int errorNo, String strMsg) {
        dismissLoadingDialog();
        // Error 1004 gets the same toast as an empty result. Other codes use the mapped message,
        // or a generic network toast when that message is empty.
        if (errorNo == 1004) {
            showToast(R.string.toast_unopen_expenses);
            return;
        }
        String errMsg = ErrorMessages.getMessage(errorNo);
        if (TextUtils.isEmpty(errMsg)) {
            showToast(R.string.quanotec_toast_net_exception);
        } else {
            showToast(errMsg);
        }
    }

    @Override
    public void onCostCateSelected(CostCateController.CostType costType, int time, CostCate costCate) {
        logDebug("name="+costCate.getName());
        Bundle bundle = new Bundle();
        bundle.putString("title", costCate.getName());
        bundle.putSerializable("costType", costType);
        // The time argument is not used. The result for request 4094 reaches only
        // expensesDialog.handleActivityResult, because the switch in onActivityResult has no case
        // for it.
        openActivityForResult(CreateCostActivity.class, bundle, 4094);
    }

    /**
     * Both outcomes call hideAddButton, with false on error and true on success.
     */
    private HttpRequest.ResultCallback<String> requestCallback = new HttpRequest.ResultCallback<String>() {

        @Override
        public void onError2(int errorNo, String strMsg) {
            hideAddButton(false);
        }

        @Override
        public void onSuccess2(String result) {
            hideAddButton(true);
        }
    };

    public static void clearRequestCallback() {
        UserController controller = UserController.getInstance();
        // Static, so it can reset the controller's callback without an instance, as in
        // reloadWorkTab and initData.
        controller.setRequestCallback((HttpRequest.ResultCallback) null);
    }

    /**
     * 处理通知推送跳转
     */
    private void handleNoticePush() {
        Bundle bundle = getIntentBundle();
        if (bundle != null) {
            // A missing type reads as 0 and matches no case. Types 10 to 12 pass the whole bundle
            // on, while 20 and 30 open their screens with no extras.
            int type = bundle.getInt("ali_notice_type");
            logDebug("type=====" + type);
            switch (type) {
                case 10:
                case 11:
                case 12:
                    openActivity(TravelApplicationDetailActivity.class, bundle);
                    break;
                case 20:
                    openActivity(ApprovalColleagueActivity.class);
                    break;
                case 30:
                    openActivity(NoticeActivity.class);
                    break;
            }
        }
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees every event first, and normal dispatch always continues after it.
        if (touchListener != null)
            touchListener.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void reloadWorkTab() {
        clearRequestCallback();
        ApiClient.getInstance(this).refresh();
        // If the work tab is already current, switchFragment returns early, so the fragment is not
        // added again.
        onClick(workTab);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The pushed JSON content is parsed into an AliPustMessage, given to the message
            // fragment, and the badge is shown.
            if ("com.crec.activity.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String msg = intent.getStringExtra("content");
                logDebug("mainactivity ali push message====" + msg);
                AliPustMessage aliPustMessage = JsonUtils.fromJson(msg, AliPustMessage.class);
                messageFragment.handleMessage(aliPustMessage);
                showUnreadBadge(true);
            }
        }
    }

}
