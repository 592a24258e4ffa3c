// Stand-in for Weibo's old share API (the Weibo app is not on this device): answers as an
// installed Weibo would, returning a successful response to the activity that asked.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class WeiboShareSDK {
    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean isWeiboAppInstalled() {
                return true;
            }

            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            public boolean registerApp() {
                return true;
            }

            public boolean launchWeibo() {
                return true;
            }

            public boolean sendRequest(SendMessageToWeiboRequest request) {
                if (!(context instanceof Activity)) {
                    return false;
                }
                // Nothing reaches Weibo. The asking activity is started again with error code 0,
                // so an instance already on the stack gets the answer in onNewIntent. The real SDK
                // hands the request to the Weibo app instead.
                Intent intent = new Intent(context, context.getClass());
                intent.putExtra(EXTRA_ERR_CODE, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return true;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                response.onResponse(resp);
                return true;
            }
        };
    }
}
