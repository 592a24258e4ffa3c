/*
 * Builds the native handlers that a web page reaches through Leoma: picking a file, picking and
 * uploading one, opening a file, sharing, and uploading a file by path. Each static method returns
 * a fresh anonymous MessageHandler whose execute() reads interactionData and then either calls
 * finishHandler at once or starts asynchronous work and reports later. The asynchronous handlers
 * get their outcome from an EventBus event (OnFileSelected after the chooser returns, or
 * ShareEvent) or from an OkGo StringCallback. For that reason execute() must register the handler
 * or start the request before it returns. The share and choose_file_upload handlers also remove
 * entries from the Leoma handler map by key through removeHandlerFromMap.
 */
package com.selvetix.htkjtrip.model.handler;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.ImageUploadResponse;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.model.event.OnFileSelected;
import com.selvetix.htkjtrip.model.handler.bean.UploadFileBean;
import com.selvetix.htkjtrip.model.handler.bean.UploadResult;
import com.selvetix.htkjtrip.model.share.ShareObject;
import com.selvetix.htkjtrip.model.share.SharePlatformInfo;
import com.selvetix.htkjtrip.share.ShareEvent;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.ui.activity.BaseCorpWebActivity;
import com.selvetix.htkjtrip.util.FileUtils;
import com.selvetix.htkjtrip.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static factories, and each call returns a new handler, so state kept inside a
 * handler, such as uploadUrl, belongs to that one request.
 */
public class NativeComponent {

    /**
     * 选择文件，获取文件路径
     */
    public static MessageHandler choose_file() {
        MessageHandler handler = new MessageHandler() {

            @Override
            public String execute() {
                super.execute();
                if (interactionData.getData() != null)
                {
                    // The data is a semicolon-separated list of file types, each mapped through
                    // FileUtils to an intent type. String.split drops trailing empty strings, so a
                    // value made only of separators, such as ";;", gives a zero-length array.
                    String[] fileTypeArray = interactionData.getData().toString().split(";");
                    if(!IOUtils.isArrayEmpty(fileTypeArray))
                    {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        String[] Types = new String[fileTypeArray.length];
                        for(int i=0; i < fileTypeArray.length; i++)
                        {
                            String fileType = fileTypeArray[i];
                            String type = FileUtils.getIntentSpecificTypeByFileType(FileUtils.getFileType(fileType));
                            // setType is called on every pass, so the intent's main type ends up
                            // as the last entry's. The full list goes to EXTRA_MIME_TYPES below so
                            // the document chooser can still accept every listed type.
                            intent.setType(type);
                            Types[i] = type;
                        }
                        //设置willAccept文件类型
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, Types);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // Nothing is sent to the page yet. The handler registers on EventBus right
                        // after launching the chooser and finishes only when an OnFileSelected
                        // event arrives.
                        ActivityStack.Instance().curr().startActivityForResult(intent, BaseCorpWebActivity.FILE_CHOOSER_RESULT_CODE);
                        if (!EventBus.getDefault().isRegistered(this)) {
                            EventBus.getDefault().register(this);
                        }

                    }else {
                        finishHandler(ResponseStatusCode.Illegal, null);
                    }
                } else {
                    finishHandler(ResponseStatusCode.Illegal, null);
                }
                // Always returns null. On the chooser path, the outcome reaches the page later
                // through finishHandler in onFileSelected.
                return null;
            }

            @Subscribe
            public void onFileSelected(OnFileSelected event) {
                // Unregistering first means this handler acts only on the first OnFileSelected,
                // even if more are posted later.
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                Uri uri = event.uri;
                // A null uri is reported as Cancel. A uri that yields no path, or a path with no
                // existing file, is reported as Error.
                if (uri != null) {
                    String filePath = Utils.getPath(CorpContextHolder.getContext(), uri);

                    if (TextUtils.isEmpty(filePath)) {
                        finishHandler(ResponseStatusCode.Error, null);
                        return;
                    }
                    CorpLog.e("choose_file", "onFileSelected: " + filePath);
                    File fileToUpload = new File(filePath);
                    if (fileToUpload.exists()) {
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("filePath", filePath);
                            String fileName = fileToUpload.getName();
                            // Takes the text after the last dot, so "report.pdf" gives "pdf". With
                            // no dot, lastIndexOf is -1, the start index becomes 0, and the whole
                            // name, such as "README", is used.
                            String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
                            jo.put("fileType", fileType);
                            finishHandler(ResponseStatusCode.Success, jo.toString());
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Reached when the file does not exist or when building the JSON threw.
                    finishHandler(ResponseStatusCode.Error, null);
                } else {
                    finishHandler(ResponseStatusCode.Cancel, null);

                }
            }

        };
        return handler;
    }

    /**
     * 选择文件进行上传
     */
    public static MessageHandler choose_file_upload() {
        MessageHandler handler = new MessageHandler() {
            // Set in execute() and read in onFileSelected, which runs only after the chooser
            // returns. Each handler instance keeps its own URL.
            private String uploadUrl;

            @Override
            public String execute() {
                super.execute();
                if (interactionData.getData() != null)
                {
                    try {
                        // The data is serialized with JsonUtils and reparsed as a JSONObject, and
                        // optString gives "" for a missing fileType or uploadUrl. Any parse
                        // failure ends in Illegal through the catch below.
                        JSONObject params = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                        String fileType = params.optString("fileType");
                        String[] fileTypeArray = fileType.split(";");
                        uploadUrl = params.optString("uploadUrl");
                        if(!IOUtils.isArrayEmpty(fileTypeArray)) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                            // Same type handling as choose_file: the last type becomes the intent
                            // type, and all of them go to EXTRA_MIME_TYPES.
                            String[] Types = new String[fileTypeArray.length];

                            for(int i=0; i < fileTypeArray.length; i++)
                            {
                                String type = fileTypeArray[i];
                                String who = FileUtils.getIntentSpecificTypeByFileType(FileUtils.getFileType(type));
                                intent.setType(who);
                                Types[i] = who;

                            }
                            //设置willAccept文件类型
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, Types);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            ActivityStack.Instance().curr().startActivityForResult(intent, BaseCorpWebActivity.FILE_CHOOSER_RESULT_CODE);

                            if (!EventBus.getDefault().isRegistered(this)) {
                                EventBus.getDefault().register(this);
                            }
                        }else {
                            finishHandler(ResponseStatusCode.Illegal, null);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        finishHandler(ResponseStatusCode.Illegal, null);
                    }
                } else {
                    finishHandler(ResponseStatusCode.Illegal, null);
                }
                return null;
            }
            @Subscribe
            public void onFileSelected(OnFileSelected event) {
                Leoma.getInstance().removeHandlerFromMap("NativeComponent.choose_file");
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                Uri uri = event.uri;
                if (uri != null) {
                    String filePath = Utils.getPath(CorpContextHolder.getContext(), uri);

                    if (TextUtils.isEmpty(filePath)) {
                        finishHandler(ResponseStatusCode.Error, null);
                        return;
                    }
                    CorpLog.e("choose_file", "onFileSelected: " + filePath);
                    File fileToUpload = new File(filePath);
                    if (fileToUpload.exists()) {
                        try {
                            List<HttpParams.FileWrapper> files = new ArrayList<HttpParams.FileWrapper>();
                            // The part's file name is URL-encoded, so a name such as "my
                            // report.pdf" is sent as "my+report.pdf". The file goes out under the
                            // form field "file".
                            files.add(new HttpParams.FileWrapper(fileToUpload,
                                    URLEncoder.encode(fileToUpload.getName()),
                                    MediaType.parse("multipart/form-data")));

                            PostRequest post=OkGo.<String>post(uploadUrl).addFileWrapperParams("file",files);
                            // The request runs asynchronously. The return below skips the trailing
                            // Error call, leaving the callback to report the outcome.
                            post.execute(new StringCallback() {
                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    finishHandler(ResponseStatusCode.Error, null);
                                }

                                @Override
                                public void onSuccess(Response<String> response) {
                                    // Success needs HTTP 200 and a non-empty body. Anything else,
                                    // such as a 200 with an empty body, is routed to onError and
                                    // reported as Error.
                                    if(response.code() == 200 && response.body().length() > 0)
                                    {
                                        CorpLog.e("upload_file", "onSuccess: " + response.body());
                                        // The body is read as an ImageUploadResponse, and only its
                                        // data field is passed back, as the URL of an
                                        // UploadResult.
                                        ImageUploadResponse result =JsonUtils.fromJson(response.body(), new TypeToken<ImageUploadResponse>(){});
                                        UploadResult uploadResult=new UploadResult();
                                        uploadResult.setUrl(result.getData());
                                        finishHandler(ResponseStatusCode.Success, uploadResult);
                                    }else
                                    {
                                        onError(response);
                                    }
                                }
                            });
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Reached when the file does not exist or when building the request threw
                    // before it was sent.
                    finishHandler(ResponseStatusCode.Error, null);
                } else {
                    finishHandler(ResponseStatusCode.Cancel, null);

                }
            }

        };
        return handler;
    }

    /**
     * 打开文件
     */
    public static MessageHandler open_file() {
        MessageHandler handler = new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                if (interactionData.getData() != null) {
                    // The data string is parsed as a Uri and handed to whichever app can view it.
                    String filePath = interactionData.getData().toString();
                    Uri uri = Uri.parse(filePath);
                    Intent  intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context rather than an Activity, and Android requires the flag
                    // for that call.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CorpContextHolder.getApplication().startActivity(intent);
                    // Success is reported as soon as the view intent is sent, not after the file
                    // is shown.
                    return finishHandler(ResponseStatusCode.Success, null);
                }
                return finishHandler(ResponseStatusCode.Illegal, null);
            }
        };
        return handler;

    }

    /**
     * 分享方法
     */
    public static MessageHandler share() {
        final MessageHandler handler = new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                // The handler registers for ShareEvent before the data is validated, and
                // onShareEvent is the only place that unregisters it.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                JSONObject shareParams = null;
                try {
                    // The data is serialized and reparsed as a JSONObject. A parse failure, a
                    // missing "show" key or no current web activity each end in Error before any
                    // share UI appears.
                    shareParams = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                } catch (Exception e) {
                    e.printStackTrace();
                    return finishHandler(ResponseStatusCode.Error, null);
                }
                if (shareParams == null || !shareParams.has("show")) {
                    return finishHandler(ResponseStatusCode.Error, null);
                }
                if (CorpEngine.currentWebActivity() == null) {
                    return finishHandler(ResponseStatusCode.Error, null);
                }
                final ShareObject shareData = JsonUtils.fromJson(shareParams.toString(), ShareObject.class);
                ArrayList<SharePlatformInfo> platformInfos = shareData.getPlatforms();
                int platForms = 0;
                final Map<Integer, String> iconMap = new HashMap<>();
                // Platforms are combined as bit flags, and each platform's logo URL is stored
                // under its value, so platforms 1 and 4 give a mask of 5. A repeated platform
                // leaves the mask unchanged, and its later logo URL replaces the earlier one.
                for(SharePlatformInfo info : platformInfos){
                    int platform=info.getPlatform();
                    platForms |= info.getPlatform();
                    iconMap.put(platform, info.getLogoUrl());
                }
              final   ShareManager shareManager = new ShareManager(CorpEngine.currentActivity());
                // platForms is reassigned in the loop, so it needs this final copy before the
                // anonymous Runnable can capture it.
                final  int finalPlatForms=platForms;
                // The share dialog is handed to the UI thread through CorpTaskDispatcher.
                // execute() does not wait for it and returns Success right away.
                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        shareManager.doCustomShare(new ShareManager.CTShareDataSourceListener() {
                                                       @Override
                                                       public ShareModel getShareModel(ShareType type) {
                                                           ShareModel shareModal = new ShareModel(shareData.getShareTitle(), shareData.getShareInfo(), shareData.getShareUrl(), shareData.getShareImg());
                                                           shareModal.setIconMap(iconMap);
                                                           if (type == ShareType.ShareTypeSinaWeibo) {
                                                               Leoma.getInstance().removeHandlerFromMap("NativeComponent.share");
                                                           }
                                                           return shareModal;
                                                       }
                                                   }, new ShareManager.CTShareResultListener() {
                                                       @Override
                                                       public void onShareResultBlock(ShareResult result, ShareType requestType, String errorMsg) {
                                                           // Every share result, successful or not, only drops
                                                           // the handler's entry from the Leoma map. The page
                                                           // already received Success when execute() returned.
                                                           Leoma.getInstance().removeHandlerFromMap("NativeComponent.share");
                                                       }
                                                   },finalPlatForms
                        );
                    }
                });

                return finishHandler(ResponseStatusCode.Success, null);
            }

            @Subscribe
            public void onShareEvent(ShareEvent shareEvent) {
                // A ShareEvent drops the map entry and unregisters the handler, so it reacts to at
                // most one such event.
                Leoma.getInstance().removeHandlerFromMap("NativeComponent.share");
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
            }
        };
        return handler;
    }

    /**
     * 上传一个文件
     */
    public static MessageHandler upload_file() {
        MessageHandler handler = new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                if (interactionData.getData() != null)
                {
                    // The data is converted to an UploadFileBean. The upload starts only when
                    // uploadUrl, fileType and filePath are all non-empty and the file exists; a
                    // missing file reports Error.
                    UploadFileBean request = JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), UploadFileBean.class);
                    if(!TextUtils.isEmpty(request.getUploadUrl())
                            && !TextUtils.isEmpty(request.getFileType())
                            && !TextUtils.isEmpty(request.getFilePath()))
                    {
                        File fileToUpload = new File(request.getFilePath());
                        if(fileToUpload.exists())
                        {
                            // The file, its type and the caller's uploadParams are sent as the
                            // fields fileData, fileType and uploadParams.
                            PostRequest post=OkGo.<String>post(request.getUploadUrl())
                                    .params("fileData",fileToUpload)
                                    .params("fileType",request.getFileType())
                                    .params("uploadParams",request.getUploadParams());
                            post.execute(new StringCallback() {
                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    // Failures are reported as ErrorTip with a JSON string holding
                                    // Result false, the HTTP code as Errcode, a fixed failure
                                    // message and an empty Response.
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("Result", false);
                                        json.put("Errcode", response.code());
                                        json.put("ErrMessage", "网络请求失败");
                                        json.put("Response", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    finishHandler(ResponseStatusCode.ErrorTip, json.toString());

                                }

                                @Override
                                public void onSuccess(Response<String> response) {
                                    // On success the raw response body goes straight to the page.
                                    // A 200 with an empty body goes to onError instead, which
                                    // gives Errcode 200 in the ErrorTip JSON.
                                    if(response.code() == 200 && response.body().length() > 0)
                                    {
                                        CorpLog.e("upload_file", "onSuccess: " + response.body());
                                        finishHandler(ResponseStatusCode.Success, response.body());
                                    }else
                                    {
                                        onError(response);
                                    }
                                }
                            });
                        }
                        else
                        {
                            finishHandler(ResponseStatusCode.Error, null);
                        }
                    }
                } else {
                    finishHandler(ResponseStatusCode.Illegal, null);
                }
                // Returns null on every path; the outcome of the upload arrives later through the
                // callback.
                return null;
            }

        };

        return handler;
    }
}
