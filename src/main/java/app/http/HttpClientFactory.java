/*
 * Builds a new OkHttp client on every call, with a 15-second connect timeout, 60-second read and
 * write timeouts, and the signing interceptor attached.
 */
package app.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new SignInterceptor())
                .build();
    }
}
