/*
 * Wraps the IWWAPI messaging SDK in one shared instance, obtained from generate, that holds the
 * context and SDK handle used by the open and share methods. The first call to generate builds the
 * instance from whatever context it is given. Later calls with a context replace it and recreate
 * and re-register the handle. Sharing runs on a new background thread and sends either a link or
 * an image message, each tagged with this app's package name, app name, and the fixed app and
 * agent identifiers.
 */
package com.selvetix.htkjtrip.share.wxwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;

public class WXWorkApi {
  private static WXWorkApi instance;
  private Context mContext;

  private IWWAPI iwwapi;

  private static final String APPID = "YOUR_WXWORK_APP_ID";

  private static final String AGENTID = "YOUR_WXWORK_AGENT_ID";

  private static final String SCHEMA = "YOUR_WXWORK_SCHEMA";

  private WXWorkApi(Context context) {
    this.mContext = context;
    initSDK();
  }

  public static WXWorkApi generate() {
    return generate(null);
  }

  public static WXWorkApi generate(Context context) {
    if (instance == null) {
      // The first call always builds the instance from the supplied context.
      instance = new WXWorkApi(context);
    } else if (context != null) {
      instance.mContext = context;
      instance.initSDK();

    }
    return instance;
  }

  private void initSDK() {
    iwwapi = WWAPIFactory.createWWAPI(mContext);
    if (iwwapi.isWWAppInstalled()) {
      // The schema is registered only when the app is installed.
      iwwapi.registerApp(SCHEMA);
    }
  }

  public boolean isInstalled() {
    return iwwapi.isWWAppInstalled() && iwwapi.isWWAppSupportAPI();
  }

  public void openAPP() {
    if (!isInstalled()) {
      ShareUtil.showToast(mContext, MyContextWrapper
          .getContextWrapper().getString(R.string.share_sdk_app_not_install));
    } else {
      iwwapi.openWWApp();
    }
  }

  public void shareToWXWork(final ShareModel shareModel) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String webpageUrl = shareModel.getWebpageUrl();
        String imageUrl = shareModel.getImageUrl();
        Bitmap bitMap = shareModel.getBitMap();
        // A link is shared unless the webpage URL is empty and some image source exists. Example:
        // an empty URL with an image URL set gives false, so the image branch runs; an empty URL
        // and no image gives true, sending a link with no URL.
        boolean isShareLink = TextUtils.isEmpty(webpageUrl)
            && (bitMap != null || !TextUtils.isEmpty(imageUrl)) ? false : true;
        boolean isShareImage = bitMap != null || !TextUtils.isEmpty(imageUrl);
        // The icon bitmap is derived from the image URL on every share, and the model's own bitmap
        // is not used for the image message.
        Bitmap iconBitMap = ShareUtil.getShareBitmap(imageUrl);
        if (isShareLink) {
          WWMediaLink mediaLink = new WWMediaLink();
          // The link carries the image URL as its thumbnail address rather than a decoded bitmap.
          mediaLink.thumbUrl = imageUrl;
          mediaLink.webpageUrl = webpageUrl;
          mediaLink.title = shareModel.getTitle();
          mediaLink.description = shareModel.getMessage();
          mediaLink.appPkg = mContext.getPackageName();
          mediaLink.appName = mContext.getResources()
              .getString(R.string.app_name);
          mediaLink.appId = APPID;
          mediaLink.agentId = AGENTID;
          iwwapi.sendMessage(mediaLink);
        } else if (isShareImage) {
          WWMediaImage image = new WWMediaImage(iconBitMap);
          image.fileName = "WXWorkShare";
          image.appPkg = mContext.getPackageName();
          image.appName = mContext.getResources().getString(R.string.app_name);
          image.appId = APPID;
          image.agentId = AGENTID;
          iwwapi.sendMessage(image);
        }
      }
    }).start();
  }
}
