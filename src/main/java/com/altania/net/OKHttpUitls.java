/*
 * Sends form and multipart POST requests through one shared OkHttp client and reports each outcome
 * through listener callbacks. post, postWithToken and uploadFile each build a request body and
 * hand it to send, which adds the token header when one is given and enqueues the call without
 * blocking. The OkHttp callback funnels success or failure into deliver, which hops to the main
 * thread before calling whichever listeners are set. A non-2xx status counts as an error even
 * though its body was read. Listener fields belong to each instance, so every instance reports
 * only to its own callbacks.
 */
package com.altania.net;

import android.os.Handler;
import android.os.Looper;

import com.altania.utils.ConstantUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a form to NetMarket.BASE_URL + path and hands the answer's body to the listener on the
 * main thread. The listener may be set after the call is made: the answer is always posted to the
 * main looper, so it arrives after the caller's code has run. The system property "caruu.server"
 * points the requests at another server (the backend replacement in stubs/server).
 */
public class OKHttpUitls {
    /**
     * One client for all instances so connections are pooled; a connect longer than 15 seconds or
     * a read longer than 30 seconds ends in onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Both listener fields are read only when the delivery runs on the main thread, and each one
     * set gets the same outcome, the get listener first.
     */
    private OKHttpGetListener getListener;
    private OKHttpListener listener;

    public interface OKHttpGetListener {
        void error(String error);

        void success(String result);
    }

    public interface OKHttpListener {
        void error(String error);

        void success(String result);
    }

    public void setOnOKHttpGetListener(OKHttpGetListener getListener) {
        this.getListener = getListener;
    }

    public void setOnOKHttpListener(OKHttpListener listener) {
        this.listener = listener;
    }

    /**
     * The property is read on every call, so a change takes effect from the next request.
     */
    public static String getBaseUrl() {
        return System.getProperty("caruu.server", NetMarket.BASE_URL);
    }

    public void post(Map<String, String> map, String path) {
        postWithToken(map, path, null);
    }

    public void postWithToken(Map<String, String> map, String path, String token) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Null values are dropped, so that key is left out of the form rather than sent empty;
            // the map itself must not be null.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        send(path, token, body.build());
    }

    /**
     * Sends the fields and the files in one multipart form, each file under the part name "file".
     */
    public void uploadFile(Map<String, String> map, String path, String token, List<File> files) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        if (files != null) {
            for (File file : files) {
                // Every file is labelled image/png, whatever its real type.
                body.addFormDataPart(ConstantUtils.FILE_NUMNAME, file.getName(),
                        RequestBody.create(MediaType.parse("image/png"), file));
            }
        }
        send(path, token, body.build());
    }

    private void send(String path, String token, RequestBody body) {
        // Base and path are joined with no separator added between them.
        Request.Builder request = new Request.Builder().url(getBaseUrl() + path).post(body);
        if (token != null) {
            request.header(ConstantUtils.PARAM_TOKEN, token);
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An IOException with no message becomes the timeout text constant.
                deliver(false, e.getMessage() == null ? ConstantUtils.NET_CONNECTION_TIMEDOUT : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String text = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(true, text);
                    } else {
                        // For a 500 reply the error text is SERVER_BUSSINESS_ERROR followed by "
                        // 500"; the body read above is discarded.
                        deliver(false, ConstantUtils.SERVER_BUSSINESS_ERROR + " " + response.code());
                    }
                } finally {
                    // Closing in finally releases the connection whether or not delivery ran.
                    response.close();
                }
            }
        });
    }

    private void deliver(final boolean ok, final String text) {
        // OkHttp calls back on a worker thread, so the hop to the main looper lets listeners touch
        // the UI.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (getListener != null) {
                    if (ok) getListener.success(text); else getListener.error(text);
                }
                if (listener != null) {
                    if (ok) listener.success(text); else listener.error(text);
                }
            }
        });
    }
}
