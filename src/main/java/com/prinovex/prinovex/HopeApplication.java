/*
 * Application subclass that stores itself in a static field when created, then starts Adjust
 * attribution, fetches the Google advertising id into DeviceUtil, and initialises WebUrlConfig and
 * ToastUtil. getInstance returns null until onCreate has run, while getApp, through Companion,
 * throws IllegalStateException in that case.
 */
package com.prinovex.prinovex;

import android.app.Application;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.prinovex.prinovex.tools.AdjustActivityCallbacks;
import com.prinovex.prinovex.tools.DeviceUtil;
import com.prinovex.prinovex.tools.WebUrlConfig;

import common.ui.toast.ToastUtil;

public final class HopeApplication extends Application {
    public static final Companion companion = new Companion();
    private static HopeApplication instance;

    public static final HopeApplication getInstance() {
        return instance;
    }

    private final void initAdjust() {
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        AdjustConfig adjustConfig = new AdjustConfig(this, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        // Suppresses all of the Adjust SDK's own logging.
        adjustConfig.setLogLevel(LogLevel.SUPRESS);

        Adjust.onCreate(adjustConfig);

        registerActivityLifecycleCallbacks(new AdjustActivityCallbacks());
        // The id arrives asynchronously, so DeviceUtil.advertisingId stays unset until this
        // callback runs and may still be empty while the first screens start.
        Adjust.getGoogleAdId(this,adid -> {
            DeviceUtil.advertisingId = adid;

           // An all-zero id carries no value, so fall back to the Android id
           if ("00000000-0000-0000-0000-000000000000".equals(adid)) {
               DeviceUtil.advertisingId = DeviceUtil.getAndroidId(this);
           }

            Log.d("HopeApplication", "google_adid:" + DeviceUtil.advertisingId);

        });

    }

    public static final HopeApplication getApp() {
        return  companion.requireInstance();
    }

    public final void showToast(String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls, so any code they reach can already use getApp.
        instance = this;
        initAdjust();
        WebUrlConfig.init(this);
        ToastUtil.init(this);
    }


    public static final class Companion {
        private Companion() {
        }

       /**
        * Fails fast instead of returning null when called before Application.onCreate has run.
        */
       public final HopeApplication requireInstance() {
           HopeApplication application = getInstance();
           if (application != null) {
               return application;
           }

           throw new IllegalStateException("MyApp has not been initialized.");
       }

    }


}
