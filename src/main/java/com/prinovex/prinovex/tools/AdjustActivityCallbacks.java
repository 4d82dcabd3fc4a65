/*
 * Forwards activity pause and resume events to the Adjust SDK, so the SDK sees when an activity
 * leaves or enters the foreground. Every other lifecycle callback is empty, and none of this runs
 * until the object is registered with an Application.
 */
package com.prinovex.prinovex.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

public final class AdjustActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Runs for each activity, so moving from one activity to another yields a pause for the
        // first and then a resume for the second.
        Adjust.onPause();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Adjust.onResume();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
