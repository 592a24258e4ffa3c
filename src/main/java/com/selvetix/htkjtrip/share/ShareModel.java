/*
 * Carries share content and prepares it per channel before ShareManager dispatches it.
 * formatWithShareType appends the page URL to the message for text channels and, for image
 * channels, turns the image into a local file path through formatLocalUrlWithImageUrl. Every path
 * through it sends exactly one DOWNLOAD_* message to the Handler given by setHandler, and that
 * message is what resumes the share. The bitmap comes either from the constructor or from a
 * background fetch of imageUrl.
 */
package com.selvetix.htkjtrip.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareModel {
    private String title;
    private String message;
    private String webpageUrl;
    private String imageUrl;
    /**
     * Defaults to true and travels to the entry activities as the *_show_result_toast extra.
     */
    private boolean showResultToast = true;
    private Handler mHandler;
    private List<ShareType> mCustomChannelTypes;
    private Map<Integer, String> iconMap = new HashMap<>();
    private Bitmap bitMap;
    private String miniProgramPath;

    /**
     * Starts fetching imageUrl into bitMap on a background task and returns at once, so bitMap may
     * still be null when formatting runs; then the imageUrl branch of formatLocalUrlWithImageUrl
     * is taken instead.
     */
    public ShareModel(String title, String message, String webpageUrl, final String imageUrl) {
        this.title = title;
        this.message = message;
        this.webpageUrl = webpageUrl;
        this.imageUrl = imageUrl;
        CorpTaskDispatcher.runBackGround(new Runnable() {
            @Override
            public void run() {
                bitMap = ShareUtil.getShareBitmap(imageUrl);
            }
        });
        mCustomChannelTypes = initDefaultChannelTypes();
    }

    public ShareModel(String title, String message, String webpageUrl, Bitmap bitmap) {
        this.title = title;
        this.message = message;
        this.webpageUrl = webpageUrl;
        this.bitMap = bitmap;
        mCustomChannelTypes = initDefaultChannelTypes();
    }

    /**
     * Builds a new list on each call, so callers may change it freely; it holds ten channels.
     */
    public static List<ShareType> initDefaultChannelTypes() {
        List<ShareType> channels = new ArrayList<>();
        channels.add(ShareType.ShareTypeWeixinFriend);
        channels.add(ShareType.ShareTypeWeixinCircle);
        channels.add(ShareType.ShareTypeSinaWeibo);
        channels.add(ShareType.ShareTypeQQ);
        channels.add(ShareType.ShareTypeQQZone);
        channels.add(ShareType.ShareTypeSMS);
        channels.add(ShareType.ShareTypeEmail);
        channels.add(ShareType.ShareTypeCopy);
        channels.add(ShareType.ShareTypeIM);
        channels.add(ShareType.ShareTypeWXWork);
        return channels;
    }

    /**
     * mHandler must be set through setHandler first, or obtainMessage fails on null.
     */
    private void sendShareMessage(int state) {
        Message msg = mHandler.obtainMessage();
        msg.arg1 = state;
        msg.sendToTarget();
    }

    /**
     * With a bitmap, the share directory is trimmed, the bitmap saved under a generated name, and
     * imageUrl replaced by that name when the directory exists. Otherwise a remote imageUrl is
     * cached as root path + md5(imageUrl) + ".jpg". Each branch sends one message: DOWNLOAD_NOT
     * when no download was needed, DOWNLOAD_SUCCESS after an HTTP 200 download, DOWNLOAD_FAIL
     * otherwise.
     */
    public void formatLocalUrlWithImageUrl(Context context, ShareType type) {
        String mFilePath = ShareUtil.getShareRootPath(context);
        if (bitMap != null) {
            File file = new File(mFilePath);
            ShareUtil.trimShareFile(file);
            String name = ShareUtil.generatorFileName(file);
            ShareUtil.saveMyBitmap(name, bitMap);
            if (file.exists()) {
                setImageUrl(name);
            }
            sendShareMessage(ShareManager.DOWNLOAD_NOT);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            String path = mFilePath + ShareUtil.md5(imageUrl) + ".jpg";
            File file = new File(path);
            // A file left by an earlier share of the same URL is reused with no network; otherwise
            // adapt().execute() downloads synchronously on the caller's thread.
            if (!file.exists()) {
                try {
                    GetRequest request = OkGo.get(imageUrl);
                    FileConvert convert = new FileConvert(file.getParentFile().getAbsolutePath(), file.getName());
                    request.converter(convert);
                    Response response = request.adapt().execute();
                    if (response != null && response.code() == 200) {
                        setImageUrl(path);
                        sendShareMessage(ShareManager.DOWNLOAD_SUCCESS);
                    } else {
                        // A non-200 reply or an exception deletes the file so a later share does
                        // not take it as cached, and imageUrl stays the remote URL.
                        file.delete();
                        sendShareMessage(ShareManager.DOWNLOAD_FAIL);
                    }
                } catch (Exception e) {
                    file.delete();
                    sendShareMessage(ShareManager.DOWNLOAD_FAIL);
                }
            } else {
                setImageUrl(path);
                sendShareMessage(ShareManager.DOWNLOAD_NOT);
            }
        } else{
            sendShareMessage(ShareManager.DOWNLOAD_NOT);
        }
    }

    /**
     * The URL is appended with no separator, e.g. message "See" and URL "u" become "Seeu". message
     * itself is overwritten, so each call appends again, and a null message becomes "null"
     * followed by the URL.
     */
    public void formatWithShareType(Context context, ShareType type) {
        switch (type) {
            case ShareTypeSinaWeibo:
                if (!TextUtils.isEmpty(webpageUrl)) {
                    message += webpageUrl;
                }
                break;
            case ShareTypeSMS:
                if (!TextUtils.isEmpty(webpageUrl)) {
                    message += webpageUrl;
                }
                break;
            case ShareTypeCopy:
                if (!TextUtils.isEmpty(webpageUrl)) {
                    message += webpageUrl;
                }
                break;
            case ShareTypeOSMore:
                if (!TextUtils.isEmpty(webpageUrl)) {
                    message += webpageUrl;
                }
                break;
            case ShareTypeEmail:
                if (!TextUtils.isEmpty(webpageUrl)) {
                    message += webpageUrl;
                }
                break;
        }
        // Image channels prepare a local file first; the rest, such as SMS and Copy, report
        // DOWNLOAD_NOT at once.
        switch (type) {
            case ShareTypeSinaWeibo:
            case ShareTypeEmail:
            case ShareTypeWeixinFriend:
            case ShareTypeWeixinCircle:
            case ShareTypeQQ:
            case ShareTypeQQZone:
            case ShareTypeWXWork:
                formatLocalUrlWithImageUrl(context, type);
                break;
            default:
                sendShareMessage(ShareManager.DOWNLOAD_NOT);
                break;
        }
    }

    public Bitmap getBitMap() {
        return bitMap;
    }

    public List<ShareType> getCustomChannelTypes() {
        return mCustomChannelTypes;
    }

    public Map<Integer, String> getIconMap() {
        return iconMap;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public String getTitle() {
        return title;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public boolean isShowResultToast() {
        return showResultToast;
    }

    public void setBitMap(Bitmap bitMap) {
        this.bitMap = bitMap;
    }

    /**
     * Removes the first ShareTypeCancel and first ShareTypeNone from the caller's own list, then
     * adopts that list only if anything remains, so an empty list keeps the current channels.
     */
    public void setCustomChannelType(List<ShareType> customChannelTypes) {
        customChannelTypes.remove(ShareType.ShareTypeCancel);
        customChannelTypes.remove(ShareType.ShareTypeNone);
        if (customChannelTypes.size() > 0) {
            mCustomChannelTypes = customChannelTypes;
        }
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public void setIconMap(Map<Integer, String> iconMap) {
        this.iconMap = iconMap;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMiniProgramPath(String path) {
        this.miniProgramPath = path;
    }

    public void setShowResultToast(boolean showResultToast) {
        this.showResultToast = showResultToast;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    @Override
    public String toString() {
        return "ShareModel " +
                "title:" + title +
                " message:" + message +
                " webpageUrl:" + webpageUrl +
                " imageUrl:" + imageUrl +
                " bitmap:" + bitMap;
    }
}
