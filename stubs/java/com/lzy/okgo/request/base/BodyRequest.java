// Stand-in for OkGo's BodyRequest (OkGo is not served): sends a given okhttp3 RequestBody, a multipart
// body when files were added, or else a form body of the params.
package com.lzy.okgo.request.base;

import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {

    private RequestBody requestBody;

    public BodyRequest(String url) {
        super(url);
    }

    public R params(String key, File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        List<HttpParams.FileWrapper> files = new ArrayList<HttpParams.FileWrapper>();
        files.add(new HttpParams.FileWrapper(file, file.getName(),
                MediaType.parse(type != null ? type : "application/octet-stream")));
        // This stub replaces any files already stored under this key, whereas OkGo's own
        // params(key, File) appends the file to that key's list.
        params.fileParamsMap.put(key, files);
        return (R) this;
    }

    public R addFileWrapperParams(String key, List<HttpParams.FileWrapper> files) {
        List<HttpParams.FileWrapper> list = params.fileParamsMap.get(key);
        if (list == null) {
            list = new ArrayList<HttpParams.FileWrapper>();
            params.fileParamsMap.put(key, list);
        }
        list.addAll(files);
        return (R) this;
    }

    public R upRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return (R) this;
    }

    @Override
    protected okhttp3.Request generateRequest() {
        RequestBody body = requestBody;
        if (body == null && !params.fileParamsMap.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), value);
                }
            }
            for (Map.Entry<String, List<HttpParams.FileWrapper>> entry : params.fileParamsMap.entrySet()) {
                for (HttpParams.FileWrapper wrapper : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), wrapper.fileName,
                            RequestBody.create(wrapper.contentType, wrapper.file));
                }
            }
            body = multipart.build();
        } else if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    form.add(entry.getKey(), value);
                }
            }
            body = form.build();
        }
        return new okhttp3.Request.Builder().url(url).post(body).build();
    }
}
