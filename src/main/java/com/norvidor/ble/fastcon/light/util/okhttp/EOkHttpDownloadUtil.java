/*
 * Downloads a URL with a GET on a copy of the shared client that wraps each reply body to count
 * bytes. The caller gets the Response back unread; progress callbacks fire only while the caller
 * reads the body, on the reading thread. A failed call is reported through onException and a null
 * result.
 */
package com.norvidor.ble.fastcon.light.util.okhttp;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * File download whose progress is reported as the caller reads the reply body.
 */
public class EOkHttpDownloadUtil {

    public interface ProgressListener {
        void onProgress(long currentBytes, long contentLength, boolean done);

        void onException();
    }

    /**
     * GET url with the given headers. The reply (body not yet read), or null after telling the
     * listener onException when the call fails.
     */
    public static Response downloadFile(String url, Map<String, String> head, final ProgressListener listener) {
        // newBuilder copies the shared client's settings, including the cloud redirect
        // interceptor, without changing the shared client.
        OkHttpClient client = EOkHttpUtils.getInstance().client().newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response original = chain.proceed(chain.request());
                        // The wrapped body replaces the original before the reply reaches the
                        // caller, so every read passes through ProgressBody.
                        return original.newBuilder().body(new ProgressBody(original.body(), listener)).build();
                    }
                }).build();
        Request.Builder builder = new Request.Builder().url(url);
        if (head != null) {
            for (Map.Entry<String, String> entry : head.entrySet()) {
                if (entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        try {
            return client.newCall(builder.build()).execute();
        } catch (Exception e) {
            e.printStackTrace();
            // listener is called here and in ProgressBody without a null check, so it must not be
            // null.
            listener.onException();
            return null;
        }
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody mBody;
        private final ProgressListener mListener;
        private BufferedSource mSource;

        ProgressBody(ResponseBody body, ProgressListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The buffered source is made once, so repeated source() calls share one byte count.
            if (mSource == null) {
                mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                    private long mRead;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // read is -1 at end of stream; it adds nothing and sets done. A 1000-byte
                        // body read as 600 then 400 reports (600, 1000, false), (1000, 1000,
                        // false), then (1000, 1000, true). contentLength is -1 when the server
                        // sends none.
                        mRead += read != -1 ? read : 0;
                        mListener.onProgress(mRead, mBody.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return mSource;
        }
    }
}
