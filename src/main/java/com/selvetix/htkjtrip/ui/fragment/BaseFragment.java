/*
 * Support-library fragment base that records its context and host activity during attach and
 * create, and builds a LoadingGifView from that context. It logs resume, stop and destroy events
 * through LeomaLogInfo, tagged with getFragmentName. Subclasses can override getFragmentName and
 * onBackPressed, and setContext can replace the stored context.
 */
package com.selvetix.htkjtrip.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.ui.LoadingGifView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseFragment extends Fragment
{
    protected Context mContext;
    protected Activity mActivity;

    protected LoadingGifView loadingView;

    public Context context()
    {
        return mContext;
    }

    public String getFragmentName()
    {
        // Returns the base class name even in subclasses unless overridden, so log entries carry
        // this name by default.
        return BaseFragment.class.getSimpleName();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The default of false reports that this fragment did not handle the back press.
     */
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Fallback for when onAttach did not run or setContext stored null; the loading view below
        // is built from mContext.
        if (null == mContext)
            mContext = getActivity();

        mActivity = getActivity();

        // Built once per onCreate with whichever context is set at that moment.
        loadingView = new LoadingGifView(mContext);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Each lifecycle log message is the fragment name plus the status name, such as
        // "BaseFragment ONDESTORY".
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONDESTORY, null,
                getFragmentName() + " " + LeomaLogInfo.Status.ONDESTORY.name());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONRESUME, null,
                getFragmentName() + " " + LeomaLogInfo.Status.ONRESUME.name());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONSTOP, null,
                getFragmentName() + " " + LeomaLogInfo.Status.ONSTOP.name());
    }

    public void setContext(Context context)
    {
        mContext = context;
    }
}
