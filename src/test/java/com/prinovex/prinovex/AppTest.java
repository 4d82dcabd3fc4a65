/*
 * Robolectric tests of app startup and the web shell. They cover the application created from the
 * manifest, Adjust lifecycle tracking in MainActivity, and the splash handing off to
 * WebViewActivity. They also cover that activity's WebView setup, link routing, back handling and
 * file chooser. Each case gets a new test instance, so the web controller is fresh, but it creates
 * the activity only when a case calls setup.
 */
package com.prinovex.prinovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.prinovex.prinovex.activity.SplashActivity;
import com.prinovex.prinovex.activity.WebViewActivity;
import com.prinovex.prinovex.tools.WebJsBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class);

    /**
     * Valid only after web.setup(); before that the activity has no views.
     */
    private WebView webView() {
        return web.get().findViewById(R.id.webview);
    }

    @Test
    public void appStartsFromTheManifest() {
        HopeApplication app = (HopeApplication) RuntimeEnvironment.getApplication();
        assertSame(app, HopeApplication.getApp());
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.getConfig().getEnvironment());
        // The looper is idled before the check, so a toast posted to the main thread is also
        // shown.
        app.showToast("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainActivityOpensAndAdjustFollowsTheActivities() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup resumes the activity, which Adjust is expected to follow; pause must flip the
        // state back.
        assertTrue(Adjust.isResumed());
        ViewGroup content = main.get().findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        main.pause();
        assertFalse(Adjust.isResumed());
    }

    @Test
    public void splashOpensTheWebShellWhenTheServerIsDown() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.prinovex.prinovex");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(Color.TRANSPARENT, splash.getWindow().getStatusBarColor());
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Prinovex", ((TextView) layout.getChildAt(0)).getText().toString());

        // The splash starts the next activity asynchronously, so the case polls instead of
        // checking at once. With no update server running, the web shell opens without the popup
        // title view.
        TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertNull(Robolectric.buildActivity(WebViewActivity.class, next).setup().get().findViewById(R.id.tv_scroll_title));
    }

    @Test
    public void webShellLoadsTheHomePageWithTheBridge() {
        web.setup();
        WebView webView = webView();
        assertEquals("https://www.app-portal.example/?source=007", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("nativeApp") instanceof WebJsBridge);

        View loading = web.get().findViewById(R.id.loadingView);
        // At 60 the loading view stays visible; at 100 it is gone.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void nonHttpLinksGoToAnotherAppElseLoadInTheWebView() {
        web.setup();
        WebView webView = webView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the WebView loads the https URL itself. true means the client handled tel:
        // by starting an activity with that URI as its data.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.app-portal.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        assertEquals(Uri.parse("tel:123"), shadowOf(web.get()).getNextStartedActivity().getData());

        // With activity checking on, starting an intent that no app resolves throws, and the
        // client then loads the market: URL in the WebView instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageElseClosesAndDestroyDestroysTheWebView() {
        web.setup();
        WebView webView = webView();
        // When the page can go back, back navigates inside it and the activity stays open.
        // Otherwise back finishes the activity, and destroy must destroy the WebView.
        shadowOf(webView).setCanGoBack(true);
        web.get().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(web.get().isFinishing());
        shadowOf(webView).setCanGoBack(false);
        web.get().onBackPressed();
        assertTrue(web.get().isFinishing());
        web.destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void fileChooserHandsThePickedUrisToThePage() {
        web.setup();
        WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
        // Multiple-selection params whose createIntent asks for any content type; the other
        // members return empty values.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
            }

            public int getMode() {
                return MODE_OPEN_MULTIPLE;
            }

            public String[] getAcceptTypes() {
                return new String[0];
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }
        };
        Uri first = Uri.parse("content://media/external/images/media/1");
        Uri second = Uri.parse("content://media/external/images/media/2");
        ClipData clip = ClipData.newRawUri("picks", first);
        clip.addItem(new ClipData.Item(second));
        Intent multiple = new Intent();
        multiple.setClipData(clip);
        // Three rounds: a single picked URI in data, two URIs in clip data, and a cancelled pick
        // with no result intent.
        Intent[] results = {new Intent().setData(first), multiple, null};
        List<Uri[]> answers = new ArrayList<>();
        for (Intent result : results) {
            // answers::add acts as the page's callback, and true says the chooser request was
            // taken over. Each round's started picker then gets its result fed back.
            assertTrue(chrome.onShowFileChooser(webView(), answers::add, params));
            Intent started = shadowOf(web.get()).getNextStartedActivity();
            shadowOf(web.get()).receiveResult(started, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        }
        assertArrayEquals(new Uri[] {first}, answers.get(0));
        assertArrayEquals(new Uri[] {first, second}, answers.get(1));
        // A cancelled pick gives the callback null rather than an empty array.
        assertNull(answers.get(2));
    }
}
