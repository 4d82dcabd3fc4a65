/*
 * Static helpers for tests: a polling wait that runs main-looper work between checks, and a
 * reflective setter for static fields.
 */
package com.prinovex.prinovex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Waits for the app's worker threads, and clears the app's static caches between cases. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 tries with 20 ms sleeps give about ten seconds. The looper is idled before each
        // check, so work posted from worker threads runs first.
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static; setAccessible lets private fields be
        // set.
        field.set(null, value);
    }
}
