/*
 * Splash screen that shows its layout with a transparent status bar, then posts a JSON-serialised
 * SplashBO to the configured web URL on a background thread. The reply, or null if the request
 * throws, is handed to WebViewActivity as an extra. That activity is started on the UI thread, and
 * the splash then finishes.
 */
package com.prinovex.prinovex.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.api.HttpPoster;

import com.google.gson.Gson;
import com.prinovex.prinovex.R;
import com.prinovex.prinovex.pojo.bo.SplashBO;
import com.prinovex.prinovex.tools.WebUrlConfig;
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX;

public final class SplashActivity extends AppCompatActivity {
    private final void onLayoutReady() {
        // The post runs on a separate thread because Android forbids network calls on the main
        // thread.
        new Thread(() -> {
            String reply = null;
            try {
                reply = new HttpPoster().post(WebUrlConfig.getWebUrl(), new Gson().toJson(new SplashBO()));
            } catch (Exception e) {
                // no reply: the web shell opens all the same, with no update prompt
            }
            Intent intent = new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_REPLY, reply);
            // Starting the next activity and finishing must happen on the UI thread. finish
            // removes the splash so Back from the web screen does not return to it.
            runOnUiThread(() -> {
                startActivity(intent);
                finish();
            });
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        configureStatusBar();

        onLayoutReady();
    }

    /**
     * fitWindow(false) lets the splash layout draw beneath the transparent status bar, and
     * light(false) keeps the bar's icons light.
     */
    public final void configureStatusBar() {
        UltimateBarX.statusBarOnly(this)
                .fitWindow(false)
                .colorRes(R.color.transparent)
                .light(false)
                .apply();

    }
}
