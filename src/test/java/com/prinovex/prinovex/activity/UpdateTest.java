/*
 * Robolectric tests of the in-app update popup and download. They run against an UpdateServer stub
 * that listens on the port of the configured web URL and serves a release description plus a fixed
 * APK body. Cases either go through the splash, so the app asks the server itself, or open
 * WebViewActivity with a prepared reply in EXTRA_REPLY. Any started server is stopped after each
 * case.
 */
package com.prinovex.prinovex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.prinovex.prinovex.R;
import com.prinovex.prinovex.TestSupport;
import com.prinovex.prinovex.tools.ProgressDialog;
import com.prinovex.prinovex.tools.WebUrlConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String OFFICIAL = "https://www.app-portal.example/";
    /**
     * 1,500,000 bytes filled from a Random seeded with 7, so the served and saved files can be
     * compared byte for byte.
     */
    private final byte[] apk = new byte[1_500_000];
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void startServer(String version) throws Exception {
        new Random(7).nextBytes(apk);
        File apkFile = File.createTempFile("update", ".apk");
        Files.write(apkFile.toPath(), apk);
        File release = File.createTempFile("release", ".json");
        // Only the quoted "3.1" in the release file is replaced. "3.0" makes the served version
        // match the app's, as sameVersionOpensWithoutPopup expects.
        Files.writeString(release.toPath(), Files.readString(new File("stubs/updateserver/release.json").toPath())
                .replace("\"3.1\"", "\"" + version + "\""));
        // Reusing the web URL's port makes the app's own request reach this stub; reading that URL
        // needs EventReport to be initialized already.
        server = UpdateServer.start(Uri.parse(WebUrlConfig.getWebUrl()).getPort(), apkFile, release);
    }

    private WebViewActivity openFromSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash must both finish and start the web shell; its intent is then built into the
        // activity under test.
        TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Skips the splash and server, so the popup is driven only by the given reply JSON.
     */
    private WebViewActivity openWithReply(String reply) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_REPLY, reply);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static String text(WebViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Uri chosenUrl(WebViewActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Links open through a chooser, so the target URI sits in the wrapped EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
    }

    @Test
    public void olderVersionShowsTheUpdatePopup() throws Exception {
        startServer("3.1");
        WebViewActivity activity = openFromSplash();
        assertEquals("Version 3.1 is available", text(activity, R.id.tv_scroll_title));
        // Content lines are numbered from 1, and each is followed by a blank line.
        assertEquals("1: Pages open faster\n\n2: Sharing to Telegram and WhatsApp is fixed\n\n",
                text(activity, R.id.tv_scroll_content));
        assertEquals("Official site", text(activity, R.id.tv_bottom_left));
        assertEquals("Download", text(activity, R.id.tv_bottom_right));
        activity.findViewById(R.id.tv_bottom_left).performClick();
        assertEquals(Uri.parse(OFFICIAL), chosenUrl(activity));
    }

    @Test
    public void sameVersionOpensWithoutPopup() throws Exception {
        startServer("3.0");
        assertNull(openFromSplash().findViewById(R.id.tv_scroll_title));
    }

    @Test
    public void downloadSavesTheApkAndOpensTheInstaller() throws Exception {
        startServer("3.1");
        WebViewActivity activity = openFromSplash();
        activity.findViewById(R.id.tv_bottom_right).performClick();
        // The download runs on a worker thread, so the case waits until the installer intent is
        // started.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.prinovex.prinovex.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getFilesDir(), "luckyximi.apk").toPath()));

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        // 1,500,000 bytes divided by 1,048,576 is about 1.43, the size shown on both sides once
        // all bytes have arrived.
        assertEquals("1.43M/1.43M", ((TextView) dialog.findViewById(R.id.progress_number)).getText().toString());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.progress_percent)).getText().toString());
        assertEquals("The update has been completed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadOpensTheOfficialSite() throws Exception {
        startServer("3.1");
        String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.apk";
        // Two replies: one whose apkUrl points at missing.apk on the stub, and one with no apkUrl.
        // Both must end at the official-site chooser with the dialog closed.
        for (String apkUrl : new String[] {"\"apkUrl\":\"" + missing + "\",", ""}) {
            WebViewActivity activity = openWithReply("{" + apkUrl + "\"officialUrl\":\"" + OFFICIAL
                    + "\",\"updateInfo\":{\"title\":\"t\",\"content\":[],\"button\":[]}}");
            activity.findViewById(R.id.tv_confirm).performClick();
            TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(Uri.parse(OFFICIAL), chosenUrl(activity));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void officialSiteWithoutUrlAsksToRefreshAndCancelDismisses() {
        // The reply has no officialUrl, so the official-site button only shows a toast; cancel
        // then removes the popup.
        WebViewActivity activity = openWithReply("{\"updateInfo\":{\"title\":\"t\",\"content\":[],\"button\":[]}}");
        activity.findViewById(R.id.tv_oficial_image).performClick();
        assertEquals("Official site temporarily unavailable. Please refresh by clicking the button below.",
                ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_cancel).performClick();
        assertNull(activity.findViewById(R.id.tv_scroll_title));
    }
}
