/*
 * Wraps the Tencent QQ SDK behind a lazily created singleton that checks whether the QQ app is
 * installed, launches it, and shares a web page or an image to QQ. generate stores the latest
 * non-null context and recreates the SDK instance with it. Every other method works on that stored
 * context, so callers must pass an Activity to generate before calling shareToQQ. Exceptions from
 * the app launch and the SDK call are printed and swallowed.
 */
package com.selvetix.htkjtrip.share.qq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.system.QQEntryActivity;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.util.Collections;
import java.util.List;

public class QQApi
{
    public final static int SHARE_TOFRIEND = 3;                                  // 分享到好友，意思就是QQ
    private Tencent mTencentApi;

    private static QQApi instance = null;
    private        Context   mContext;

    private QQApi(Context context)
    {
        this.mContext = context;
        initSDK();
    }

    public static QQApi generate()
    {
        return generate(null);
    }

    /**
     * The first call builds the instance even when context is null. Later calls with a context
     * replace the stored one and create a fresh Tencent instance; generate() with no context
     * returns the instance unchanged.
     */
    public static QQApi generate(Context context)
    {
        if (instance == null)
        {
            instance = new QQApi(context);
        } else
        {
            if (context != null)
            {
                instance.mContext = context;
                instance.initSDK();
            }
        }
        return instance;
    }

    private void initSDK()
    {
        // Binds the SDK to the current mContext, so it must be rerun whenever mContext changes, as
        // generate does.
        mTencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
    }

    public boolean isInstalled()
    {
        PackageManager pm = null;
        PackageInfo info = null;
        try
        {
            pm = mContext.getPackageManager();
            // A missing package throws NameNotFoundException, which leaves info null so the method
            // returns false.
            info = pm.getPackageInfo("com.tencent.mobileqq", 0);

        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return null == info ? false : true;
    }

    public void openAPP()
    {
        if (!isInstalled())
        {
            ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_app_not_install));
        } else
        {
            try
            {
                // Lists every launcher activity sorted by display name, then starts each one whose
                // package name contains the QQ package name, as a new task.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                Context toContext = mContext.getApplicationContext();
                PackageManager packageManager = toContext.getPackageManager();
                List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
                Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(packageManager));
                for (ResolveInfo resolveInfo : resolveInfoList)
                {
                    String packageName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;

                    if (packageName.contains("com.tencent.mobileqq"))
                    {
                        ComponentName cn = new ComponentName(packageName, className);

                        Intent intent2 = new Intent();
                        intent2.setComponent(cn);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent2);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void shareToQQ(ShareModel model)
    {
        String webpageUrl = model.getWebpageUrl();
        String imageUrl = model.getImageUrl();

        Bitmap bitMap = model.getBitMap();

        // share a web page unless there is no URL but a picture is given
        boolean useWebpage = (!TextUtils.isEmpty(webpageUrl)) || (bitMap == null && TextUtils.isEmpty(imageUrl)) ? true : false;
        // For example, an empty webpage URL with imageUrl set gives an image share from that local
        // path. An empty URL with only a bitmap sets neither flag, so the bundle stays empty.
        boolean useUrlPicture = !TextUtils.isEmpty(imageUrl);

        Bundle bundle = new Bundle();
        if (useWebpage)
        {
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, model.getWebpageUrl());
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, model.getTitle());
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, model.getImageUrl());
            // The summary is the message with the webpage URL appended directly, with no
            // separator.
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, model.getMessage() + model.getWebpageUrl());
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        } else if (useUrlPicture)
        {
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageUrl);
        }

        // This check runs after the bundle is built. The SDK call below casts mContext to
        // Activity, and a ClassCastException from any other context is caught and printed.
        if (mContext == mContext.getApplicationContext())
        {
            throw new IllegalArgumentException();
        }

        try
        {
            // A QQEntryActivity context is also passed as the SDK's result callback; any other
            // Activity passes null.
            QQEntryActivity qqEntryActivity = (mContext instanceof QQEntryActivity) ? (QQEntryActivity) (mContext) : null;
            mTencentApi.shareToQQ((Activity) (mContext), (bundle), qqEntryActivity);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
