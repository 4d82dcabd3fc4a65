/*
 * Creates threads from the default factory, named "<prefix> Thread #n" with n counting from 0 per
 * factory. Before running its task, each thread sets an Android process priority and an optional
 * StrictMode policy on itself.
 */
package app.params;

import android.os.Process;
import android.os.StrictMode;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 自定义 ThreadFactory 用于生成有序的线程名
 */
class NamedThreadFactory implements ThreadFactory {

    private static final ThreadFactory DEFAULT_FACTORY = Executors.defaultThreadFactory();
    private final AtomicLong threadCount = new AtomicLong();

    private final String namePrefix;
    private final int priority;
    private final StrictMode.ThreadPolicy threadPolicy;

    public NamedThreadFactory(String namePrefix, int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.namePrefix = namePrefix;
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }

    /**
     * Runs on the new thread, so setThreadPriority and setThreadPolicy affect that thread rather
     * than the caller; a null policy leaves the thread's current policy in place.
     */
    private void runWithPolicy(Runnable target) {
        Process.setThreadPriority(priority);
        if (threadPolicy != null) {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        target.run();
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = DEFAULT_FACTORY.newThread(() -> runWithPolicy(r));
        thread.setName(String.format(Locale.ROOT, "%s Thread #%d", namePrefix, threadCount.getAndIncrement()));
        return thread;
    }
}
