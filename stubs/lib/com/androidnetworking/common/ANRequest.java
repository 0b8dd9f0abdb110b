/*
 * Stand-in for Fast Android Networking's request (see AndroidNetworking): a GET with query
 * parameters, a form POST or a multipart POST, sent by OkHttp; JSON lists are read by Gson.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public String getUrl() {
        return request.url().toString();
    }

    public ANResponse<JSONObject> executeForJSONObject() {
        try {
            return new ANResponse<>(new JSONObject(fetch()), null);
        } catch (ANError e) {
            return new ANResponse<>(null, e);
        } catch (JSONException e) {
            return new ANResponse<>(null, new ANError(0, "parseError"));
        }
    }

    public <T> ANResponse<List<T>> executeForObjectList(Class<T> objectClass) {
        try {
            List<T> list = new Gson().fromJson(fetch(),
                    TypeToken.getParameterized(List.class, objectClass).getType());
            return new ANResponse<>(list, null);
        } catch (ANError e) {
            return new ANResponse<>(null, e);
        } catch (RuntimeException e) {
            return new ANResponse<>(null, new ANError(0, "parseError"));
        }
    }

    /** Sends the request off the calling thread; the listener is called on the main thread. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ANResponse<JSONObject> response = executeForJSONObject();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            listener.onResponse(response.getResult());
                        } else {
                            listener.onError(response.getError());
                        }
                    }
                });
            }
        });
    }

    private String fetch() throws ANError {
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ANError(response.code(), response.message());
            }
            return response.body().string();
        } catch (IOException e) {
            throw new ANError(0, "connectionError: " + e.getMessage());
        }
    }

    public static class Builder {
        private final HttpUrl.Builder url;
        private final MultipartBody.Builder multipart;
        private FormBody.Builder form;

        public Builder(String url, boolean multipart) {
            this.url = HttpUrl.get(url).newBuilder();
            this.multipart = multipart ? new MultipartBody.Builder().setType(MultipartBody.FORM) : null;
        }

        /** A POST whose body carries the form parameters. */
        public Builder(String url) {
            this(url, false);
            form = new FormBody.Builder();
        }

        public Builder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        public Builder addQueryParameter(String key, String value) {
            url.addQueryParameter(key, value);
            return this;
        }

        public Builder addMultipartParameter(String key, String value) {
            multipart.addFormDataPart(key, value);
            return this;
        }

        public Builder addMultipartFile(String key, File file) {
            multipart.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.get("application/octet-stream"), file));
            return this;
        }

        /**
         * The priority is ignored in this stub, whereas Fast Android Networking keeps it on the
         * request and uses it to order requests waiting in its executor.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            Request.Builder request = new Request.Builder().url(url.build());
            if (multipart != null) {
                request.post(multipart.build());
            } else if (form != null) {
                request.post(form.build());
            }
            return new ANRequest(request.build());
        }
    }
}
