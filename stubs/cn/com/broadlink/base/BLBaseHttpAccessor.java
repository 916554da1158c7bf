package cn.com.broadlink.base;

import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Replacement for the base SDK's HTTP accessor (not served): posts over OkHttp. The parameters
 * travel as request headers; the body is the bytes or the multipart parts given. Returns the
 * response text, or null when the request fails. The fixed cloud hosts go where
 * EOkHttpUtils.CLOUD_URL sends them (the setting cloud.url).
 */
public class BLBaseHttpAccessor {

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    public static String post(String url, Map<String, String> params, byte[] body, int timeoutMillis,
                              X509TrustManager trustManager) {
        return execute(url, params, RequestBody.create(OCTET, body), timeoutMillis, trustManager);
    }

    /**
     * Parts are byte arrays or files.
     */
    public static String multipartPost(String url, Map<String, String> params, Map<String, Object> parts,
                                       int timeoutMillis, X509TrustManager trustManager) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> part : parts.entrySet()) {
            Object value = part.getValue();
            if (value instanceof File) {
                File file = (File) value;
                builder.addFormDataPart(part.getKey(), file.getName(), RequestBody.create(OCTET, file));
            } else {
                builder.addFormDataPart(part.getKey(), null, RequestBody.create(OCTET, (byte[]) value));
            }
        }
        return execute(url, params, builder.build(), timeoutMillis, trustManager);
    }

    private static String execute(String url, Map<String, String> params, RequestBody body, int timeoutMillis,
                                  X509TrustManager trustManager) {
        Request.Builder request = new Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                request.header(param.getKey(), param.getValue());
            }
        }
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{trustManager}, null);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(ssl.getSocketFactory(), trustManager)
                    .addInterceptor(EOkHttpUtils.CLOUD_URL)
                    .build();
            try (Response response = client.newCall(request.build()).execute()) {
                return response.body() == null ? null : response.body().string();
            }
        } catch (Exception e) {
            BLCommonTools.debug("post failed: " + e);
            return null;
        }
    }
}
