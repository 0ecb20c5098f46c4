/*
 * Compresses outgoing OkHttp request bodies with gzip: intercept() either passes the request
 * through unchanged or rebuilds it with a Content-Encoding: gzip header and a body that streams
 * the original through a GzipSink.
 */
package com.synetix.components.clientupdate.network;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Passes through requests with no body, ones already carrying a Content-Encoding, and
        // multipart/form-data uploads; a JSON POST, for example, gets compressed.
        if (request.body() == null
                || request.header("Content-Encoding") != null
                || (TextUtils.equals(request.body().contentType().type(), "multipart")
                && TextUtils.equals(request.body().contentType().subtype(), "form-data")))
            return chain.proceed(request);
        Request compressedRequest = request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method(), wrapWithGzip(request.body()))
                .build();
        return chain.proceed(compressedRequest);
    }

    private RequestBody wrapWithGzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing finishes the gzip stream and writes its trailer into sink; without it
                // the server would receive truncated data.
                gzipSink.close();
            }

            @Override
            public long contentLength() {
                // The compressed size is unknown before writing, so -1 tells OkHttp there is no
                // fixed Content-Length.
                return -1;
            }
        };
    }
}
