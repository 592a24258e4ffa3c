/*
 * Wraps the Weibo share SDK in one process-wide instance, obtained through generate, that holds
 * the context and SDK handle used by the open, share and response methods. Passing a non-null
 * context to generate replaces the stored context and recreates and re-registers the SDK handle.
 * Passing null only returns the existing instance, or null if none exists yet. Sharing builds a
 * webpage or image message on a new background thread and sends it through the SDK. Results come
 * back through handleResponse, which the caller must feed with the returning intent.
 */
package com.selvetix.htkjtrip.share.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboApi {
  /**
   * Shared singleton; it stays null until generate receives a non-null context.
   */
  private static WeiboApi instance;
  private Context mContext;

  private IWeiboShareAPI mWeiboApi;

  public static final int SHARE_TO_FRIEND = 0x1;


  private WeiboApi(Context context) {
    mContext = context;
    initSDK();
  }

  public static WeiboApi generate() {
    return generate(null);
  }

  public static WeiboApi generate(Context context) {
    if (instance == null) {
      // No instance can be built without a context, so the no-argument generate returns null
      // before the first call that supplies one.
      if (context == null) return null;
      instance = new WeiboApi(context);
    } else if (context != null) {
      // Replacing the context also rebuilds the SDK handle, so the handle is bound to the new
      // context.
      instance.mContext = context;
      instance.initSDK();
    }
    return instance;
  }

  private void initSDK() {
    mWeiboApi =
        WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
    // Registration is attempted only when the Weibo app is present; otherwise the handle is
    // created but left unregistered.
    if (mWeiboApi.isWeiboAppInstalled()) {
      mWeiboApi.registerApp();
    }
  }

  public void handleResponse(Intent intent, IWeiboHandler.Response response) {
    mWeiboApi.handleWeiboResponse(intent, response);
  }

  public boolean isInstalled() {
    // Both checks must pass, so an installed app that lacks API support counts as not installed
    // here.
    return mWeiboApi.isWeiboAppInstalled() && mWeiboApi.isWeiboAppSupportAPI();
  }

  public void openApp() {
    if (!isInstalled()) {
      ShareUtil.showToast(mContext, MyContextWrapper
          .getContextWrapper().getString(R.string.share_sdk_app_not_install));
    } else {
      mWeiboApi.launchWeibo();
    }
  }

  public void shareToWeibo(final ShareModel shareModel) {
    if (mWeiboApi.isWeiboAppSupportAPI()) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          String webpageUrl = shareModel.getWebpageUrl();
          String imageUrl = shareModel.getImageUrl();
          Bitmap bitMap = shareModel.getBitMap();
          // A webpage is chosen unless the webpage URL is empty and some image source exists.
          // Example: an empty URL with a bitmap gives false, so the image branch runs; an empty
          // URL with no image at all gives true.
          boolean isShareWebpage = !(TextUtils.isEmpty(webpageUrl)
            && (bitMap != null || !TextUtils.isEmpty(imageUrl)));
          boolean isShareImage = bitMap != null || !TextUtils.isEmpty(imageUrl);
          WeiboMessage weiboMessage = new WeiboMessage();
          if (isShareWebpage) {
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.title = shareModel.getTitle();
            mediaObject.description = shareModel.getMessage();
            mediaObject.actionUrl = webpageUrl;
            mediaObject.identify = Utility.generateGUID();
            // A webpage share needs a bitmap thumbnail; without one the thread ends and no request
            // is sent, which also covers the case of no URL and no image.
            if (bitMap == null) return;
            mediaObject.setThumbImage(bitMap);
            weiboMessage.mediaObject = mediaObject;
          } else if (isShareImage) {
            ImageObject mediaObject = new ImageObject();
            BitmapDrawable drawable =
                (BitmapDrawable) BitmapDrawable.createFromPath(imageUrl);
            Bitmap image = drawable != null ? drawable.getBitmap() : bitMap;
            if (image == null) return;
            mediaObject.setImageObject(image);
            weiboMessage.mediaObject = mediaObject;
          }
          SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
          // The current time in milliseconds becomes the request's transaction identifier.
          request.transaction = String.valueOf(System.currentTimeMillis());
          request.message = weiboMessage;
          mWeiboApi.sendRequest(request);
        }
      }).start();
    } else {
      // Without API support nothing is sent and only a toast is shown.
      ShareUtil.showToast(mContext, "Not support API");
    }
  }

}
