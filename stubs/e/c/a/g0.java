/*
 * Stand-in for the runtime-permission library that WebJsBridge calls under the minified names g0
 * and h, which no registry here serves: it checks the permissions asked for and answers the
 * callback; it shows no request dialog.
 */
package e.c.a;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class g0 {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private g0(Context context) {
        this.context = context;
    }

    public static g0 e(Context context) {
        return new g0(context);
    }

    public g0 c(String permission) {
        permissions.add(permission);
        return this;
    }

    public void d(h callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.a(permissions, true);
        } else {
            callback.b(denied, false);
        }
    }
}
