/*
 * Builds a client that swaps each response body for a ProgressResponseBody, so that reading the
 * body feeds byte counts to the listener. Downloads that need progress must use the returned
 * client.
 */
package com.dravevo.enterplorer.browser.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Adds download progress reporting to an OkHttp client.
 */
public class ProgressHelper {

    /**
     * A copy of the client whose response bodies report their read progress to the listener.
     * The given client is left unchanged.
     */
    public static OkHttpClient addProgressResponseListener(OkHttpClient client, final ProgressListener progressListener) {
        return client.newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The interceptor is added with addInterceptor, so it sees the final
                        // response after redirects and retries, and only that response's body is
                        // counted.
                        Response originalResponse = chain.proceed(chain.request());
                        // Only the body is replaced, and status and headers carry over. Progress
                        // is reported later, as the caller reads, and not at this point.
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                .build();
                    }
                })
                .build();
    }
}
