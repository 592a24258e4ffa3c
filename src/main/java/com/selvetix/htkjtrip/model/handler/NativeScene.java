/*
 * Builds the native handlers for scene-level requests from a web page: showing a location map,
 * previewing images, starting login, opening the remittance page, and picking and uploading
 * several images. Each static method returns a new anonymous MessageHandler, and most of them act
 * and report Success at once from execute(). The multi-image upload is the exception: it starts
 * ImagePickerActivity and waits for EventBus events that show a loading view and deliver its
 * result. easyride_map and pickup_location do nothing but report Success, and image_picker hands
 * the work to CorpCameraNavigator.
 */
package com.selvetix.htkjtrip.model.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.imageloader.imagepicker.event.DisplayLoadingView;
import com.selvetix.htkjtrip.imageloader.imagepicker.event.OnUploadFinish;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.ImageUploadResponse;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.MultiImagePickDto;
import com.selvetix.htkjtrip.imageloader.imagepicker.ui.ImagePickerActivity;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.model.dto.ExhibitionObject;
import com.selvetix.htkjtrip.model.dto.Rect;
import com.selvetix.htkjtrip.model.dto.UploadMultiResult;
import com.selvetix.htkjtrip.model.event.LoginEvent;
import com.selvetix.htkjtrip.ui.activity.BaseCorpActivity;
import com.selvetix.htkjtrip.ui.fragment.RemittanceInfo;
import com.selvetix.htkjtrip.ui.widget.CTLoadingView;
import com.selvetix.htkjtrip.ui.widget.CorpPicExhibitionView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeScene {
    public static MessageHandler easyride_map() {
        MessageHandler handler = new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
        return handler;
    }

    /**
     * 拍照或者相册获得图片
     */
    public static MessageHandler image_picker() {
        // Camera or gallery picking is delegated entirely, and this factory adds nothing to the
        // handler returned by CorpCameraNavigator.genInstance().
        MessageHandler handler = CorpCameraNavigator.genInstance();
        return handler;
    }

    /**
     * 发起登录
     */
    public static MessageHandler login() {
        MessageHandler handler = new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                LoginEvent loginEvent = new LoginEvent();
                // Login is only requested, through a LoginEvent on EventBus. Success means the
                // event was posted, not that the user signed in.
                EventBus.getDefault().post(loginEvent);
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
        return handler;
    }

    /**
     * 打开地图
     */
    public static MessageHandler map() {
        MessageHandler handler = new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                Bundle bundle = new Bundle();
                // The whole request is passed on as JSON under "GPSInfo". Optional keys are copied
                // only when present, so a missing navigationType or mapType stays absent from the
                // bundle rather than becoming 0.
                bundle.putString("GPSInfo",JsonUtils.toJson(interactionData.getData()));
                try {
                    JSONObject obj = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                    CorpLog.d("Location", JsonUtils.toJson(interactionData));
                    if (obj.has("title"))
                        bundle.putString("title", obj.optString("title"));
                    if (obj.has("navigationType"))
                        bundle.putInt("navigationType", obj.optInt("navigationType"));
                    if (obj.has("callBackMethod"))
                        bundle.putString("callBackMethod", obj.optString("callBackMethod"));
                    if (obj.has("mapType"))
                        bundle.putInt("mapType", obj.optInt("mapType"));
                    if(!TextUtils.isEmpty(obj.optString("longitude")) &&
                            !TextUtils.isEmpty(obj.optString("latitude"))){
                        // org.json's optString returns the text "null" for a JSON null value. This
                        // check therefore catches coordinates sent as null, which the emptiness
                        // test above lets through.
                        if(obj.optString("longitude").equals("null") ||
                                obj.optString("latitude").equals("null")){
                            return finishHandler(ResponseStatusCode.Error, null);
                        }
                        // The location screen is opened by its ARouter path, and Success is
                        // reported without waiting for it.
                        ARouter.getInstance().build("/Business/LocationActivity").with(bundle).navigation();
                        return finishHandler(ResponseStatusCode.Success, null);
                    }else{
                        return finishHandler(ResponseStatusCode.Error, null);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Reached only when the data cannot be parsed as a JSONObject.
                return finishHandler(ResponseStatusCode.Error, null);
            }
        };
        return handler;
    }

    /**
     * 预览图片
     */
    public static MessageHandler photo_gallery() {
        MessageHandler handler = new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                if (interactionData.getData() != null && !TextUtils.isEmpty(interactionData.getData().toString())) {
                    ExhibitionObject exhibitionObject = JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), ExhibitionObject.class);
                    // The offset rect arrives in dp and is converted to pixels in place before the
                    // exhibitor reads it.
                    Rect newRect = exhibitionObject.getOffset();
                    newRect.setHeight(ConvertUtils.dipToPx(newRect.getHeight()));
                    newRect.setWidth(ConvertUtils.dipToPx(newRect.getWidth()));
                    newRect.setLeft(ConvertUtils.dipToPx(newRect.getLeft()));
                    newRect.setTop(ConvertUtils.dipToPx(newRect.getTop()));
                    // The preview appears only over a BaseCorpActivity, but Success is returned
                    // either way.
                    if (CorpEngine.currentActivity() instanceof BaseCorpActivity) {
                        CorpPicExhibitionView.showExhibitor((BaseCorpActivity) CorpEngine.currentActivity(), exhibitionObject);
                    }
                    return finishHandler(ResponseStatusCode.Success, null);
                }
                return finishHandler(ResponseStatusCode.Illegal, null);
            }
        };
        return handler;
    }

    /**
     * 选择地点
     */
    public static MessageHandler pickup_location() {
        MessageHandler handler = new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
        return handler;
    }

    /**
     * 汇款信息页面
     */
    public static MessageHandler remittance_info() {

        MessageHandler handler = new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                RemittanceInfo remittanceInfoFragment = RemittanceInfo.Companion.newInstance();
                // The fragment is wrapped in a native navigator request and dispatched through
                // Leoma instead of being shown directly.
                Leoma.getInstance().LeomaInterActionDispatcher(Leoma.getInstance().generateNativeNavigatorRequest(remittanceInfoFragment, 0), null);
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
        return handler;
    }

    /**
     * 批量上传图片
     */
    public static MessageHandler upload_multiple_images() {
        MessageHandler handler = new MessageHandler() {

            // Set when DisplayLoadingView arrives and turned off in uploadFinish. It stays null if
            // no such event came or no activity was current.
            CTLoadingView loadingView;

            @Override
            public Object execute() {
                super.execute();
                if (interactionData.getData() != null && !TextUtils.isEmpty(interactionData.getData().toString())) {
                    // The handler stays registered for the whole picker session so it receives
                    // both DisplayLoadingView and OnUploadFinish; only uploadFinish unregisters
                    // it.
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    MultiImagePickDto imagePickRequestDto = JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), MultiImagePickDto.class);
                    Intent intent = new Intent(CorpEngine.currentActivity(), ImagePickerActivity.class);
                    // The parsed request reaches ImagePickerActivity under "EXTRA_KEY_INIT_DATA".
                    // execute() then returns null, and the result comes from uploadFinish.
                    intent.putExtra("EXTRA_KEY_INIT_DATA", imagePickRequestDto);
                    CorpEngine.currentActivity().startActivity(intent);
                } else {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }

                return null;
            }

            // Runs on the main thread because it adds a loading view over the current activity's
            // content area.
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void displayLoadingView(DisplayLoadingView event) {
                Activity currentActivity = CorpEngine.currentActivity();
                if (currentActivity != null) {
                    loadingView = new CTLoadingView((ViewGroup) currentActivity.getWindow().getDecorView().findViewById(android.R.id.content), currentActivity,null);
                    loadingView.updateLoading(true, true);
                }
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void uploadFinish(OnUploadFinish event) {
                if(loadingView!=null){
                    loadingView.updateLoading(false,false);
                }
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                int failCount = event.getFailCount();
                ArrayList<ImageUploadResponse> picList = event.getPicList();
                // An empty list with no failures is reported as Cancel, and an empty list with
                // failures as Fail. If any upload succeeded the result is Success with the failure
                // count alongside, so 3 images with 1 failure give 2 URLs and failCount 1.
                if (picList.size() == 0) {
                    if (failCount == 0) {
                        finishHandler(ResponseStatusCode.Cancel, null);
                    } else {
                        finishHandler(ResponseStatusCode.Fail, null);
                    }
                } else {
                    UploadMultiResult result = new UploadMultiResult();
                    String[] urls = new String[picList.size()];
                    for (int i = 0; i < picList.size(); i++) {
                        urls[i] = picList.get(i).getData();
                    }
                    result.setUrls(urls);
                    result.setFailCount(failCount);
                    finishHandler(ResponseStatusCode.Success, result);
                }
            }
        };
        return handler;
    }
}
