/*
 * Holds configuration values parsed from a JSON comment embedded in the app's own APK. Each value
 * is looked up in three layers: a static field, then the "param_cache" preferences, then the
 * comment. init must run first, because it fills cachedComment; until it does, any getter that
 * misses both caches returns an empty string and caches nothing. A value read from the comment is
 * stored in its field and in preferences, so later calls skip parsing.
 */
package app.params;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taurus.sdk.report.EventReport;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsCache {
    /**
     * Raw JSON comment text, empty until loadComment or readCommentFromApk fills it.
     */
    private static volatile String cachedComment = "";
    private static volatile String cachedCode = "";
    private static volatile String cachedUrl = "";
    private static volatile String cachedPrivateKey = "";
    private static volatile String cachedPn = "";
    private static volatile String cachedChannel = "";
    private static String cachedShareConfigId = "";

    /**
     * Reads two bytes as a signed little-endian short: bytes 0x66 0x00 give 102, and values above
     * 32767 come out negative.
     */
    private static short readShort(byte[] data, int position) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(data[position]);
        byteBuffer.put(data[position + 1]);
        return byteBuffer.getShort(0);
    }

    /**
     * nextFloat is in [0, 1), so index runs 0..61 over the 62 letters and digits; for example, 0.5
     * gives index 31, which is 'f'.
     */
    public static String randomString(int size) {
        StringBuilder sb = new StringBuilder();
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        while (sb.length() < size) {
            int index = (int) (random.nextFloat() * str.length());
            sb.append(str.charAt(index));
        }
        return sb.toString();
    }

    /**
     * If the comment lacks "channel", the field becomes null and "" is saved, so the next call
     * falls through both caches and parses the comment again; the other string getters behave the
     * same way.
     */
    public static synchronized String getChannel() {
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        // A value saved in preferences is returned before the comment is consulted, so it wins
        // over any comment read later.
        String fromSp = getPrefs().getStringOrDefault("key_cached_channel", "");
        if (!TextUtils.isEmpty(fromSp)) {
            cachedChannel = fromSp;
            return cachedChannel;
        }

        if (!TextUtils.isEmpty(cachedComment)) {
            cachedChannel = getValueFromComment(cachedComment, "channel", String.class);
            getPrefs().putString("key_cached_channel", cachedChannel != null ? cachedChannel : "");
            Logger.logDebug("channel = " + cachedChannel);
            return cachedChannel;
        }

        return "";
    }

    public static synchronized String getCode() {
        if (!TextUtils.isEmpty(cachedCode)) {
            return cachedCode;
        }
        String fromSp = getPrefs().getStringOrDefault("key_cached_code", "");
        if (!TextUtils.isEmpty(fromSp)) {
            cachedCode = fromSp;
            return cachedCode;
        }

        if (!TextUtils.isEmpty(cachedComment)) {
            cachedCode = getValueFromComment(cachedComment, "code", String.class);
            getPrefs().putString("key_cached_code", cachedCode != null ? cachedCode : "");
            Logger.logDebug("code = " + cachedCode);
            return cachedCode;
        }

        return "";
    }

    /**
     * Not cached in memory: each call reparses the comment and writes "key_cached_url_is_debug" to
     * the default preferences. A missing or unreadable key gives false, while no loaded comment or
     * a failing preferences write gives true.
     */
    public static synchronized boolean isDebug() {
        if (!TextUtils.isEmpty(cachedComment)) {
            Object obj = getValueFromComment(cachedComment, "isDebug", Boolean.class);
            boolean isDebugNet = obj != null && ((boolean) obj);
            try {
                SpHelper sp = SpHelper.getDefault(EventReport.getInstance().getContext());
                sp.putBoolean("key_cached_url_is_debug", isDebugNet);
                return isDebugNet;
            } catch (Exception e) {
                Log.d("ParamsUtils", "getIsDebug exception:" +e.getMessage());
                boolean result = true;
                Log.d("ParamsUtils", "isDebug = " + result);
                return result;
            }
        }
        return true;
    }

    public static synchronized String getPn() {
        if (!TextUtils.isEmpty(cachedPn)) {
            return cachedPn;
        }
        String fromSp = getPrefs().getStringOrDefault("key_cached_pn", "");
        if (!TextUtils.isEmpty(fromSp)) {
            cachedPn = fromSp;
            return cachedPn;
        }

        if (!TextUtils.isEmpty(cachedComment)) {
            cachedPn = getValueFromComment(cachedComment, "pn", String.class);
            getPrefs().putString("key_cached_pn", cachedPn != null ? cachedPn : "");
            Logger.logDebug("pn = " + cachedPn);
            return cachedPn;
        }

        return "";
    }

    /**
     * Same three-layer lookup as the other getters; the logs say which layer supplied the key but
     * never print the key itself.
     */
    public static synchronized String getPrivateKey() {
        if (!TextUtils.isEmpty(cachedPrivateKey)) {
            Logger.logDebug("cache privateKey loaded");
            return cachedPrivateKey;
        }
        String fromSp = getPrefs().getStringOrDefault("key_cached_private_key", "");
        if (!TextUtils.isEmpty(fromSp)) {
            cachedPrivateKey = fromSp;
            Logger.logDebug("SP privateKey loaded");
            return cachedPrivateKey;
        }

        if (!TextUtils.isEmpty(cachedComment)) {
            cachedPrivateKey = getValueFromComment(cachedComment, "privateKey", String.class);
            getPrefs().putString("key_cached_private_key", cachedPrivateKey != null ? cachedPrivateKey : "");
            Logger.logDebug("privateKey loaded");
            return cachedPrivateKey;
        }

        return "";
    }

    /**
     * Looks up the "param_cache" preferences through SpHelper with EventReport's context on every
     * call.
     */
    public static synchronized SpHelper getPrefs() {
        return SpHelper.getInstance(EventReport.getInstance().getContext(), "param_cache");
    }

    public static synchronized String getShareConfigId() {
        if (!TextUtils.isEmpty(cachedShareConfigId)) {
            return cachedShareConfigId;
        }
        String fromSp = getPrefs().getStringOrDefault("key_cached_share_config_id", "");
        if (!TextUtils.isEmpty(fromSp)) {
            cachedShareConfigId = fromSp;
            return cachedShareConfigId;
        }

        if (!TextUtils.isEmpty(cachedComment)) {
            cachedShareConfigId = getValueFromComment(cachedComment, "shareConfigId", String.class);
            getPrefs().putString("key_cached_share_config_id", cachedShareConfigId != null ? cachedShareConfigId : "");
            Logger.logDebug("shareConfigId = " + cachedShareConfigId);
            return cachedShareConfigId;
        }

        return "";
    }

    public static synchronized String getUrl() {
        if (!TextUtils.isEmpty(cachedUrl)) {
            return cachedUrl;
        }
        String fromSp = getPrefs().getStringOrDefault("key_cached_url", "");
        if (!TextUtils.isEmpty(fromSp)) {
            cachedUrl = fromSp;
            return cachedUrl;
        }

        if (!TextUtils.isEmpty(cachedComment)) {
            cachedUrl = getValueFromComment(cachedComment, "url", String.class);
            getPrefs().putString("key_cached_url", cachedUrl != null ? cachedUrl : "");
            Logger.logDebug("url = " + cachedUrl);
            return cachedUrl;
        }

        return "";
    }

    /**
     * Parses the whole comment on each call and picks the JSON getter that matches valueType. It
     * returns null when the key is absent, when the type is not one of the five handled, or when
     * the value cannot be converted, as with getInt on text.
     */
    private static <T> T getValueFromComment(String comment, String key, Class<T> valueType) {
        try {
            JSONObject jsonObject = new JSONObject(comment);
            if (jsonObject.has(key)) {
                if (valueType.isAssignableFrom(String.class)) {
                    return valueType.cast(jsonObject.getString(key));
                } else if (valueType.isAssignableFrom(Integer.class)) {
                    return valueType.cast(jsonObject.getInt(key));
                } else if (valueType.isAssignableFrom(Boolean.class)) {
                    return valueType.cast(jsonObject.getBoolean(key));
                } else if (valueType.isAssignableFrom(JSONArray.class)) {
                    return valueType.cast(jsonObject.getJSONArray(key));
                } else if (valueType.isAssignableFrom(JSONObject.class)) {
                    return valueType.cast(jsonObject.getJSONObject(key));
                }
            }

        } catch (JSONException exception) {
            Logger.logError( "getValueFromCommentByKey key:" + key + " exception:" + exception.getMessage());
        }
        return null;
    }

    /**
     * Must run before the getters can fall back to the comment.
     */
    public static synchronized void init() {
        loadComment();
    }

    /**
     * Fallback for a comment appended after the ZIP data and framed by its length. Both framing
     * fields hold singleLength, which counts the payload plus the trailing length field. With
     * singleLength 102, the leading copy sits at fileLength - 104, the 100-byte payload at
     * fileLength - 102, and the trailing copy in the last 2 bytes. Returns null when the last two
     * bytes are zero or the copies differ, and "" on exceptions.
     */
    private static String readCommentFromApk() {
        if (!TextUtils.isEmpty(ParamsCache.cachedComment)) {
            return ParamsCache.cachedComment;
        }
        String cachedComment = getPrefs().getStringOrDefault("key_cached_comment", "");
        if (!TextUtils.isEmpty(cachedComment)) {
            ParamsCache.cachedComment = cachedComment;
            return cachedComment;
        }

        Context context = EventReport.getInstance().getContext();
        String apkFilePath = context.getPackageResourcePath();
        Logger.logDebug( "apk source file path = " + apkFilePath);
        if (TextUtils.isEmpty(apkFilePath)) {
            return "";
        }
        RandomAccessFile raf = null;
        try {
            int singleLength;
            int length;
            File file = new File(apkFilePath);
            raf = new RandomAccessFile(file, "r");
            long fileLength = file.length();
            long readIndex = fileLength - 2;
            raf.seek(readIndex);
            byte[] commentLength = new byte[2];
            raf.read(commentLength);
            singleLength = readShort(commentLength, 0);
            Logger.logDebug("read comment 1, " + singleLength);
            // Zero means there is no framed comment; loadComment's isEmpty check handles the null
            // return.
            if (singleLength == 0) {
                return null;
            }
            readIndex = fileLength - singleLength;
            raf.seek(readIndex - 2);
            raf.read(commentLength);
            length = readShort(commentLength, 0);
            Logger.logDebug( "read comment 2, " + length);
            // Both length copies must match; otherwise the trailing bytes are not treated as a
            // framed comment.
            if (length == singleLength) {
                raf.seek(readIndex);
                byte[] fileBuf = new byte[singleLength - 2];
                raf.read(fileBuf);
                // Decodes with the platform default charset.
                String comment = new String(fileBuf);
                // Only this path saves the comment to preferences; a comment from ApkCommentReader
                // is kept in memory only.
                getPrefs().putString("key_cached_comment", TextUtils.isEmpty(comment) ? "" : comment);
                ParamsCache.cachedComment = comment;
                Logger.logDebug("read comment 3");
                return comment;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.logDebug("read comment finish!");
        return  "";
    }

    /**
     * Order of lookup: memory, preferences, ApkCommentReader, then readCommentFromApk when the
     * first reader returns a sentinel. An empty or null result leaves cachedComment unchanged, so
     * getters keep returning "" until a later init succeeds.
     */
    private static void loadComment() {
        if (!TextUtils.isEmpty(cachedComment)) {
            return;
        }
        String cachedComment = getPrefs().getStringOrDefault("key_cached_comment", "");
        if (!TextUtils.isEmpty(cachedComment)) {
            ParamsCache.cachedComment = cachedComment;
            return;
        }

        Context context = EventReport.getInstance().getContext();
        String apkSourceFile = context.getPackageResourcePath();
        Logger.logDebug("apk source file path = " + apkSourceFile);
        if (TextUtils.isEmpty(apkSourceFile)) {
            return;
        }

        // readApkComment signals failure with sentinel strings rather than null, so validity is
        // checked before falling back.
        String comment = ApkCommentReader.readApkComment(apkSourceFile);
        if (!ApkCommentReader.isValidComment(comment)) {
            comment = readCommentFromApk();
        }

        if (!TextUtils.isEmpty(comment)) {
            ParamsCache.cachedComment = comment;
        }
    }

}
