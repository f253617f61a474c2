/*
 * STAND-IN for OkGo 2.x (com.lzy.okgo), which is not served here: one request, handed on to OkHttp
 * (real). execute calls the callback's onBefore at once, sends the request on OkHttp's threads and
 * delivers onSuccess or onError on the main thread, as OkGo does.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BaseRequest {

    private static OkHttpClient sClient;
    private static Interceptor sTestInterceptor;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Request mRequest;

    /**
     * Takes an already built OkHttp Request, whereas OkGo's requests come from OkGo.get or post
     * and are set up with chained url, params and headers.
     */
    public BaseRequest(Request request) {
        mRequest = request;
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS);
            if (sTestInterceptor != null) {
                builder.addInterceptor(sTestInterceptor);
            }
            sClient = builder.build();
        }
        return sClient;
    }

    /**
     * FOR TESTS ONLY (the app never calls it): a test's own interceptor, which may answer a call
     * to a service that is not rebuilt here (WeChat's OAuth server) as that service would, and
     * hands every other call on; null removes it.
     */
    public static synchronized void interceptForTests(Interceptor interceptor) {
        sTestInterceptor = interceptor;
        sClient = null;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        client().newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    final Exception e = new IllegalStateException("HTTP " + response.code());
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, response, e);
                        }
                    });
                    return;
                }
                try {
                    final T result = callback.convertResponse(response);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result, call, response);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, response, e);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }
}
