/*
 * Wraps Android Base64 with the NO_WRAP flag, so encoded text has no line breaks.
 */
package app.params;

import android.util.Base64;

public class Base64Utils {
    public static byte[] decode(String input) {
        return android.util.Base64.decode(input, Base64.NO_WRAP);
    }

    public static String encode(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }
}
