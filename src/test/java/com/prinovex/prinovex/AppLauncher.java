/*
 * Walks the app's screens starting from its launch intent. Each activity is built and set up, and
 * the main looper is pumped until that activity starts another one. Its window is then drawn to a
 * PNG, and the started intent becomes the next screen. The walk ends when nothing is started or
 * the started intent names no component.
 */
package com.prinovex.prinovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part for build/start.sh, not a test: launches the app's launcher activity, follows each
 * activity that is started and saves a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; intent != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Intent next = null;
            // Up to 100 rounds of 50 ms, about five seconds per screen. Each round sleeps so
            // worker threads can post, then runs the posted main-thread work.
            for (int tries = 0; next == null && tries < 100; tries++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            // Native graphics mode makes this draw real pixels; the bitmap takes the decor view's
            // laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(file.getPath() + " " + type.getName());
            // An implicit intent, such as a chooser, has no component class to build, so it ends
            // the walk.
            intent = next != null && next.getComponent() != null ? next : null;
        }
    }
}
