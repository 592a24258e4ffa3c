/*
 * Exposes the methods a page calls through WebView's JavaScript interface. Invoke parses the
 * request JSON and hands it to the Leoma dispatcher, the size methods report screen dimensions in
 * dp, and the layer methods switch the layer type. Every call uses the one delegate given at
 * construction.
 */
package com.selvetix.htkjtrip.leoma;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;

public class LeomaInterface {

    private WebViewOperationDelegate wv;

    public LeomaInterface(WebViewOperationDelegate wv) {
        this.wv = wv;
    }

    @JavascriptInterface
    public String Invoke(String dataString) {
        //增加日志用以跟踪问题
        CorpLog.e("dataString", dataString);
        // Null or empty input returns null without dispatch. Any exception from parsing or
        // dispatch, including a non-String result failing the cast, is printed and null is
        // returned.
        if (dataString != null && dataString.length() > 0) {
            try {
                LeomaInteractionBean interactionData = JsonUtils.fromJson(dataString, LeomaInteractionBean.class);
                // Keeps the original text so repeat-call logs can show the exact request.
                interactionData.setRawData(dataString);
                return (String) Leoma.getInstance().LeomaInterActionDispatcher(interactionData, wv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @JavascriptInterface
    public String UserAgent() {
        // A user agent comes back only when the delegate is itself a WebView; otherwise the result
        // is an empty string.
        if (wv instanceof WebView) {
            WebSettings ws = ((WebView) wv).getSettings();
            return ws.getUserAgentString();
        }

        return "";
    }

    @JavascriptInterface
    //获取dp单位的WebView宽度
    public int Width() {

        // Zero means not yet computed. The dp value is then cached in Config, so later calls
        // return the stored value.
        if (Config.webViewWidth == 0) {
            Config.webViewWidth = ConvertUtils.pxToDip(Config.ScreenWidth);
        }

        return Config.webViewWidth;
    }

    @JavascriptInterface
    public int Height() {


        if (Config.webViewHeight == 0) {
            Config.webViewHeight = ConvertUtils.pxToDip(Config.ScreenHeight);
        }

        return Config.webViewHeight;
    }

    @JavascriptInterface
    //激活硬件加速
    public void activateHardwareLayer() {
        // Bridge methods are called off the UI thread, so the layer change is posted to the
        // WebView's own thread.
        wv.getWebView().post(new Runnable() {
            @Override
            public void run() {
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                CorpLog.i("LeomaLayer", "HardwareType");
            }
        });
    }


    @JavascriptInterface
    public void activateSoftwareLayer() {
        wv.getWebView().post(new Runnable() {
            @Override
            public void run() {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                CorpLog.i("LeomaLayer", "SoftwareType");
            }
        });
    }

    @JavascriptInterface
    //不激活硬件加速
    public void inactivateLayer() {
        wv.getWebView().post(new Runnable() {
            @Override
            public void run() {
                wv.setLayerType(View.LAYER_TYPE_NONE, null);
                CorpLog.i("LeomaLayer", "NoneType");
            }
        });
    }


}
