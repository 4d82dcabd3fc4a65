/*
 * Supplies the Google advertising ID, caching it in the default preferences so the Google call
 * runs only on a cache miss, and checks whether the live ID differs from the cached copy.
 */
package app.params;

import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.taurus.sdk.report.EventReport;

public class AdIdUtils {
    /**
     * A cache hit returns at once; otherwise the Google API is called and its result stored. Any
     * exception returns an empty string and stores nothing.
     */
    public static synchronized String getGaid() {
        SpHelper sp = SpHelper.getDefault(EventReport.getInstance().getContext());
        String gaidSp = sp.getString("key_cached_gaid");
        if (!TextUtils.isEmpty(gaidSp)) {
            Logger.logDebug("Show GAID from local cache，GAid is：" + gaidSp);
            return gaidSp;
        }
        try {
            String Gaid = AdvertisingIdClient.getAdvertisingIdInfo(EventReport.getInstance().getContext()).getId();
            sp.putString("key_cached_gaid", Gaid);
            Logger.logDebug( "Show GAid by Google API，GAid is：" + Gaid);
            return Gaid;
        } catch (Exception e) {
            Logger.logDebug("An exception occurred while obtaining GAid，" + e.getMessage());
            return "";
        }
    }

    /**
     * 判断 GAID 是否有变化
     */
    public static synchronized boolean isGaidChanged(){
        boolean isChange=false;
        try {
            String json = AdvertisingIdClient.getAdvertisingIdInfo(EventReport.getInstance().getContext()).getId();
            String GaId = getGaid();
            // Changed only when the live ID is non-empty and differs from the cached one. On a
            // first run getGaid stores the live ID, so the result is false, and this method does
            // not overwrite an existing cached ID.
            isChange=!TextUtils.isEmpty(json) && !json.equals(GaId);

        } catch (Exception e) {
            Logger.logDebug("An exception occurred while obtaining GAid，" + e.getMessage());

        }
        return isChange;

    }
}
