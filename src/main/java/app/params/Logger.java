/*
 * Writes debug and error messages under the tag "EventReport", and only when EventReport's params
 * report debug mode; that flag is checked on every call.
 */
package app.params;

import android.util.Log;

import com.taurus.sdk.report.EventReport;

public class Logger {
    static public void logDebug(String content) {
        if (EventReport.getInstance().getParams().isDebug()) {
            Log.d("EventReport", content);
        }
    }
    static public void logError(String content) {
        if (EventReport.getInstance().getParams().isDebug()) {
            Log.e("EventReport", content);
        }
    }

}
