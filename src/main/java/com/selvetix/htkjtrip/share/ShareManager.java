/*
 * Drives a share from channel choice to hand-off. A public do* method either shows the ShareView
 * dialog, whose item callback calls startToShare, or calls startToShare directly. startToShare
 * checks input, storage permission and app presence, stores the type, model and result listener in
 * fields, then asks the ShareModel to prepare its text and image. The model reports back through
 * mHandler with a DOWNLOAD_* code, and handleMessage calls shareFromShareType, which writes the
 * listener and type into static fields of the channel's entry class before launching it or calling
 * the channel SDK. Each new startToShare replaces the fields of the share before it.
 */
package com.selvetix.htkjtrip.share;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.share.qq.QQApi;
import com.selvetix.htkjtrip.share.system.EmailEntryActivity;
import com.selvetix.htkjtrip.share.system.QQEntryActivity;
import com.selvetix.htkjtrip.share.system.SMSEntryActivity;
import com.selvetix.htkjtrip.share.system.WeiboEntryActivity;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.wechat.WeChatApi;
import com.selvetix.htkjtrip.share.weibo.WeiboApi;
import com.selvetix.htkjtrip.share.wxapi.WXBaseEntryActivity;
import com.selvetix.htkjtrip.share.wxwork.WXWorkApi;

import org.greenrobot.eventbus.EventBus;

public class ShareManager {
    private Context mContext;
    /**
     * Set by startToShare and read when the handler fires; copyToClipboard and the WXWork case
     * call it without a null check, so a share must go through startToShare first.
     */
    private CTShareResultListener mShareResultListener;
    private ShareModel mShareModel;
    private ShareType mShareType;
    private CTShareClickListener mShareClickListener;
    /**
     * Codes carried in Message.arg1 from ShareModel; all three lead to the same dispatch, so a
     * failed image download still goes on with the share.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int DOWNLOAD_NOT = 3;
    public static final int SHARE_TO_CLIPBOARD = 5;
    public static final int SHARE_TO_WXWORK = 6;
    public static final int SHARE_TO_SMS = 7;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the ShareManager and handleMessage runs there; arg1 values other than the three
     * DOWNLOAD_* codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case DOWNLOAD_SUCCESS:
                case DOWNLOAD_FAIL:
                case DOWNLOAD_NOT:
                    shareFromShareType();
                    break;
            }
        }
    };

    public ShareManager(Context mContext) {
        this.mContext = mContext;
        initSDKApi();
    }

    /**
     * The clip's label is the title argument and its text is the link argument; shareFromShareType
     * passes the message and the webpage URL, so only the URL lands on the clipboard. Success is
     * reported straight after the copy.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboard(String txtTitle, String txtLink) {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        myClip = ClipData.newPlainText(txtTitle, txtLink);
        myClipboard.setPrimaryClip(myClip);

        ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_copy_success_hint));

        mShareResultListener.onShareResultBlock(ShareResult.CTShareResultSuccess, ShareType.ShareTypeCopy, mContext.getResources().getString(R.string.share_sdk_success));
    }

    /**
     * All four generate calls run in order inside one try, so an exception from one skips those
     * after it, and the failure is only logged.
     */
    private void initSDKApi() {
        try {
            WeiboApi.generate(mContext);
            WeChatApi.generate(mContext);
            WXWorkApi.generate(mContext);
            QQApi.generate(mContext);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ShareManager", e.getMessage());
        }
    }

    /**
     * Returns silently without a context. A dialog still held in the static ShareView.mDialog is
     * dismissed before the new one is shown, and tapping cancel reports CTShareResultCancel with
     * ShareTypeCancel.
     */
    private void openShareWindow(ShareView.ShareItemButtonSelectedListener onShareListener, final ShareModel shareModel, final CTShareResultListener resultListener) {
        if (mContext == null) {
            return;
        }
        ShareView.ShareCancelButtonClickedListener resultListener2 = new ShareView.ShareCancelButtonClickedListener() {
            @Override
            public void onCancelButtonClicked() {
                resultListener.onShareResultBlock(ShareResult.CTShareResultCancel, ShareType.ShareTypeCancel, "收起浮层");
            }
        };
        if (null != ShareView.mDialog) {
            ShareView.mDialog.dismiss();
        }
        ShareView.showShareView(mContext, shareModel, onShareListener, resultListener2);

        // The dismiss listener is attached after showShareView and only if a dialog was left in
        // mDialog; its dismissal posts a ShareEvent on the default EventBus.
        if (ShareView.mDialog != null) {
            ShareView.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new ShareEvent());
                }
            });
        }
    }

    /**
     * Starts SMSEntryActivity with the message text and toast flag as extras;
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
     */
    private void sendsms(ShareModel shareModel) {
        Intent i = new Intent(mContext, SMSEntryActivity.class);
        i.putExtra("sms_show_result_toast", shareModel.isShowResultToast());
        i.putExtra("sms_share_content", shareModel.getMessage());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Runs from handleMessage once the model is prepared, and checks availability again. When the
     * check passes, each channel's result listener and type are written into static fields of its
     * entry class before it starts, so that class can report the outcome later. Types with no
     * case, such as ShareTypeQQZone, do nothing here but still reach mShareClickListener.
     */
    private void shareFromShareType() {
        if (ShareUtil.isShowShareBtWithShareType(mShareType)) {
            switch (mShareType) {
                case ShareTypeWeixinFriend:
                    // The two WeChat cases differ only in shareToWeChat versus shareToTimeLine;
                    // the result comes back through the statics on WXBaseEntryActivity.
                    WXBaseEntryActivity.mShareResultListener = mShareResultListener;
                    WXBaseEntryActivity.shareTypeEnum = mShareType;
                    WXBaseEntryActivity.isShowResultToast = mShareModel.isShowResultToast();
                    WeChatApi.generate(mContext).shareToWeChat(mShareModel);
                    break;
                case ShareTypeWeixinCircle:
                    WXBaseEntryActivity.mShareResultListener = mShareResultListener;
                    WXBaseEntryActivity.shareTypeEnum = mShareType;
                    WXBaseEntryActivity.isShowResultToast = mShareModel.isShowResultToast();
                    WeChatApi.generate(mContext).shareToTimeLine(mShareModel);
                    break;
                case ShareTypeSinaWeibo:
                    WeiboEntryActivity.shareResultListener = mShareResultListener;
                    WeiboEntryActivity.shareTypeEnum = mShareType;
                    shareToWeibo(mShareModel);
                    break;
                case ShareTypeQQ:
                    QQEntryActivity.shareTypeEnum = mShareType;
                    QQEntryActivity.shareResultListener = mShareResultListener;
                    shareToQQ(mShareModel);
                    break;
                case ShareTypeEmail:
                    EmailEntryActivity.shareTypeEnum = mShareType;
                    EmailEntryActivity.shareResultListener = mShareResultListener;
                    shareToEmail(mShareModel);
                    break;
                case ShareTypeSMS:
                    SMSEntryActivity.shareTypeEnum = mShareType;
                    SMSEntryActivity.shareResultListener = mShareResultListener;
                    sendsms(mShareModel);
                    break;
                case ShareTypeCopy:
                    copyToClipboard(mShareModel.getMessage(), mShareModel.getWebpageUrl());
                    break;
                case ShareTypeWXWork:
                    // WXWork reports success as soon as the SDK call returns, with no callback
                    // from the other app.
                    WXWorkApi.generate(mContext).shareToWXWork(mShareModel);
                    mShareResultListener.onShareResultBlock(ShareResult.CTShareResultSuccess, mShareType, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_success));
                    break;
                default:
                    break;
            }
            // Fires after the dispatch for every type that passed the availability check.
            if (mShareClickListener != null) {
                mShareClickListener.doClick(mShareType);
            }
        } else {
            Context context = MyContextWrapper.wrap(mContext, com.selvetix.htkjtrip.corpfoundation.base.Config.CURRENT_LANGUAGE);
            ShareUtil.showToast(mContext, context.getResources().getString(R.string.share_sdk_app_not_install));
        }
    }

    private void shareToEmail(ShareModel shareModel) {
        Intent i = new Intent(mContext, EmailEntryActivity.class);
        i.putExtra("email_share_title", shareModel.getTitle());
        i.putExtra("email_share_content", shareModel.getMessage());
        i.putExtra("email_share_image_url", shareModel.getImageUrl());
        i.putExtra("email_share_webpage_url", shareModel.getWebpageUrl());
        i.putExtra("email_show_result_toast", shareModel.isShowResultToast());

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Passes title, message, image URL, page URL and toast flag as extras that QQEntryActivity
     * reads by these exact keys. The bitmap is attached only below 512 KiB (1024 * 512 = 524288
     * bytes): a 300x300 ARGB_8888 bitmap is 360000 bytes and is sent, a 400x400 one is 640000
     * bytes and is left out. A null bitmap throws NullPointerException in getByteCount, which is
     * caught so the intent still goes without it.
     */
    private void shareToQQ(ShareModel shareModel) {
        Intent i = new Intent(mContext, QQEntryActivity.class);
        i.putExtra("qq_share_title", shareModel.getTitle());
        i.putExtra("qq_share_content", shareModel.getMessage());
        i.putExtra("qq_share_image_url", shareModel.getImageUrl());
        try {
            int maxSize = 1024 * 512;
            if (shareModel.getBitMap().getByteCount() < maxSize) {
                i.putExtra("qq_share_image_bitmap", shareModel.getBitMap());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        i.putExtra("qq_share_webpage_url", shareModel.getWebpageUrl());
        i.putExtra("qq_show_result_toast", shareModel.isShowResultToast());

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Same steps as shareToQQ with "weiboo_" keys for WeiboEntryActivity, including the 512 KiB
     * bitmap limit and the null-bitmap handling.
     */
    private void shareToWeibo(ShareModel shareModel) {
        Intent i = new Intent(mContext, WeiboEntryActivity.class);
        i.putExtra("weiboo_share_title", shareModel.getTitle());
        i.putExtra("weiboo_share_content", shareModel.getMessage());
        i.putExtra("weiboo_share_image_url", shareModel.getImageUrl());
        try {
            int maxSize = 1024 * 512;
            if (shareModel.getBitMap().getByteCount() < maxSize) {
                i.putExtra("weiboo_share_image_bitmap", shareModel.getBitMap());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        i.putExtra("weiboo_share_webpage_url", shareModel.getWebpageUrl());
        i.putExtra("weiboo_show_result_toast", shareModel.isShowResultToast());

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Checks run in order: null type or model, then the WRITE_EXTERNAL_STORAGE permission, then
     * the target app. Each failure shows a toast and returns before any field changes, so no
     * DOWNLOAD_* message is sent and nothing is dispatched.
     */
    private void startToShare(ShareType item, ShareModel shareModel, final CTShareResultListener resultListener) {
        Log.d("ShareManager", "startToShare: " + shareModel);
        if (item == null || shareModel == null) {
            ShareUtil.showToast(mContext, "内容为空，分享失败");
            return;
        }

        if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ShareUtil.showToast(mContext, "请到设置->应用->权限中打开SD卡读写权限！");
            return;
        }

        if (!isThirdAppInstallWithShareType(item)) {
            Context context = MyContextWrapper.wrap(mContext, com.selvetix.htkjtrip.corpfoundation.base.Config.CURRENT_LANGUAGE);
            ShareUtil.showToast(mContext, context.getResources().getString(R.string.share_sdk_app_not_install));
            return;
        }

        // Fields are set only after every check passes. The handler must be on the model before
        // formatWithShareType, because the model reports through it; formatting may download the
        // image on this thread before that message is sent.
        mShareType = item;
        mShareModel = shareModel;
        mShareResultListener = resultListener;

        mShareModel.setHandler(mHandler);
        mShareModel.formatWithShareType(mContext, mShareType);
    }

    /**
     * Resets the static ShareView.shareTypes to 0 and hands the same model to whichever item is
     * chosen; since formatWithShareType appends the URL to the message, a model formatted again
     * carries the URL twice.
     */
    public void doCommonShare(final ShareModel mShareModel, final CTShareResultListener resultListener) {
        ShareView.shareTypes = 0;
        ShareView.ShareItemButtonSelectedListener onShareListener = new ShareView.ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(ShareType item) {
                startToShare(item, mShareModel, resultListener);
            }
        };
        openShareWindow(onShareListener, mShareModel, resultListener);
    }

    /**
     * The window is built from the model for ShareTypeOSMore, but each chosen item fetches its own
     * model from the data source, so channels can carry different content.
     */
    public void doCustomShare(final CTShareDataSourceListener dataSourceLister, final CTShareResultListener resultListener) {
        ShareView.shareTypes = 0;
        final ShareModel shareModel = dataSourceLister.getShareModel(ShareType.ShareTypeOSMore);
        ShareView.ShareItemButtonSelectedListener onShareListener = new ShareView.ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(ShareType item) {
                startToShare(item, dataSourceLister.getShareModel(item), resultListener);
            }
        };
        openShareWindow(onShareListener, shareModel, resultListener);
    }

    /**
     * Same as the two-argument form, but stores shareTypes in the static ShareView.shareTypes
     * before the window is shown.
     */
    public void doCustomShare(final CTShareDataSourceListener dataSourceLister, final CTShareResultListener resultListener, int shareTypes) {
        ShareView.shareTypes = shareTypes;
        final ShareModel shareModel = dataSourceLister.getShareModel(ShareType.ShareTypeOSMore);
        ShareView.ShareItemButtonSelectedListener onShareListener = new ShareView.ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(ShareType item) {
                startToShare(item, dataSourceLister.getShareModel(item), resultListener);
            }
        };
        openShareWindow(onShareListener, shareModel, resultListener);
    }

    /**
     * Skips the window and starts the given channel at once; mShareClickListener still fires from
     * shareFromShareType.
     */
    public void doOneShare(ShareModel shareModel, ShareType shareType, final CTShareResultListener resultListener) {
        startToShare(shareType, shareModel, resultListener);
    }

    public boolean isThirdAppInstallWithShareType(ShareType shareType) {
        return ShareUtil.isShowShareBtWithShareType(shareType);
    }

    public void setShareClickListener(CTShareClickListener shareClickListener) {
        mShareClickListener = shareClickListener;
    }

    /**
     * Supplies the model for a channel; doCustomShare calls it for ShareTypeOSMore when the window
     * opens and again for each selected item.
     */
    public interface CTShareDataSourceListener {
        ShareModel getShareModel(ShareType shareType);
    }

    /**
     * reason is a display string, e.g. the share_sdk_success text, or "收起浮层" when the window is
     * cancelled.
     */
    public interface CTShareResultListener {
        void onShareResultBlock(ShareResult result, ShareType shareType, String reason);
    }

    public interface CTShareClickListener {
        void doClick(ShareType shareType);
    }
}
