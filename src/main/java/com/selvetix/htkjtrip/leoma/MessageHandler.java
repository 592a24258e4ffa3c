/*
 * Carries results of a script-to-native call back to the web page. initMessageHandler stores the
 * web view delegate and interaction record, each execute variant resets the response bean, and
 * finishHandler delivers a status code and data in one of three ways chosen by the interaction
 * mode. Sync mode returns the JSON text directly, async mode passes it to window.Leoma.CallBack in
 * the page, and any other mode returns a WebResourceResponse whose body is a pipe filled on
 * another thread. initMessageHandler must run before finishHandler, which reads interactionData
 * without a null check.
 */
package com.selvetix.htkjtrip.leoma;

import android.webkit.WebResourceResponse;

import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.LogInfo;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.model.JsNativeBaseBean;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;
import com.selvetix.htkjtrip.leoma.model.Status;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class MessageHandler implements LeomaMessageHandler {
    /**
     * Returned to the web view in streaming mode, after prepareAsyncExecute replaces it with the
     * piped response.
     */
    private WebResourceResponse response;
    /**
     * Write end of the pipe; null unless prepareAsyncExecute succeeded, and reset to null after an
     * error.
     */
    protected PipedOutputStream outStream;
    protected WebViewOperationDelegate webView;
    /**
     * Reused across finish calls: each call overwrites both its status and its data.
     */
    protected JsNativeBaseBean responseData = new JsNativeBaseBean();
    protected LeomaInteractionBean interactionData;

    //异步
    private void  FinishHandlerAsync(ResponseStatusCode statusCode, Object data){


        Status status_bean = new Status();

        try {
            status_bean.setCode(statusCode.value());
            responseData.setStatus(status_bean);
            responseData.setData(data);
            // In async script mode no pipe is usually open, so only the bean is filled and the
            // caller sends it by script callback.
            if (outStream != null) {
                outStream.write(JsonUtils.toJson(responseData).getBytes("UTF-8"));
                outStream.flush();
                // Closing lets the reading side see the end of the body.
                outStream.close();
            }
        } catch (Exception e) {
            // A failed write, for example once the reading side has gone, goes to the error path.
            finishAsyncForException();
        }
    }

    //异步流程出错处理
    private void finishAsyncForException(){
        try{
            if(outStream != null){
                outStream.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Cleared so that a later finish skips the pipe instead of writing to a closed stream.
        outStream = null;

        Status status_bean = new Status();
        status_bean.setCode(ResponseStatusCode.Error.value());
        responseData.setStatus(status_bean);
        responseData.setData(null);

        new ByteArrayInputStream(JsonUtils.toJson(responseData).getBytes());
    }

    //同步
    protected void FinishHandlerSync(ResponseStatusCode statusCode, Object data){



        Status status_bean = new Status();
        status_bean.setCode(statusCode.value());
        responseData.setStatus(status_bean);
        responseData.setData(data);
    }

    @Override
    public Object execute() {
        return null;
    }

    @Override
    public void execute(JsonObject msgBody,WebResourceResponse response) {
        this.response = response;
        responseData = new JsNativeBaseBean();
    }

    @Override
    public void execute(JsonObject msgBody, WebResourceResponse response, WebViewOperationDelegate webViewOperationDelegate) {
        this.response = response;
        responseData = new JsNativeBaseBean();

    }

    /**
     * 处理Finish逻辑
     */
    public Object finishHandler(ResponseStatusCode statusCode, Object data){

        // Any status other than Success unregisters the handler, resets the recorded web view and
        // logs and uploads an error before the result is delivered.
        if (statusCode != ResponseStatusCode.Success) {
            Leoma.getInstance().removeHandlerFromMap(interactionData.getHandler());
            Leoma.getInstance().resetRecordWebView();
            LeomaLogInfo.getInstance().addLogAtErrorLevel(interactionData.getHandler(), statusCode.value(), interactionData.getData() == null ? null : interactionData.getData().toString());
            LeomaLogInfo.getInstance().uploadLogInfo(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, null);
        }

        //同步
        if (interactionData.getInterAction() == LeomaInteractionBean.SyncJSCore) {
            FinishHandlerSync(statusCode, data);
            // A null data value gives a null result even though the status is set on the bean.
            return data != null ? JsonUtils.toJson(responseData) : null;
        }
        //异步
        else if (interactionData.getInterAction() == LeomaInteractionBean.AsyncJSCore) {
            FinishHandlerAsync(statusCode, data);
            if (webView != null) {
                // Gson turns the id into a quoted script string, so a callback of 42 becomes "42"
                // inside the call.
                String callBack = new Gson().toJson(String.valueOf(interactionData.getCallBack()));
                webView.executeJS("window.Leoma.CallBack(" + callBack + "," + JsonUtils.toJson(responseData) + ")", null);
            }
            return null;
        }
        //流式
        else {
            prepareAsyncExecute();
            // The answer is written on a thread of its own, as the reader of the pipe's other end
            // takes it only once the response is returned.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FinishHandlerAsync(statusCode, data);
                }
            }).start();
            return response;
        }
    }

    /**
     * 处理传入的参数，并针对每次请求，返回一个可用的Handler作为处理器
     */
    void initMessageHandler(WebViewOperationDelegate wv, LeomaInteractionBean interactionData) {
        this.webView = wv;
        this.interactionData = interactionData;
    }

    protected boolean prepareAsyncExecute() {
        try {
            // The body starts as null and is swapped for the pipe's reading end below.
            response = new WebResourceResponse("application/json", "UTF-8", null);
            outStream = new PipedOutputStream();
            // Connecting here ties both ends together; the reader blocks until the writer thread
            // sends bytes or closes.
            PipedInputStream inStream = new PipedInputStream(outStream);
            response.setData(inStream);
            return true;
        } catch (Exception e) {
            finishAsyncForException();
            return false;
        }

    }
}
