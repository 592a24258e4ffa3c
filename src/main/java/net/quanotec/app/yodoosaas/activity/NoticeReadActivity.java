/*
 * Shows who has and has not read one notice, split into an unread tab and a read tab, each a
 * NoticeListFragment in R.id.fl_container. initData opens the unread tab right away, then fetches
 * the notice's users for the "noticeId" extra. When the fetch succeeds, updateLists sorts the
 * users by status, looks up their names, updates both tab counts and refreshes whichever fragment
 * is showing. Tab clicks go through onClick, which swaps fragments and hands over the matching
 * lists.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.NoticeUser;
import net.quanotec.app.yodoosaas.fragment.NoticeListFragment;
import net.quanotec.app.yodoosaas.fragment.ReadNoticeFragment;
import net.quanotec.app.yodoosaas.fragment.UnreadNoticeFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class NoticeReadActivity extends BaseActivity implements
        View.OnClickListener, HttpRequest.ResultCallback {

    @ViewInject(id = R.id.btn_unread)
    private Button unreadButton;

    @ViewInject(id = R.id.btn_readed)
    private Button readButton;

    /**
     * Kept in step with the user lists below: index i of a names list holds the looked-up name of
     * index i of the matching users list.
     */
    private List<String> unreadNames = new ArrayList<String>();
    private List<String> readNames = new ArrayList<String>();

    private List<NoticeUser> unreadUsers = new ArrayList<NoticeUser>();
    private List<NoticeUser> readUsers = new ArrayList<NoticeUser>();

    private NoticeListFragment unreadFragment;
    private NoticeListFragment readFragment;
    /**
     * The fragment now shown, or null before the first switch; switchFragment uses it to decide
     * what to hide, and updateLists uses it to decide which fragment to refresh.
     */
    private NoticeListFragment currentFragment;

    private View selectedTabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_read);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        unreadFragment = new UnreadNoticeFragment();
        readFragment = new ReadNoticeFragment();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_notice);
        setBackTitleRes(R.string.back);
        unreadButton.setText(getString(R.string.btn_notice_unread, "0"));
        readButton.setText(getString(R.string.btn_notice_readed, "0"));

        // Opening the unread tab before the request means the page shows an empty list with "0"
        // counts until the fetch returns.
        onClick(unreadButton);
        ApiClient.getInstance(currentActivity).getNoticeUsers(
                getIntentBundle().getInt("noticeId"), this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unread:
                switchFragment(unreadFragment, v);
                // The lists are passed even when switchFragment returns early, because the tab is
                // already current.
                unreadFragment.setNames(unreadNames);
                unreadFragment.setUsers(unreadUsers);
                break;

            case R.id.btn_readed:
                switchFragment(readFragment, v);
                readFragment.setNames(readNames);
                readFragment.setUsers(readUsers);
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess2(Object result) {
        updateLists((List<NoticeUser>) result);
    }

    @Override
    public void onError2(int errCode, String msg) {

    }

    /**
     * 更新已读和未读列表
     */
    public void updateLists(List<NoticeUser> users) {
        UserDao2 userDao = UserDao2.getInstance(currentActivity);
        unreadNames.clear();
        readNames.clear();
        unreadUsers.clear();
        readUsers.clear();

        // Each user lands in exactly one tab: status 0 counts as unread and any other value as
        // read. For statuses [0, 1, 2] the unread button shows 1 and the read button shows 2.
        for (NoticeUser user : users) {
            int status = user.getStatus();
            String name = userDao.getUserName(user.getUserId());

            if (status == 0) {
                unreadNames.add(name);
                unreadUsers.add(user);
            } else {
                readNames.add(name);
                readUsers.add(user);
            }
        }

        int unreadTotal = unreadNames.size();
        int readTotal = readNames.size();
        unreadButton.setText(getString(R.string.btn_notice_unread,
                String.valueOf(unreadTotal)));
        readButton.setText(getString(R.string.btn_notice_readed,
                String.valueOf(readTotal)));
        // Only the visible fragment is refreshed here; the hidden one gets the lists when its tab
        // is next clicked.
        if (currentFragment == unreadFragment) {
            unreadFragment.setNames(unreadNames);
            unreadFragment.setUsers(unreadUsers);
        } else if (currentFragment == readFragment) {
            readFragment.setNames(readNames);
            readFragment.setUsers(readUsers);
        }
    }

    private void switchFragment(NoticeListFragment fragment, View tabView) {
        // Skips a null fragment and one already visible or current, so a second click on the open
        // tab changes nothing.
        if (fragment == null || fragment.isVisible() || currentFragment == fragment) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        // A fragment is added to the container only the first time; later switches only hide and
        // show it.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_container, fragment);
        }

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        transaction.show(fragment).commit();
        currentFragment = fragment;

        // Moves the selected state from the old tab view to the new one, so one tab looks selected
        // at a time.
        if (selectedTabView != null) {
            selectedTabView.setSelected(false);
        }
        tabView.setSelected(true);
        selectedTabView = tabView;
    }

}
