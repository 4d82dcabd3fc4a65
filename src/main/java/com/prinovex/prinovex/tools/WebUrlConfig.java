/*
 * Delegates to the EventReport singleton; init must run first, since getParams stays null until
 * then.
 */
package com.prinovex.prinovex.tools;

import android.content.Context;

import com.taurus.sdk.report.EventReport;

public class WebUrlConfig {
    public static void init(Context context) {
        EventReport.getInstance().init(context);
    }

    public static String getWebUrl() {
        return EventReport.getInstance().getParams().getUrl();
    }
}
