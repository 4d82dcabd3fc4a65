package com.prinovex.prinovex.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prinovex.prinovex.R;
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX;

public final class SplashActivity extends AppCompatActivity {
    private final void onLayoutReady() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        configureStatusBar();

        onLayoutReady();
    }

    public final void configureStatusBar() {
        UltimateBarX.statusBarOnly(this)
                .fitWindow(false)
                .colorRes(R.color.transparent)
                .light(false)
                .apply();

    }
}
