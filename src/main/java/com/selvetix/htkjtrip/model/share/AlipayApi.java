/*
 * Holds a lazily created, shared Alipay helper that registers an app id with the share SDK and
 * runs payments. generate creates the instance on its first call; a later call with a non-null
 * Context swaps the Context and rebuilds the SDK handle. pay runs PayTask against the current
 * activity inside a background runnable and passes only the result status to the listener, which
 * is called from that runnable.
 */
package com.selvetix.htkjtrip.model.share;

import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.IAPApi;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.model.protocol.OnPayFinishListener;

public class AlipayApi {

    private Context mContext;
    private static final String APPID = "YOUR_ALIPAY_APP_ID";
    private IAPApi mAlipayApi;
    private static AlipayApi instance;

    private AlipayApi(Context context) {
        mContext = context;
        initSDK();
    }

    public static AlipayApi generate() {
        return generate(null);
    }

    /**
     * A first call with a null context still builds the instance, and its SDK handle is created
     * with that null Context.
     */
    public static AlipayApi generate(Context context) {
        if (null == instance) {
            instance = new AlipayApi(context);
        } else if (context != null) {	//更新Context
            instance.mContext = context;
            instance.initSDK();
        }
        return instance;
    }

    /**
     * 注册appId
     */
    private void initSDK() {
        mAlipayApi = APAPIFactory.createZFBApi(mContext, APPID);
    }

    public boolean isInstalled() {
        return mAlipayApi.isZFBAppInstalled();
    }

    public void pay(final String payInfo, final OnPayFinishListener completion) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow ends, which is why it runs in the
                // background runnable; true asks the SDK to show its loading UI.
                PayTask payTask = new PayTask(CorpEngine.currentActivity());
                String result = payTask.pay(payInfo, true);
                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();
                // With a null listener the result status is dropped.
                if (completion != null) {
                    completion.finishWithResult(resultStatus);
                }
            }
        };
        CorpTaskDispatcher.runBackGround(payRunnable);
    }
}
