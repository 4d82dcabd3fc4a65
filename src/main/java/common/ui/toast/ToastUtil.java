/*
 * Shows short toasts through a stored Application; init must run before any show call.
 */
package common.ui.toast;

import android.app.Application;
import android.widget.Toast;

public class ToastUtil {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void show(String msg) {
        Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
    }
}
