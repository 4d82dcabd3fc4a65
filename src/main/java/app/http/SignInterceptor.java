/*
 * Signs outgoing JSON POST bodies inside the OkHttp chain. intercept reads the body, addSignToJson
 * computes a sign from it and adds it as a "sign" field, and the rebuilt body replaces the
 * original. To make the sign, the JSON is flattened into key-sorted key=value& pairs. Those UTF-8
 * bytes are signed with MD5withRSA using the PKCS#8 private key from EventReport's params, and the
 * result is Base64-encoded. Failures are logged and become empty strings rather than exceptions.
 */
package app.http;

import android.text.TextUtils;

import app.params.Base64Utils;
import app.params.Logger;

import com.taurus.sdk.report.EventReport;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

class SignInterceptor implements Interceptor {
    /**
     * The sign covers the original JSON, before the sign field exists. On any exception, including
     * unparsable JSON, this returns an empty string, which intercept then sends as the body.
     */
    private String addSignToJson(String oldJson) {
        try {
            long timestamp = System.currentTimeMillis();
            String sign = getSignValue(oldJson, timestamp);
            JSONObject jsonObject = new JSONObject(oldJson);
            jsonObject.put("sign", sign);
            return jsonObject.toString();
        } catch (Exception e) {
            Logger.logDebug("addSignToJson exception" + e.getMessage());
            return "";
        }
    }

    /**
     * Decodes the Base64 key text into PKCS#8 bytes, rebuilds the RSA private key on every call
     * and signs the source bytes; it returns null if any step inside the try throws.
     */
    private byte[] signWithRsa(byte[] source) {
        byte[] pkcs8;
        PrivateKey priKey ;
        String source_priKey = EventReport.getInstance().getParams().getPrivateKey();
        pkcs8 = Base64Utils.decode(source_priKey);
        Logger.logDebug("digitalSign get privKey");
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            priKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
            Signature signature = Signature.getInstance("MD5WithRSA");
            signature.initSign(priKey);
            signature.update(source);
            return signature.sign();
        } catch (Exception e) {
            Logger.logDebug("digitalSign Exception ex:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private String mapToQuery(Map<String, Object> params, long timestamp) {
        // An empty map gives an empty query string.
        if (params.isEmpty()) {
            return "";
        }

        StringBuilder query = joinParams(params);
        return query.toString();
    }

    /**
     * Chains the sorted query, the RSA signature and Base64 encoding; any exception at this stage
     * yields an empty sign.
     */
    private String getSignValue(String jsonData, long timestamp) {
        String afterSortData = signParams(jsonData, timestamp);
        Logger.logDebug("on afterSortData:" + afterSortData);
        String afterRsaStr = "";
        try {
            afterRsaStr = Base64Utils.encode(signWithRsa(afterSortData.getBytes(Charset.forName("UTF-8"))));
            Logger.logDebug("afterRsaStr value is " + afterRsaStr);
            return  afterRsaStr;
        } catch (Exception e) {
            Logger.logDebug( "getSignValue utf-8 encode exception:" + e.getMessage());
        }
        return "";
    }

    /**
     * Each pair ends with '&', including the last one, and values use toString; for {a=1, b=2} the
     * result is "a=1&b=2&".
     */
    private StringBuilder joinParams(Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.append(entry.getKey());
            query.append("=");
            query.append(entry.getValue());
            query.append("&");
        }
        return query;
    }

    /**
     * TreeMap orders keys by natural String order, so the query does not depend on the order of
     * keys in the JSON. Values whose text is empty are dropped, and malformed JSON yields an empty
     * map.
     */
    private Map<String, Object> jsonToSortedMap(String jsonData) {
        Map<String, Object> map = new TreeMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (!TextUtils.isEmpty(value.toString())) {
                    map.put(key, value);
                }
            }
        } catch (JSONException e) {
            Logger.logDebug("jsonToSortedMap JSONException:" + e.getMessage());
        }
        Logger.logDebug("jsonToSortedMap map:" + map + " map size:" + map.size());
        return map;
    }

    /**
     * Example: {"b":"2","a":"1","c":""} becomes "a=1&b=2&", because c is empty and the keys are
     * sorted.
     */
    private String signParams(String jsonData, long timestamp) {
        Map<String, Object> params = jsonToSortedMap(jsonData);
        return mapToQuery(params, timestamp);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody requestBody = request.body();
        Request.Builder requestBuilder = request.newBuilder();
        // Only POST requests with a known, positive body length are signed; a length of -1
        // (unknown) or 0 passes through unchanged.
        if ("POST".equalsIgnoreCase(request.method()) && requestBody != null && requestBody.contentLength() > 0) {
            Buffer requestBuffer = new Buffer();
            requestBody.writeTo(requestBuffer);
            String oldJson = requestBuffer.readUtf8();
            oldJson = addSignToJson(oldJson);
            RequestBody newBody;
            // Keeps the original content type, so the rebuilt body is still sent as JSON.
            newBody = RequestBody.create(requestBody.contentType(), oldJson);
            // bufferAdd serves only to log the signed body.
            Buffer bufferAdd = new Buffer();
            newBody.writeTo(bufferAdd);
            Request newRequest = requestBuilder.method(request.method(), newBody).build();
            Logger.logDebug("" + bufferAdd.readUtf8());
            return chain.proceed(newRequest);
        }
        return chain.proceed(request);
    }

}
