/*
 * Stand-in for OkGo's com.lzy.okgo.request.PostRequest (see com.lzy.okgo.OkGo): the body is the
 * one given with upRequestBody, else a multipart form when files were added, else a url-encoded
 * form of the params.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Picks the body as OkGo does, but offers only params, addFileParams and upRequestBody, with no
 * upJson, upString or isMultipart, and reports no upload progress.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, List<File>> files = new LinkedHashMap<>();
    private RequestBody body;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostRequest<T> addFileParams(String key, List<File> fileList) {
        List<File> list = files.get(key);
        if (list == null) {
            list = new ArrayList<>();
            files.put(key, list);
        }
        list.addAll(fileList);
        return this;
    }

    public PostRequest<T> upRequestBody(RequestBody requestBody) {
        body = requestBody;
        return this;
    }

    @Override
    protected okhttp3.Request.Builder builder() {
        RequestBody requestBody = body;
        if (requestBody == null && !files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params.entrySet()) {
                multipart.addFormDataPart(p.getKey(), p.getValue());
            }
            for (Map.Entry<String, List<File>> f : files.entrySet()) {
                for (File file : f.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                    multipart.addFormDataPart(f.getKey(), file.getName(), RequestBody.create(mediaType, file));
                }
            }
            requestBody = multipart.build();
        } else if (requestBody == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                form.add(p.getKey(), p.getValue());
            }
            requestBody = form.build();
        }
        return new okhttp3.Request.Builder().post(requestBody);
    }
}
