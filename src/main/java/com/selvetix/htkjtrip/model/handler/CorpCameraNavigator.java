/*
 * Serves a web page's request to take or pick a photo and return it either inline or as an upload
 * result. execute checks camera permission, reads the source, size and thirdPartyExtraData
 * settings from the request data, and checks that the camera or storage is available before
 * dispatchCamera starts the picker. The picker callback decodes the first chosen image with
 * subsampling, scales it when a size is set, and compresses it to JPEG. With an upload address the
 * file is written to a cache path and uploaded, and the reply comes back through onSuccess or
 * onFailure. Without one, a base64 data URI is returned at once. One shared instance keeps
 * per-request state in fields, so execute must run first to set the loading view those later steps
 * use.
 */
package com.selvetix.htkjtrip.model.handler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.htkjtrip.corpfoundation.permission.PermissionUtil;
import com.selvetix.htkjtrip.corpfoundation.permission.RationaleType;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.ImageUploadResponse;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.model.component.ImagePicker;
import com.selvetix.htkjtrip.model.dto.CameraOption;
import com.selvetix.htkjtrip.model.http.extension.HttpUtils;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.model.protocol.ImagePickerCallback;
import com.selvetix.htkjtrip.model.protocol.OnUploadFinishListener;
import com.selvetix.htkjtrip.ui.activity.WebViewActivity;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.ui.widget.CTLoadingView;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.UploadUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CorpCameraNavigator extends MessageHandler implements OnUploadFinishListener {
    public static final int CAMERA_OPTION_NOTE = 1101;
    /**
     * Shared instance handed out by genInstance. Every request reuses it, so the fields below
     * carry over from one request to the next.
     */
    public static CorpCameraNavigator instance;
    /**
     * Set in execute to one fixed temp.jpg in the cache folder, so each upload overwrites the
     * previous file.
     */
    private String corpFilePath;
    /**
     * Target size in pixels, filled from the request's size object. A request without size leaves
     * the earlier values in place.
     */
    private int height;
    private ImagePicker imagePicker;
    private JSONObject sizeObject;
    private JSONObject thirdPartyExtraObject;
    private int width;
    /**
     * The picker reports back here. Each branch ends the request through finishHandler, either
     * directly or later via compressImage and the upload listener.
     */
    private ImagePickerCallback imagePickerCallback = new ImagePickerCallback() {

        @Override
        public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> imageInfos) {
            if (!IOUtils.isListEmpty(imageInfos)) {
                // Only the first picked image is used.
                File file = new File(imageInfos.get(0).originImagePath);
                if (file.exists()) {
                    Bitmap originalBitmap = CorpCameraNavigator.this.getBitmapFromFile(file);
                    if (originalBitmap == null) {
                        CorpCameraNavigator.this.finishHandler(ResponseStatusCode.Fail, null);
                        return;
                    }
                    Bitmap bitmap = null;
                    // When both sizes are 0, the subsampled bitmap is kept as it is. Otherwise it
                    // is scaled exactly; a 0 on one side keeps that side's original length.
                    if (CorpCameraNavigator.this.width == 0 && CorpCameraNavigator.this.height == 0) {
                        bitmap = originalBitmap;
                    } else {
                        bitmap = CorpCameraNavigator.this.resizeImage(originalBitmap, CorpCameraNavigator.this.width, CorpCameraNavigator.this.height);
                    }
                    CorpCameraNavigator.this.compressImage(bitmap);
                    return;
                }
                CorpCameraNavigator.this.finishHandler(ResponseStatusCode.Fail, null);
            }
        }

        @Override
        public void onPickFailed() {
            CorpCameraNavigator.this.finishHandler(ResponseStatusCode.Fail, null);
        }

        @Override
        public void onPickCancel() {
            CorpCameraNavigator.this.finishHandler(ResponseStatusCode.Cancel, null);
        }
    };
    /**
     * Response stream of the request being served. dispatchCamera closes the previous one before
     * storing a new one.
     */
    private PipedOutputStream leomaRequestPip = null;
    private CTLoadingView loadingView;
    private CameraOption option = null;

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. Example: for a 1000x750 bitmap
     * with width2 500 and height2 0, scaleWidth is 0.5 and scaleHeight is 1, giving 500x750.
     */
    public Bitmap resizeImage(Bitmap originalBitmap, int width2, int height2) {
        float scaleHeight;
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        if (width2 == 0) {
            width2 = originalWidth;
        }
        float scaleWidth = ((float) width2) / ((float) originalWidth);
        if (height2 == 0) {
            // A height of 0 gives a scale of 1, leaving the height unchanged.
            scaleHeight = ((float) originalHeight) / ((float) originalHeight);
        } else {
            scaleHeight = ((float) height2) / ((float) originalHeight);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
    }

    /**
     * Private so that instances come only from genInstance.
     */
    private CorpCameraNavigator() {
        this.imagePicker = new ImagePicker();
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes with an
     * integer sample size so the result stays near the requested size.
     */
    public Bitmap getBitmapFromFile(File imageFile) {
        Bitmap bitmap = null;
        try {
            if (imageFile != null) {
                if (imageFile.exists()) {
                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    // 先通过Options获取大小
                    ops.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFile.getPath(), ops);
                    // 开始真正读入图片
                    ops.inJustDecodeBounds = false;
                    ops.inSampleSize = 1;
                    // The larger of the two ratios wins, and results below 1 become 1. Example: a
                    // 4000x3000 file with a width of 1000 and height 0 gives ratios 4 and 1, so
                    // inSampleSize is 4 and the decode is about 1000x750.
                    if (option.getWidth() > 0 || option.getHeight() > 0) {
                        int widthratio = option.getWidth() > 0 ? ops.outWidth / option.getWidth() : 1;
                        int heightRatio = option.getHeight() > 0 ? ops.outHeight / option.getHeight() : 1;
                        if (widthratio > heightRatio) {
                            ops.inSampleSize = widthratio >= 1 ? widthratio : 1;
                        } else {
                            ops.inSampleSize = heightRatio >= 1 ? heightRatio : 1;
                        }
                    }
                    bitmap = BitmapFactory.decodeFile(imageFile.getPath(), ops);
                }
            }
        } catch (OutOfMemoryError e) {
            if (CorpEngine.currentActivity() instanceof WebViewActivity) {
                WebViewComponent wv = CorpBusinessNavigator.getInstance().currentWV();
                if (wv != null) {
                    wv.executeJS("fw.Toast(\"" + CorpEngine.currentActivity().getResources().getString(R.string.oom_notice) + "\")", null);
                }
                return bitmap;
            }
        }
        return bitmap;
    }

    private void compressImage(Bitmap bmp) {
        try {
            // The loading view stays up on the upload path until onSuccess or onFailure hides it.
            this.loadingView.updateLoading(true, true);
            if (!TextUtils.isEmpty(this.option.getUpload())) {
                File scaledFile = new File(this.corpFilePath);
                FileOutputStream output = new FileOutputStream(scaledFile);
                bmp.compress(Bitmap.CompressFormat.JPEG, this.option.getQuality(), output);
                output.flush();
                output.close();
                String uploadUrl = this.option.getUpload();
                // An absolute address is used as given. A relative path is joined to the home
                // location's domain. Either way it is stored on CorpEngine for the uploader.
                if (uploadUrl.startsWith("http") || uploadUrl.startsWith("https")) {
                    CorpEngine.getInstance().noteUploadUrl = uploadUrl;
                } else {
                    CorpEngine.getInstance().noteUploadUrl = HttpUtils.concatAPItoDomain(uploadUrl, CorpEngine.homeLocation().toString());
                }
                // Passes this handler as the upload listener, along with the target size and the
                // request's extra third-party data.
                UploadUtil.handleCameraOption(scaledFile, this, this.width, this.height, this.thirdPartyExtraObject);
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, this.option.getQuality(), baos);
            baos.flush();
            baos.close();
            byte[] compressedBitmapBytes = baos.toByteArray();
            Leoma.getInstance().removeHandlerFromMap("NativeScene.image_picker");
            // The flag 0 is Base64.DEFAULT. The bytes are sent inline as a JPEG data URI at the
            // requested quality.
            finishHandler(ResponseStatusCode.Success, "data:image/jpeg;base64," + Base64.encodeToString(compressedBitmapBytes, 0));
            this.loadingView.updateLoading(false, true);
        } catch (Exception e) {
            e.printStackTrace();
            this.loadingView.updateLoading(false, true);
            finishHandler(ResponseStatusCode.Fail, null);
        }
    }

    /**
     * Lazily creates the single instance on first use. There is no locking, so callers are
     * expected on one thread.
     */
    public static CorpCameraNavigator genInstance() {
        if (instance == null) {
            instance = new CorpCameraNavigator();
        }
        return instance;
    }

    /**
     * Ends the previous request's stream, adopts the new option and stream, and copies the size
     * into the option. That way getBitmapFromFile subsamples to the same target that onPickSuccess
     * scales to. Errors here are only printed.
     */
    public void dispatchCamera(CameraOption option2, PipedOutputStream pip) {
        try {
            if (this.leomaRequestPip != null) {
                this.leomaRequestPip.flush();
                this.leomaRequestPip.close();
            }
            this.option = option2;
            this.leomaRequestPip = pip;
            if (this.sizeObject != null) {
                if (this.sizeObject.has("width")) {
                    this.width = this.sizeObject.getInt("width");
                }
                if (this.sizeObject.has("height")) {
                    this.height = this.sizeObject.getInt("height");
                }
                option2.setWidth(this.width);
                option2.setHeight(this.height);
            }
            doDispatch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a default CameraOption when none is set.
     */
    private void doDispatch() {
        if (this.option == null) {
            this.option = new CameraOption();
        }
        // Sources 0 and 2 need readable storage, and source 1 needs a usable camera. A missing one
        // answers Deny. Any other source returns without answering, but execute has already mapped
        // such values to 0.
        switch (this.option.getSource()) {
            case 0:
            case 2:
                if (DeviceUtils.isSDCardReadable()) {
                    this.imagePicker.startMediaEngine(this.option, this.imagePickerCallback);
                    return;
                } else {
                    finishHandler(ResponseStatusCode.Deny, null);
                    return;
                }
            case 1:
                if (DeviceUtils.isCameraEnabled(CorpConfig.appContext)) {
                    this.imagePicker.startMediaEngine(this.option, this.imagePickerCallback);
                    return;
                } else {
                    finishHandler(ResponseStatusCode.Deny, null);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public Object execute() {
        super.execute();
        // The handler outlives the screens: its loading view sits on the one that asks now.
        Activity activity = CorpEngine.currentActivity();
        // The loading overlay is attached to the current activity's content view.
        this.loadingView = new CTLoadingView((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content), activity, null);
        if (!AppUtils.checkPermission("android.permission.CAMERA")) {
            // If the permission was already refused in an earlier request, this one is denied at
            // once without asking again.
            if (Leoma.getInstance().isPermissionChecked("android.permission.CAMERA")) {
                finishHandler(ResponseStatusCode.Deny, null);
                return null;
            }
            PermissionUtil.requestPermissions(ActivityStack.Instance().curr(), new IPermissionCallBack() {

                @Override
                public void onPermissionsGranted(boolean success, List<String> list) {
                    if (success) {
                        // Once permission is granted, the same interaction data and web view are
                        // handed back to Leoma's dispatcher to run the request again.
                        Leoma.getInstance().LeomaInterActionDispatcher(CorpCameraNavigator.this.interactionData, CorpCameraNavigator.this.webView);
                    } else {
                        // Recording the refusal makes the next request take the immediate Deny
                        // branch.
                        Leoma.getInstance().addCheckedPermission("android.permission.CAMERA");
                        CorpCameraNavigator.this.finishHandler(ResponseStatusCode.Deny, null);
                    }
                }
            }, new RationaleType[]{RationaleType.CAMERA}, new String[]{"android.permission.CAMERA"});
            // The handler leaves Leoma's map right after the prompt is shown, before the user
            // answers.
            Leoma.getInstance().removeHandlerFromMap("NativeScene.image_picker");
            return null;
        }
        String jsonStr = JsonUtils.toJson(this.interactionData.getData());
        CameraOption option2 = JsonUtils.fromJson(jsonStr, CameraOption.class);
        try {
            // The size and thirdPartyExtraData objects are read from the raw JSON, and each is
            // reset to null when absent. A parse error only prints, leaving earlier values.
            JSONObject obj = new JSONObject(jsonStr);
            if (obj.has("size")) {
                this.sizeObject = obj.getJSONObject("size");
            } else {
                this.sizeObject = null;
            }
            if (obj.has("thirdPartyExtraData")) {
                this.thirdPartyExtraObject = obj.getJSONObject("thirdPartyExtraData");
            } else {
                this.thirdPartyExtraObject = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Source values outside 0 to 2 are treated as 0.
        if (option2.getSource() < 0 || option2.getSource() > 2) {
            option2.setSource(0);
        }
        // Availability is checked before the picker opens: errorType 100 means the camera is
        // unusable for source 1, and 101 means storage is not mounted for the other sources.
        if (option2.getSource() == 1 && !DeviceUtils.isCameraEnabled(CorpConfig.appContext)) {
            JsonObject jsonData = new JsonObject();
            jsonData.addProperty("errorType", 100);
            return finishHandler(ResponseStatusCode.Error, jsonData);
        } else if (option2.getSource() != 1 && !DeviceUtils.isSDCardMounted()) {
            JsonObject jsonData2 = new JsonObject();
            jsonData2.addProperty("errorType", 101);
            return finishHandler(ResponseStatusCode.Error, jsonData2);
        } else {
            this.corpFilePath = CorpConfig.CACHE_FOLDER + File.separator + "temp.jpg";
            dispatchCamera(option2, this.outStream);
            return null;
        }
    }

    /**
     * Upload failed, so the overlay is hidden and the page gets Fail.
     */
    @Override
    public void onFailure() {
        this.loadingView.updateLoading(false, true);
        finishHandler(ResponseStatusCode.Fail, null);
    }

    @Override
    public void onSuccess(String response) {
        CorpLog.d("uploadNoteAttachment", response);
        this.loadingView.updateLoading(false, true);
        // An empty reply counts as a failed upload.
        if (TextUtils.isEmpty(response)) {
            finishHandler(ResponseStatusCode.Fail, null);
            return;
        }
        try {
            ImageUploadResponse uploadResponse = JsonUtils.fromJson(response, new TypeToken<ImageUploadResponse>() {
            });
            // When the parsed reply has no data string, the whole response object is sent.
            // Otherwise only the data string is sent.
            if (TextUtils.isEmpty(uploadResponse.getData())) {
                finishHandler(ResponseStatusCode.Success, uploadResponse);
            } else {
                finishHandler(ResponseStatusCode.Success, uploadResponse.getData());
            }
            Leoma.getInstance().removeHandlerFromMap("NativeScene.image_picker");
        } catch (Exception e) {
            e.printStackTrace();
            finishHandler(ResponseStatusCode.Fail, null);
        }
    }
}
