/*
 * Robolectric tests of the JavaScript bridge that WebViewActivity registers as nativeApp, of
 * DeviceIdHelper's ID choice and caching, and of MaterialThemeOverlay wrapping. Every case opens a
 * fresh activity and takes the bridge from the WebView's registered interfaces. Bridge calls take
 * effect through the main looper, so each is followed by idle before the check. Share cases serve
 * a small PNG from a local server and wait for either a started activity or a toast.
 */
package com.prinovex.prinovex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.webkit.WebView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import com.prinovex.prinovex.R;
import com.prinovex.prinovex.TestSupport;
import com.prinovex.prinovex.activity.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private WebViewActivity activity;
    private WebView webView;
    private WebJsBridge bridge;

    @Before
    public void openWebShell() {
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        bridge = (WebJsBridge) shadowOf(webView).getJavascriptInterface("nativeApp");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afIdMsgSendsTheDeviceDataToThePage() {
        DeviceUtil.advertisingId = "ad-1";
        // The page receives the data through a javascript: URL that calls af_id_msg with the JSON
        // in single quotes. Both advertising keys carry advertisingId, and aid is the device ID.
        bridge.af_id_msg();
        idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:af_id_msg('{") && url.endsWith("}')"));
        assertTrue(url, url.contains("\"adid\":\"ad-1\",\"advertising_id\":\"ad-1\",\"aid\":\"" + DeviceUtil.getAndroidId(activity) + "\""));
        assertTrue(url, url.contains("\"system_os\":\"Android\""));
    }

    @Test
    public void openBrowserStartsAChooserForTheUrl() {
        bridge.openBrowser("https://example.org/page");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/page"), view.getData());
    }

    @Test
    public void screenCallsSetTheOrientation() {
        bridge.screenLandscape();
        idle();
        // The values are the platform's landscape, portrait and unspecified orientation constants,
        // in that order.
        assertEquals(0, activity.getRequestedOrientation());
        bridge.screenPortrait();
        idle();
        assertEquals(1, activity.getRequestedOrientation());
        bridge.screenNormal();
        idle();
        assertEquals(-1, activity.getRequestedOrientation());
    }

    private HttpServer imageServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 image of default pixels is enough for the share path to download and attach.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        return server;
    }

    /**
     * Each listed package is registered as installed before sharing. The result is the started
     * intent, or null when the bridge showed a toast instead.
     */
    private Intent share(String platform, String... installed) throws Exception {
        for (String packageName : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        HttpServer server = imageServer();
        try {
            bridge.platformShare("{\"imgUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/a.png\",\"platform\":\""
                    + platform + "\",\"content\":\"Join me\",\"link\":\"https://example.org/i\"}");
            // Either outcome ends the wait, since a failed share shows a toast and starts nothing.
            TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
            return shadowOf(activity).getNextStartedActivity();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void platformShareSendsTheImageAndTextToTheApp() throws Exception {
        // The media read permission is granted first; without it the share only shows a toast, as
        // the next test shows.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        Intent telegram = share("telegram", "org.telegram.messenger.web");
        assertEquals(Intent.ACTION_SEND, telegram.getAction());
        assertEquals("org.telegram.messenger.web", telegram.getPackage());
        // The text is the content, a blank line, then the link; the image travels as a single
        // EXTRA_STREAM.
        assertEquals("Join me\n\nhttps://example.org/i", telegram.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(telegram.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent whatsapp = share("whatsapp", "com.whatsapp");
        // The "whatsapp" platform sends a list of streams with SEND_MULTIPLE instead of a single
        // SEND.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        ArrayList<Uri> images = whatsapp.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertNotNull(images.get(0));
    }

    @Test
    public void platformShareToastsWhenItCannotShare() throws Exception {
        // Three failures are checked: the target package is absent, the package is present but the
        // media permission is not granted, and the body is not JSON. Toasts are reset between them
        // so each check sees only its own.
        share("whatsapp");
        assertEquals("Install the WhatsApp application", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        share("telegram", "org.telegram.messenger");
        assertEquals("Allow permission to ensure that the sharing function is available", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        bridge.platformShare("not json");
        idle();
        assertNotNull(ShadowToast.getLatestToast());
    }

    private String deviceId(String androidId) throws Exception {
        // Clears both the in-memory cache and the stored final ID. commit is used rather than
        // apply so the removal is written before the next read.
        TestSupport.setStatic(DeviceIdHelper.class, "cachedDeviceId", null);
        activity.getSharedPreferences("device_id_store", 0).edit().remove("cached_final_id").commit();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return DeviceUtil.getAndroidId(activity);
    }

    @Test
    public void deviceIdIsTheValidAndroidIdLowerCased() throws Exception {
        assertEquals("abcdef0123456789", deviceId("ABCDEF0123456789"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "1111222233334444");
        // Once chosen, the ID is cached, so a later ANDROID_ID change has no effect.
        assertEquals("abcdef0123456789", DeviceUtil.getAndroidId(activity));
    }

    @Test
    public void deviceIdFallsBackToOneStoredUuid() throws Exception {
        // This ID is rejected and a 32-digit lowercase hex UUID is made instead. The later inputs,
        // including one too short and one with a non-hex letter, are rejected too. Although the
        // final-ID cache is cleared each time, they all get the same UUID back, so it is kept
        // apart from that cache.
        String uuid = deviceId("9774D56D682E549C");
        assertTrue(uuid, uuid.matches("[0-9a-f]{32}"));
        assertEquals(uuid, deviceId("0000000000000000"));
        assertEquals(uuid, deviceId("ffffffffffffffff"));
        assertEquals(uuid, deviceId("abc123"));
        assertEquals(uuid, deviceId("0123456789abcdeg"));
    }

    private static boolean isLightTheme(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        // Any non-zero resolved data counts as a light theme.
        return value.data != 0;
    }

    @Test
    public void themeOverlayWrapsTheContextOnce() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.AppCompat.Dark")
                .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.AppCompat.Light")
                .build();
        Context wrapped = MaterialThemeOverlay.wrap(activity, attrs, 0, 0);
        // The wrapper's theme resource is the overlay style, yet the resolved isLightTheme is
        // true.
        assertEquals(R.style.ThemeOverlay_AppCompat_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        assertTrue(isLightTheme(wrapped));
        // Wrapping an already wrapped context returns it unchanged, and attributes without an
        // overlay return the original context.
        assertSame(wrapped, MaterialThemeOverlay.wrap(wrapped, attrs, 0, 0));
        assertSame(activity, MaterialThemeOverlay.wrap(activity, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
