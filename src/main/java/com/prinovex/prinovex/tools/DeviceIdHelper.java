/*
 * Produces a device identifier that stays stable for the install. It checks three tiers in order:
 * a volatile in-memory field, a value kept in private SharedPreferences, and then a fresh choice.
 * The fresh choice is the system ANDROID_ID when it passes validation, or else a persisted random
 * UUID. Whichever value is chosen is stored under cached_final_id, so later calls, even after a
 * restart, return it without reading the system setting again.
 */
package com.prinovex.prinovex.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

public class DeviceIdHelper {
    /**
     * Any ANDROID_ID equal to this value, compared in lower case, is rejected as invalid.
     */
    private static final String PROBLEM_ANDROID_ID = "9774d56d682e549c";
    private static volatile String cachedDeviceId;

    private static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Returns false for null or empty input, so an empty string never counts as all zeros or all
     * 'f'.
     */
    private static boolean isAllChar(String str, char ch) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != ch) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidAndroidId(String str) {
        if (isEmpty(str)) {
            return false;
        }
        String lowerCase = str.toLowerCase(Locale.US);
        if (PROBLEM_ANDROID_ID.equals(lowerCase)) {
            return false;
        }
        boolean isAllChar0 = isAllChar(lowerCase, '0');
        boolean isAllCharF = isAllChar(lowerCase, 'f');
        if (isAllChar0 || isAllCharF) {
            return false;
        }
        // Only lengths of 16 or 32 pass. For example, a 15-character string fails here even if
        // every character is hex.
        if (lowerCase.length() != 16 && lowerCase.length() != 32) {
            return false;
        }
        for (int i = 0; i < lowerCase.length(); i++) {
            char charAt = lowerCase.charAt(i);
            boolean isDigit = charAt >= '0' && charAt <= '9';
            boolean isHexLetter = charAt >= 'a' && charAt <= 'f';
            if (!isDigit && !isHexLetter) {
                return false;
            }
        }
        return true;
    }

    private static String generateUuid() {
        // Removing the dashes leaves 32 lower-case hex characters, which is one of the two lengths
        // isValidAndroidId would also accept.
        return UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.US);
    }

    public static String getDeviceId(Context context) {
        // Once any tier has produced a value, every later call in the process returns it without
        // touching preferences.
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }
        Context applicationContext = context.getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("device_id_store", Context.MODE_PRIVATE);
        String cachedId = sharedPreferences.getString("cached_final_id", null);
        if (!isEmpty(cachedId)) {
            cachedDeviceId = cachedId;
            return cachedDeviceId;
        }
        String androidId = null;
        try {
            // Any failure while reading the setting leaves androidId null. The validator rejects
            // null, which sends control to the UUID fallback.
            androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable unused) {
        }
        if (isValidAndroidId(androidId)) {
            String lowerCase = androidId.toLowerCase(Locale.US);
            // apply() writes asynchronously, while the volatile field serves reads in this process
            // straight away.
            sharedPreferences.edit().putString("cached_final_id", lowerCase).apply();
            cachedDeviceId = lowerCase;
            return cachedDeviceId;
        }
        // The fallback UUID has its own key, so an existing one is reused rather than regenerated
        // before being copied into cached_final_id.
        String fallbackUuid = sharedPreferences.getString("fallback_uuid", null);
        if (isEmpty(fallbackUuid)) {
            fallbackUuid = generateUuid();
            sharedPreferences.edit().putString("fallback_uuid", fallbackUuid).apply();
        }
        sharedPreferences.edit().putString("cached_final_id", fallbackUuid).apply();
        cachedDeviceId = fallbackUuid;
        return cachedDeviceId;
    }
}
