/*
 * Runs a short-lived screen that obtains one image for an ImagePicker named by an ID passed in the
 * launching Intent, either by capturing a photo into a pre-created file or by picking from the
 * gallery, optionally followed by the system crop action. onCreate reads the ID and a
 * CameraOption, creates the output file and temp folder, and dispatches by source;
 * onActivityResult then routes on request codes 10001 (camera), 10002 (gallery) and 10003 (crop).
 * Every path that delivers an image rotates it, builds an ImageInfo with thumbnail and scaled
 * copies in the picker's temp folder, and hands a one-element list to the picker before finishing.
 * The picker is looked up by ID at each callback, and when findInstance returns null no callback
 * is made. The output file path is saved across recreation so a pending result can still be
 * handled.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selvetix.htkjtrip.model.component.ImagePicker;
import com.selvetix.htkjtrip.model.dto.CameraOption;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.ImageUtils;
import com.yodoo.crec.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 原生相机组件
 */
@Route(path = "/UIComponent/ImagePickerActivity")
public class ImagePickerActivity extends BaseCorpActivity {

    /**
     * Key used with ImagePicker.findInstance to reach the picker that receives results; it stays
     * null if the Intent lacked the extra.
     */
    private String pickerID;                      //图片选择器ID
    /**
     * Read from the Intent; its source chooses camera (1) or gallery, and its edit flag and
     * width/height drive cropping. If it is absent, onCreate finishes at once.
     */
    private CameraOption cameraOption;         //选择器选项
    /**
     * Pre-created capture target; in camera mode it holds the photo, in gallery mode it serves as
     * crop output and is removed by deleteTempImage.
     */
    private File imageCaptureOutputFile;          //图片生成的路径

    /**
     * 创建文件
     */
    private void createFile() {
        // With a null option, DCIM/Camera is used, falling back to the Pictures directory when
        // DCIM/Camera does not exist.
        File file = getPhotoStorage(null);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file is created empty here, before any camera runs, so a real path exists to pass as
        // EXTRA_OUTPUT.
        imageCaptureOutputFile = generateFile(file);

        //创建临时文件夹
        new File(getTempFolderPath()).mkdirs();
    }

    /**
     * 裁剪图片
     */
    private void cropImage(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect ratio comes from the option only when both sides are nonzero: width 4 and
        // height 3 give 4:3, while width 4 and height 0 fall back to 1:1.
        if (cameraOption.getWidth() != 0 && cameraOption.getHeight() != 0) {
            intent.putExtra("aspectX", cameraOption.getWidth());
            intent.putExtra("aspectY", cameraOption.getHeight());
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // With return-data false the crop is written to the output URI instead of coming back as a
        // bitmap in the Intent, which is why case 10003 reads imageCaptureOutputFile.
        intent.putExtra("return-data", false);
        // In camera mode the input is the capture file itself, so the crop overwrites it in place;
        // a gallery image is left untouched and the crop goes to the capture file.
        if (cameraOption.getSource() == 1) {
            intent.putExtra("output", imageUri);
        } else {
            intent.putExtra("output", Uri.fromFile(imageCaptureOutputFile));
        }
        startActivityForResult(intent, 10003);
    }

    /**
     * 删除临时照片
     */
    private void deleteTempImage() {
        // Only gallery mode removes the file, since in camera mode it is the photo just taken.
        if (cameraOption.getSource() != 1) {
            if (imageCaptureOutputFile != null && imageCaptureOutputFile.exists()) {
                imageCaptureOutputFile.delete();
            }
        }
    }

    /**
     * 分派处理请求
     */
    private void dispatchRequest() {
        if (cameraOption.getSource() == 1) {
            openCamera();
        } else {
            openGallery();
        }
    }

    private File generateFile(File file) {
        // The name is the current time in milliseconds, an underscore and a random 0 to 9999; for
        // example Math.random() of 0.42137 gives 4213, so a time T yields "T_4213.jpg". The random
        // part lowers the chance of two files clashing within the same millisecond.
        String fileName = Calendar.getInstance().getTimeInMillis() + "_" + ((int) (Math.random() * 10000)) + ".jpg";
        File myCaptureFile = new File(file, fileName);
        if (!myCaptureFile.exists()) {
            try {
                // A failed create is only printed; the File is still returned.
                myCaptureFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return myCaptureFile;

    }

    /**
     * 生成图片信息
     */
    private ImagePicker.ImageInfo generateImageInfo(File file) {
        ImagePicker.ImageInfo imageInfo = new ImagePicker.ImageInfo();
        imageInfo.originImagePath = file.getAbsolutePath();
        String fileName = file.getName();
        // Derived files reuse the original name with a prefix, so "123_45.jpg" gives
        // thumbnail_123_45.jpg and scaled_123_45.jpg in the temp folder.
        String thumbnailPath = getTempFolderPath() + "/" + "thumbnail_" + fileName;
        String scaledPath = getTempFolderPath() + "/" + "scaled_" + fileName;
        imageInfo.thumbnailPath = ImageUtils.createThumbnail(imageInfo.originImagePath, thumbnailPath);
        // imagePath is taken from the return value of compressImageByScaleSize rather than from
        // scaledPath, while originImagePath keeps the unscaled source.
        imageInfo.imagePath = ImageUtils.compressImageByScaleSize(imageInfo.originImagePath, scaledPath, false);
        imageInfo.isFromCamera = cameraOption.getSource() == 1;
        return imageInfo;
    }

    /**
     * 获取DCIM相机文件夹
     */
    private File getDCIMCamera() {
        File dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraPath = new File(dcimPath, "Camera");
        return cameraPath;
    }

    /**
     * 获取photolibrary文件夹
     */
    private File getPhotoLibrary() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private String getTempFolderPath() {
        // Returns null when no picker is registered under pickerID.
        ImagePicker imagePicker = ImagePicker.findInstance(pickerID);
        if (imagePicker != null) {
            return imagePicker.getTempFolderPath();
        } else {
            return null;
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android 7 a file uri may not leave the app: the camera gets one of the app's FileProvider.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ShareUtil.getFileUri(imageCaptureOutputFile));
        // The write grant lets the camera app store into the content URI given for the capture
        // file.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cameraIntent.putExtra("PARAM_PICKER_ID", android.R.attr.id);
        // The result arrives as request code 10001.
        startActivityForResult(cameraIntent, 10001);
    }

    /**
     * 打开图库
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setAction(Intent.ACTION_PICK);
        photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        // The result arrives as request code 10002 with the chosen image's URI in the Intent data.
        startActivityForResult(photoPickerIntent, 10002);
    }

    /**
     * 通知回调成功接口
     */
    void notifySelected(ArrayList<ImagePicker.ImageInfo> imageInfoList) {
        ImagePicker imagePicker = ImagePicker.findInstance(pickerID);
        if (imagePicker != null) {
            imagePicker.onImagePickerSelected(imageInfoList);
        }
    }

    /**
     * 通知回调取消接口
     */
    void notifyCanceled() {
        ImagePicker imagePicker = ImagePicker.findInstance(pickerID);
        if (imagePicker != null) {
            imagePicker.onImagePickerCanceled();
        }
    }

    /**
     * 通知回调失败接口
     */
    void notifyFailed() {
        ImagePicker imagePicker = ImagePicker.findInstance(pickerID);
        if (imagePicker != null) {
            imagePicker.onImagePickerFailed();
        }
    }

    /**
     * 获取图片存储路径
     */
    public File getPhotoStorage(CameraOption cameraOption) {
        File path;
        if (cameraOption == null) {
            path = getDCIMCamera();
            if (!path.exists()) {
                path = getPhotoLibrary();
            }
        } else {
            //判断源类型决定目录
            if (cameraOption.getSource() == 0) {
                path = getDCIMCamera();
            } else {
                path = getPhotoLibrary();
            }
            // If the chosen directory is missing, the option's source is rewritten to 0 and
            // DCIM/Camera is tried, then to 1 with the Pictures directory, so the caller's option
            // is changed to match the directory returned; the Pictures directory is returned
            // without an existence check.
            if (!path.exists()) {
                cameraOption.setSource(0);
                path = getDCIMCamera();
                if (!path.exists()) {
                    cameraOption.setSource(1);
                    path = getPhotoLibrary();
                }
            }
        }
        return path;
    }

    /**
     * 处理拍照、图库选择及裁剪的返回结果，并回调图片选择器
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than OK and CANCELED reach the super call without notifying or
        // finishing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    try {
                        if (imageCaptureOutputFile != null && imageCaptureOutputFile.exists()) {
                            // With editing on, the crop result comes back later as 10003, so this
                            // path neither notifies nor finishes; the break leaves the switch.
                            if (cameraOption.isAllowEdit()) {
                                cropImage(Uri.fromFile(imageCaptureOutputFile));
                                break;
                            } else {
                                ImageUtils.rotatePhoto(imageCaptureOutputFile.getAbsolutePath());
                                ArrayList<ImagePicker.ImageInfo> imageInfoList = new ArrayList<>();
                                imageInfoList.add(generateImageInfo(imageCaptureOutputFile));
                                notifySelected(imageInfoList);
                                finish();
                                return;
                            }
                        } else {
                            notifyFailed();
                            finish();
                            return;
                        }
                    } catch (Throwable e) {
                        notifyFailed();
                        e.printStackTrace();
                        finish();
                    }
                    break;
                case 10002:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        // The content URI is resolved to a file path; an empty result means the
                        // image cannot be read as a file and is reported as failed.
                        String path = AppUtils.getPath(uri);
                        if (TextUtils.isEmpty(path)) {
                            notifyFailed();
                            finish();
                            return;
                        }
                        File file = new File(path);
                        if (file != null && file.exists()) {
                            if (cameraOption.isAllowEdit()) {
                                cropImage(uri);
                            } else {
                                ImageUtils.rotatePhoto(file.getAbsolutePath());
                                ArrayList<ImagePicker.ImageInfo> imageInfoList = new ArrayList<ImagePicker.ImageInfo>();
                                imageInfoList.add(generateImageInfo(file));
                                notifySelected(imageInfoList);
                                finish();
                            }
                        } else {
                            notifyFailed();
                            finish();
                            return;
                        }
                    } else {
                        notifyFailed();
                        finish();
                        return;
                    }
                    // Reached only when the path pointed to an existing file; in gallery mode it
                    // removes the pre-created capture file.
                    deleteTempImage();
                    break;
                case 10003:
                    // The crop wrote into imageCaptureOutputFile, so its presence is the success
                    // signal and a missing file is reported as failed.
                    if (imageCaptureOutputFile != null && imageCaptureOutputFile.exists()) {
                        ImageUtils.rotatePhoto(imageCaptureOutputFile.getAbsolutePath());
                        ArrayList<ImagePicker.ImageInfo> imageInfoList = new ArrayList<>();
                        imageInfoList.add(generateImageInfo(imageCaptureOutputFile));
                        notifySelected(imageInfoList);
                    } else {
                        notifyFailed();
                    }
                    deleteTempImage();
                    finish();
                    break;
            }


        } else if (resultCode == Activity.RESULT_CANCELED) {

            // A cancel from camera, gallery or crop ends the flow the same way.
            notifyCanceled();
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved; onCreate rebuilds the File from it.
        if (imageCaptureOutputFile != null) {
            outState.putString("imageCaptureOutputFile", imageCaptureOutputFile.getAbsolutePath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picker);

        Intent intent = getIntent();
        if (intent != null) {
            pickerID = intent.getStringExtra("PARAM_PICKER_ID");
            cameraOption = (CameraOption) intent.getSerializableExtra("PARAM_CAMERA_OPTION");
        }
        if (cameraOption == null) {
            finish();
        } else if (savedInstanceState != null && savedInstanceState.getString("imageCaptureOutputFile") != null) {
            imageCaptureOutputFile = new File(savedInstanceState.getString("imageCaptureOutputFile"));
        } else {
            // The order matters: the capture file must exist before dispatchRequest, as openCamera
            // passes its URI to the camera.
            createFile();
            dispatchRequest();
        }
    }
}
