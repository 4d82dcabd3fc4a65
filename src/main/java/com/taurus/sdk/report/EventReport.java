/*
 * Eager process-wide singleton holding the application context and a params source. init keeps the
 * application context rather than the one passed in, so no activity is retained. Each call to init
 * replaces params and reruns ParamsCache.init.
 */
package com.taurus.sdk.report;

import android.content.Context;

import app.params.ParamsCache;
import app.params.ParamsSource;
import app.params.ParamsSourceImpl;

public class EventReport {
    private static final EventReport INSTANCE = new EventReport();
    private Context context;
    private ParamsSource params;

    public static EventReport getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.params = new ParamsSourceImpl();
        ParamsCache.init();
    }

    public Context getContext() {
        return context;
    }

    public ParamsSource getParams() {
        return params;
    }
}
