/*
 * Keeps one WeChat SDK handle for the app and sends share requests through it. generate returns a
 * shared instance; a later non-null Context replaces the stored context and re-creates the SDK
 * handle in initSDK. Both share methods work on a new thread, choose between a webpage message and
 * an image message from the ShareModel, and then send the request. Image messages decode the
 * picture with decodeShareBitmap, which lowers resolution until the JPEG form is at most 10 MB.
 * Their thumbnail comes from ShareUtil.getShareBitmap.
 */
package com.selvetix.htkjtrip.share.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatApi {

    /**
     * Scene codes kept alongside the SDK; the requests below set their scene from
     * SendMessageToWX.Req.
     */
    public static final int SHARE_TO_FRIEND = 0;
    public static final int SHARE_TO_TIMELINE = 2;
    /**
     * Shared singleton, created on the first generate call and never reset.
     */
    private static WeChatApi instance;
    private IWXAPI mWeChatApi;
    private Context mContext;

    private WeChatApi(Context context) {
        mContext = context;
        initSDK();
    }

    /**
     * 解码分享图片，大于10M时按2的指数增大缩放比缩小
     */
    private Bitmap decodeShareBitmap(String url) {
        // First tries a full-resolution decode; its JPEG size decides whether a sampled decode is
        // needed.
        Bitmap bitmap = BitmapFactory.decodeFile(url);
        int textSize = 0;
        if (bitmap != null) {
            textSize = ShareUtil.bmpToByteArray(bitmap, false).length;
            // 10 * 1024 * 1024 bytes is 10 MB; a larger result is recycled and replaced by the
            // sampled decode below.
            if (textSize > 10 * 1024 * 1024) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        //图片大于10M或解码失败
        if (bitmap == null && !TextUtils.isEmpty(url) && (new File(url)).exists()) {
            // 计算合适的thumb图
            int currentScale = 1;
            bitmap = ShareUtil.getBitmap(url, currentScale);
            textSize = ShareUtil.bmpToByteArray(bitmap, false).length;
            // Same doubling as ShareUtil.getShareBitmap but with the 10 MB bound, so scale runs 1,
            // 2, 4 until the encoded size fits.
            while (textSize > 10 * 1024 * 1024) {
                currentScale *= 2;
                bitmap = ShareUtil.getBitmap(url, currentScale);
                textSize = ShareUtil.bmpToByteArray(bitmap, false).length;
            }
        }
        return bitmap;
    }

    public static WeChatApi generate() {
        return generate(null);
    }

    /**
     * A first call with a null Context still builds the instance with a null context.
     */
    public static WeChatApi generate(Context context) {
        if (instance == null) {
            instance = new WeChatApi(context);
        } else if (context != null) {
            instance.mContext = context;
            instance.initSDK();
        }
        return instance;
    }

    /**
     * The app is registered only when WeChat is installed; the handle is created in either case.
     */
    private void initSDK() {
        mWeChatApi = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID_PLACEHOLDER", true);
        if (mWeChatApi.isWXAppInstalled()) {
            mWeChatApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        }
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        mWeChatApi.handleIntent(intent, handler);
    }

    /**
     * 判断有无微信平台
     */
    public boolean isInstalled() {
        // Requires both an installed client and one that supports the SDK API.
        return mWeChatApi.isWXAppInstalled() && mWeChatApi.isWXAppSupportAPI();
    }

    public void openAPP() {
        if (!isInstalled()) {
            ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_app_not_install));
        } else {
            mWeChatApi.openWXApp();
        }
    }

    public void shareToTimeLine(final ShareModel shareModel) {
        // Runs off the calling thread because getShareBitmap may download the thumbnail over the
        // network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 微信朋友圈分享优先级：网页分享->图片分享（只带图片的分享）
                String webpageUrl = shareModel.getWebpageUrl();
                String imageUrl = shareModel.getImageUrl();
                Bitmap bitMap = shareModel.getBitMap();
                // True unless the webpage URL is empty and an image exists. An empty URL with no
                // image still yields a webpage message with an empty URL.
                boolean isShareWebPage = !(TextUtils.isEmpty(webpageUrl) && (bitMap != null || !TextUtils.isEmpty(imageUrl)));//是否分享网页
                // When the webpage test fails an image is present, so the image branch below
                // always runs in that case and req.message is always set.
                boolean isShareImage = !(bitMap == null && TextUtils.isEmpty(imageUrl));//是否分享照片
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareModel.getWebpageUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = mContext.getResources().getString(R.string.app_name);
                msg.description = TextUtils.isEmpty(shareModel.getMessage()) ? "" : shareModel.getMessage();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Computed before the branch, so a remote image is fetched even for webpage
                // messages, which take their thumbnail from the model's bitmap only.
                Bitmap thumbBitmap = ShareUtil.getShareBitmap(shareModel.getImageUrl());
                if (isShareWebPage) {
                    if (bitMap != null) {
                        msg.thumbData = ShareUtil.bmpToByteArray(bitMap, false);
                    }
                    req.transaction = "webpage";
                    req.message = msg;
                } else if (isShareImage) {
                    // Decodes from imageUrl only; the model's bitmap is not used for the image
                    // itself.
                    Bitmap shareImage = decodeShareBitmap(imageUrl);
                    WXImageObject imgObj = new WXImageObject(shareImage);
                    WXMediaMessage msgMedia = new WXMediaMessage();
                    msgMedia.mediaObject = imgObj;
                    // For the timeline, the thumbnail is attached only when it exists.
                    if (thumbBitmap != null) {
                        msgMedia.thumbData = ShareUtil.bmpToByteArray(thumbBitmap, false);
                    }
                    req.transaction = "image";
                    req.message = msgMedia;
                }
                // Timeline scene; the message title is the app name, not the model's title.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                mWeChatApi.sendReq(req);
            }
        }).start();
    }

    /**
     * Same selection as shareToTimeLine, but sent to a chat with the model's title.
     */
    public void shareToWeChat(final ShareModel shareModel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 微信分享优先级：网页分享->图片分享（只带图片的分享）
                String webpageUrl = shareModel.getWebpageUrl();
                String imageUrl = shareModel.getImageUrl();
                Bitmap bitMap = shareModel.getBitMap();
                boolean isShareWebPage = !(TextUtils.isEmpty(webpageUrl) && (bitMap != null || !TextUtils.isEmpty(imageUrl)));//是否分享网页
                boolean isShareImage = !(bitMap == null && TextUtils.isEmpty(imageUrl));//是否分享照片
                Bitmap thumbBitmap = ShareUtil.getShareBitmap(shareModel.getImageUrl());
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                if (isShareWebPage) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareModel.getWebpageUrl();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = shareModel.getTitle();
                    // An empty message gives an empty description; otherwise the trimmed message
                    // is followed directly by the webpage URL with no separator.
                    msg.description = TextUtils.isEmpty(shareModel.getMessage()) ? "" : shareModel.getMessage().trim() + shareModel.getWebpageUrl();
                    if (bitMap != null) {
                        msg.thumbData = ShareUtil.bmpToByteArray(bitMap, false);
                    }
                    req.transaction = "webpage";
                    req.message = msg;
                } else if (isShareImage) {
                    Bitmap shareImage = decodeShareBitmap(imageUrl);
                    WXImageObject imgObj = new WXImageObject(shareImage);

                    WXMediaMessage msgMedia = new WXMediaMessage();
                    msgMedia.mediaObject = imgObj;
                    if (thumbBitmap != null) {
                        msgMedia.thumbData = ShareUtil.bmpToByteArray(thumbBitmap, false);
                    }
                    req.transaction = "image";
                    req.message = msgMedia;
                }
                // Chat scene, set after either branch so both message kinds go to a conversation.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                mWeChatApi.sendReq(req);
            }
        }).start();
    }


}
