/*
 * Receives WeChat SDK callbacks: on creation and on each new intent it passes the intent to the
 * WeChatApi instance from generate, with itself as the event handler, which leads to onReq or
 * onResp. A share response is mapped to a ShareResult and reported through the static listener
 * together with the static share type, optionally with a toast, and the activity then finishes.
 * The three static fields are only read here, so the sharing code must set them before WeChat
 * returns to this activity.
 */
package com.selvetix.htkjtrip.share.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.wechat.WeChatApi;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {

   public static ShareManager.CTShareResultListener mShareResultListener = null;
   public static ShareType shareTypeEnum;
   public static boolean isShowResultToast = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      WeChatApi.generate().handleIntent(this.getIntent(), this);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Storing the new intent keeps getIntent in step with the intent being handled.
      setIntent(intent);
      WeChatApi.generate().handleIntent(intent, this);
   }

   @Override
   public void onReq(BaseReq baseReq) {
      Log.e("WXBaseEntryActivity","onReq");
   }

   @Override
   public void onResp(BaseResp resp) {
      Log.e("WXBaseEntryActivity","onResp");
      // Error codes other than the four handled here report nothing to the listener, but the
      // activity still finishes.
      switch (resp.errCode) {
         case BaseResp.ErrCode.ERR_OK:
            mShareResultListener.onShareResultBlock(ShareResult.CTShareResultSuccess, shareTypeEnum, getString(R.string.share_sdk_success));
            if(isShowResultToast) {
               ShareUtil.showToast(this, getString(R.string.share_sdk_success));
            }
            break;
         case BaseResp.ErrCode.ERR_USER_CANCEL:
            mShareResultListener.onShareResultBlock(ShareResult.CTShareResultCancel, shareTypeEnum, getString(R.string.share_sdk_cancel));
            if(isShowResultToast) {
               ShareUtil.showToast(this, getString(R.string.share_sdk_cancel));
            }
            break;
         case BaseResp.ErrCode.ERR_SENT_FAILED:
            // Failures pass the SDK's error string to the listener, while the toast shows a
            // generic failure message.
            mShareResultListener.onShareResultBlock(ShareResult.CTShareResultFail, shareTypeEnum, resp.errStr);
            if(isShowResultToast) {
               ShareUtil.showToast(this, getString(R.string.share_sdk_failure));
            }
            break;
         case BaseResp.ErrCode.ERR_AUTH_DENIED:
            mShareResultListener.onShareResultBlock(ShareResult.CTShareResultFail, shareTypeEnum, resp.errStr);
            if(isShowResultToast) {
               ShareUtil.showToast(this, "auth denied");
            }
            break;
      }
      // This runs after every response, whatever its code.
      finish();
   }
}
