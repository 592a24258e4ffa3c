/*
 * Dialog fragment base that keeps a context wrapped for Config.CURRENT_LANGUAGE and replaces the
 * manager-based show with its own transaction.
 */
package com.selvetix.htkjtrip.ui.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;

public class BaseDialogFragment extends DialogFragment
{
    /**
     * Set only in onAttach, so it is null before the fragment is attached.
     */
    protected Context mContext;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = MyContextWrapper.wrap(context, Config.CURRENT_LANGUAGE);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag)
    {
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // Unlike a plain commit, this does not throw after the host has saved its state, but the
        // dialog may then not be restored.
        transaction.commitAllowingStateLoss();
    }
}
