/*
 * Posts a JSON string to a URL and returns the reply body as text; each call builds a new client
 * from HttpClientFactory, whose interceptor signs the body before it is sent.
 */
package app.api;

import app.http.HttpClientFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class HttpPoster {

    /** JSON 的 MediaType */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json");

    public String post(String url, String jsonBody) throws IOException {
        OkHttpClient client = HttpClientFactory.createClient();
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonBody);
        Call call = client.newCall(new Request.Builder().url(url).post(body).build());
        ResponseBody responseBody = call.execute().body();
        // A missing body yields an empty string, and the status code is not checked here.
        return responseBody != null ? responseBody.string() : "";
    }
}
