/*
 * Stand-in for the Adjust ad attribution SDK, which is not rebuilt here: it keeps the config and
 * whether the app is resumed, and reads the Google advertising id. It reports nothing anywhere.
 */
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static AdjustConfig getConfig() {
        return config;
    }

    public static boolean isResumed() {
        return resumed;
    }

    /** Reads the id on a worker thread and answers on the main thread, with null where it can't be had. */
    public static void getGoogleAdId(Context context, OnGoogleAdIdRead listener) {
        Context appContext = context.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String id;
            try {
                id = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
            } catch (Exception e) {
                id = null;
            }
            String googleAdId = id;
            mainHandler.post(() -> listener.onGoogleAdIdRead(googleAdId));
        }).start();
    }

    public interface OnGoogleAdIdRead {
        void onGoogleAdIdRead(String googleAdId);
    }
}
