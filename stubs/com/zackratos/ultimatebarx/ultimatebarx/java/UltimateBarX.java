/*
 * Stand-in for the UltimateBarX status-bar library, which no registry here serves: it sets the
 * status bar's colour and icons, and whether the content fits below the bar or draws under it.
 */
package com.zackratos.ultimatebarx.ultimatebarx.java;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class UltimateBarX {
    private final Activity activity;
    private boolean fitWindow = true;
    private int colorRes;
    private boolean light;

    private UltimateBarX(Activity activity) {
        this.activity = activity;
    }

    public static UltimateBarX statusBarOnly(Activity activity) {
        return new UltimateBarX(activity);
    }

    public UltimateBarX fitWindow(boolean fitWindow) {
        this.fitWindow = fitWindow;
        return this;
    }

    public UltimateBarX colorRes(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    /** true: a light bar with dark icons. */
    public UltimateBarX light(boolean light) {
        this.light = light;
        return this;
    }

    public void apply() {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        WindowCompat.setDecorFitsSystemWindows(window, fitWindow);
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }

    public static void addStatusBarTopPadding(View view) {
        Resources res = view.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }
}
