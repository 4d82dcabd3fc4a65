/*
 * Builds the device-data JSON. Both advertising fields take the static advertisingId, aid is the
 * DeviceIdHelper ID for the application context, and gaid comes from its static field. The statics
 * are assigned elsewhere, and Gson by default omits any field left null.
 */
package com.prinovex.prinovex.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.prinovex.prinovex.HopeApplication;
import com.prinovex.prinovex.pojo.vo.HDataVO;

public class DeviceUtil {
    public static String advertisingId;
    public static String gaid;

    public static String getAndroidId(Context context) {
        return DeviceIdHelper.getDeviceId(context);
    }

    public static String buildDataJson() {
        HDataVO data = new HDataVO();
        data.setAdid(advertisingId);
        data.setAdvertising_id(advertisingId);
        data.setAid(getAndroidId(HopeApplication.getApp()));
        data.setGaid(gaid);
        return new Gson().toJson(data);
    }
}
