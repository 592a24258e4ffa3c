/*
 * Opens the gallery once, trims the picks to the page's count and uploads each file with OkGo to
 * the page's upload address. A pending counter falls by one as each image succeeds, fails or is
 * skipped. When it reaches zero, one OnUploadFinish is posted with the good responses and the
 * failure count, and the activity closes. A cancelled or empty pick posts an empty result at once,
 * so the caller always gets exactly one answer.
 */
package com.selvetix.htkjtrip.imageloader.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.imageloader.imagepicker.event.DisplayLoadingView;
import com.selvetix.htkjtrip.imageloader.imagepicker.event.OnUploadFinish;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.ImageUploadResponse;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.MultiImagePickDto;
import com.selvetix.htkjtrip.model.http.extension.HttpUtils;
import com.selvetix.htkjtrip.ui.activity.BaseCorpActivity;
import com.selvetix.htkjtrip.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 批量上传图片: picks up to the page's count of pictures from the gallery, uploads each to the page's upload address
 * and tells the bridge (OnUploadFinish) the uploaded ones and how many failed; nothing picked tells it an empty list.
 */
public class ImagePickerActivity extends BaseCorpActivity {
    public static final String EXTRA_KEY_INIT_DATA = "EXTRA_KEY_INIT_DATA";

    private MultiImagePickDto initData;
    /**
     * Responses whose data is non-empty; handed to OnUploadFinish by reference once the batch
     * ends.
     */
    private final ArrayList<ImageUploadResponse> picList = new ArrayList<>();
    private int failCount;
    /**
     * Uploads still outstanding: set to the trimmed pick count and lowered once per image in
     * uploaded().
     */
    private int pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData = getIntent().getParcelableExtra(EXTRA_KEY_INIT_DATA);
        if (savedInstanceState != null) {
            // re-created while the gallery is open: its result still comes here, so it is not asked again
            return;
        }
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // A count of exactly 1 asks for a single image; any other value, including 0, allows
        // multiple selection.
        gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, initData.getCount() != 1);
        startActivityForResult(gallery, 10004);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> picked = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Multiple picks arrive as ClipData; the loop condition rechecks it, so a null
            // ClipData adds nothing.
            for (int i = 0; data.getClipData() != null && i < data.getClipData().getItemCount(); i++) {
                picked.add(data.getClipData().getItemAt(i).getUri());
            }
            // A single pick is read from getData only when ClipData gave nothing.
            if (picked.isEmpty() && data.getData() != null) {
                picked.add(data.getData());
            }
        }
        // A count of 0 or less means no limit; otherwise extra picks are dropped from the end,
        // e.g. 5 picks with count 3 keep the first 3.
        while (initData.getCount() > 0 && picked.size() > initData.getCount()) {
            picked.remove(picked.size() - 1);
        }
        pending = picked.size();
        // Zero picks still go through finishUpload, so the page gets an empty list and a failCount
        // of 0.
        if (pending == 0) {
            finishUpload();
            return;
        }
        EventBus.getDefault().post(new DisplayLoadingView());
        String upload = initData.getUpload();
        // A relative upload path is joined to the home location's domain; one starting with "http"
        // is used as is.
        String url = upload.startsWith("http") ? upload : HttpUtils.concatAPItoDomain(upload, CorpEngine.homeLocation().toString());
        for (Uri uri : picked) {
            String path = AppUtils.getPath(uri);
            // A URI with no local path, or a path with no file, counts as a failure at once and
            // still lowers pending, so the batch can finish.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                failCount++;
                uploaded();
                continue;
            }
            OkGo.<String>post(url).params("file", new File(path)).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // Only a 200 body is parsed, and a null answer or empty data counts as a
                    // failure; e.g. 3 picks with one missing file, one good upload and one error
                    // end with failCount 2 and one response in picList.
                    ImageUploadResponse answer = response.code() == 200 ? JsonUtils.fromJson(response.body(), ImageUploadResponse.class) : null;
                    if (answer == null || TextUtils.isEmpty(answer.getData())) {
                        failCount++;
                    } else {
                        picList.add(answer);
                    }
                    uploaded();
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    failCount++;
                    uploaded();
                }
            });
        }
    }

    /**
     * Runs exactly once per picked image on every path; the call that brings pending to zero
     * finishes the batch.
     */
    private void uploaded() {
        if (--pending == 0) {
            finishUpload();
        }
    }

    /**
     * Posts the result before finishing, so the event is out even though the activity is closing.
     */
    private void finishUpload() {
        EventBus.getDefault().post(new OnUploadFinish(failCount, picList));
        finish();
    }
}
