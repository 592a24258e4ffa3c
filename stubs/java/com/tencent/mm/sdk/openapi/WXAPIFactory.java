// Stand-in for WeChat's share SDK (the WeChat app is not on this device): answers as an installed
// WeChat would, accepting every share and reporting success to the app's wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean isWXAppInstalled() {
                return true;
            }

            public boolean isWXAppSupportAPI() {
                return true;
            }

            public boolean registerApp(String id) {
                return true;
            }

            public boolean openWXApp() {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent();
                // Nothing reaches WeChat. The app's own WXEntryActivity is started at once with
                // ERR_OK, and false comes back only if it cannot be started.
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                // The answer is a plain BaseResp with only errCode set, not the share-specific
                // response WeChat sends, so its transaction stays null.
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
