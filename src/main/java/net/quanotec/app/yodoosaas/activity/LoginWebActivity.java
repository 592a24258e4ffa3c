/*
 * Hosts one of three fragments in fl_container, chosen by the LoginWebType stored under
 * "loginWebType" in the intent bundle, and forwards clicks to whichever fragment is visible.
 * CONFIRM_LOGIN and LOGIN_EXCEPTION also need a non-empty "webToken", which is handed to the
 * fragment after it is shown; without a token nothing is shown. A missing type finishes the
 * activity.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.airline.ExceptionFragment;
import net.quanotec.app.yodoosaas.airline.LoggedInFragment;
import net.quanotec.app.yodoosaas.airline.LoginFragment;

public class LoginWebActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Selects the fragment initData shows: confirmation, already-logged-in or exception.
     */
    public enum LoginWebType {
        CONFIRM_LOGIN, LOGINED_WEB, LOGIN_EXCEPTION
    }

    private LoginFragment loginFragment;

    private LoggedInFragment loggedInFragment;

    private ExceptionFragment exceptionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_web);
    }

    @Override
    public void initView(Bundle bundle)
    {
        loginFragment = new LoginFragment();
        loggedInFragment = new LoggedInFragment();
        exceptionFragment = new ExceptionFragment();
    }

    @Override
    public void initData(Bundle state)
    {
        setBackTitleRes(R.string.back);
        setRightButtonVisible(false);

        LoginWebType type = (LoginWebType) getIntentBundle().getSerializable(
                "loginWebType");
        // With no type there is nothing to show, so the activity closes.
        if (type == null)
        {
            finish();
            return;
        }

        String webToken = null;
        switch (type)
        {
            case CONFIRM_LOGIN:
                webToken = getIntentBundle().getString("webToken");
                // An empty token leaves the container empty while the activity stays open.
                if (!TextUtils.isEmpty(webToken))
                {
                    showFragment(loginFragment);
                    loginFragment.setWebToken(webToken);
                }
                break;
            case LOGINED_WEB:
                showFragment(loggedInFragment);
                break;

            case LOGIN_EXCEPTION:
                webToken = getIntentBundle().getString("webToken");
                if (!TextUtils.isEmpty(webToken))
                {
                    showFragment(exceptionFragment);
                    exceptionFragment.setWebToken(webToken);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initListener(Bundle state)
    {

    }

    @Override
    public void onClick(View v)
    {
        // Clicks go only to the first visible fragment in this order.
        if (loginFragment != null && loginFragment.isVisible())
        {
            loginFragment.onClick(v);
        }
        else if (loggedInFragment != null && loggedInFragment.isVisible())
        {
            loggedInFragment.onClick(v);
        }
        else if (exceptionFragment != null && exceptionFragment.isVisible())
        {
            exceptionFragment.onClick(v);
        }
    }

    private void showFragment(BaseListFragment showFragment)
    {
        // An already visible fragment is not replaced again; replace removes whatever fragment the
        // container held, and commit schedules the change rather than applying it at once.
        if (showFragment != null && !showFragment.isVisible())
        {

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.fl_container, showFragment);
            transaction.show(showFragment);
            transaction.commit();
        }
    }
}
