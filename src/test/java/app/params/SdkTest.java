/*
 * Robolectric tests of the params layer: where the config values come from, how cached values load
 * from preferences, how HttpPoster signs a POST and leaves a GET alone, and how the advertising ID
 * is read. A local HTTP server on a free port records each request as its method plus body and
 * answers every request with an empty JSON object. After each case the server stops, and the
 * listed static caches in ParamsCache are reset to the empty string by reflection.
 */
package app.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.api.HttpPoster;
import app.http.HttpClientFactory;

import com.prinovex.prinovex.TestSupport;
import com.sun.net.httpserver.HttpServer;
import com.taurus.sdk.report.EventReport;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * Names of private static fields in ParamsCache; if a field is renamed there and not here,
     * setStatic throws NoSuchFieldException.
     */
    private static final String[] CACHES = {"cachedComment", "cachedCode", "cachedUrl", "cachedPrivateKey",
            "cachedPn", "cachedChannel", "cachedShareConfigId"};
    private final JSONObject config;
    private final List<String> received = new ArrayList<>();
    private HttpServer server;

    public SdkTest() throws Exception {
        // The relative path resolves against the working directory, so the tests must run from the
        // module root.
        config = new JSONObject(Files.readString(new File("src/main/config/apk-comment.json").toPath()));
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void clearCaches() throws Exception {
        server.stop(0);
        for (String name : CACHES) {
            TestSupport.setStatic(ParamsCache.class, name, "");
        }
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void configComesFromTheApkCommentAfterTheAppStarts() throws Exception {
        clearCaches();
        ParamsCache.init();
        String apk = RuntimeEnvironment.getApplication().getPackageResourcePath();
        // The test APK itself carries no valid comment, yet every param below must equal the
        // config file.
        assertFalse(ApkCommentReader.isValidComment(ApkCommentReader.readApkComment(apk)));

        ParamsSource params = EventReport.getInstance().getParams();
        assertEquals(config.getString("code"), params.getCode());
        assertEquals(config.getString("url"), params.getUrl());
        assertEquals(config.getString("pn"), params.getPn());
        assertEquals(config.getString("channel"), params.getChannel());
        assertEquals(config.getString("shareConfigId"), params.getShareConfigId());
        assertEquals(config.getString("privateKey"), params.getPrivateKey());
        assertTrue(params.isDebug());
    }

    @Test
    public void cachedValuesComeFromPreferences() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        clearCaches();
        // Values are written to the param_cache file before ParamsCache.init, so init has them to
        // load.
        SpHelper prefs = SpHelper.getInstance(context, "param_cache");
        prefs.putString("key_cached_url", "http://127.0.0.1:1/cached");
        prefs.putString("key_cached_comment", "{\"code\":\"from-cache\"}");
        ParamsCache.init();
        assertEquals("http://127.0.0.1:1/cached", ParamsCache.getUrl());
        assertEquals("from-cache", ParamsCache.getCode());
    }

    @Test
    public void postIsSignedOverTheSortedNonEmptyFields() throws Exception {
        // Sorting the fields by key puts channel before version, and the empty field is left out.
        // The signed text is therefore channel=c1&version=3.0& with a trailing ampersand, while
        // the empty field is still sent.
        String reply = new HttpPoster().post(url(), "{\"version\":\"3.0\",\"empty\":\"\",\"channel\":\"c1\"}");
        assertEquals("{}", reply);
        JSONObject sent = new JSONObject(received.get(0).substring("POST ".length()));
        String sign = (String) sent.remove("sign");

        // The public key is rebuilt from the private CRT key's modulus and public exponent, so
        // only the configured private key is needed.
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64Utils.decode(config.getString("privateKey"))));
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
        Signature verifier = Signature.getInstance("MD5WithRSA");
        verifier.initVerify(publicKey);
        verifier.update("channel=c1&version=3.0&".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64Utils.decode(sign)));
        assertEquals("", sent.getString("empty"));
    }

    @Test
    public void getPassesUnsigned() throws Exception {
        // A GET has no body, so the recorded entry is just the method and a space, with no
        // signature added.
        HttpClientFactory.createClient().newCall(new Request.Builder().url(url()).build()).execute().close();
        assertEquals("GET ", received.get(0));
    }

    @Test
    public void gaidComesFromTheCacheElseIsEmptyWithoutPlayServices() {
        // Without Play services and without a cached value, the ID is empty and not flagged as
        // changed. Once default preferences hold key_cached_gaid, that value is returned.
        assertEquals("", AdIdUtils.getGaid());
        assertFalse(AdIdUtils.isGaidChanged());
        SpHelper.getDefault(RuntimeEnvironment.getApplication()).putString("key_cached_gaid", "38400000-8cf0-11bd-b23e-10b96e40000d");
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", AdIdUtils.getGaid());
    }
}
