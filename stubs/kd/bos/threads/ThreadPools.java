/*
 * Stand-in for the platform's thread pools: each task runs on a thread of its own, and the runner
 * and tests wait for all of them with awaitAll.
 */
package kd.bos.threads;

import java.util.ArrayList;
import java.util.List;

public class ThreadPools {

    private static final List<Thread> STARTED = new ArrayList<>();

    public static synchronized void executeOnce(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        STARTED.add(thread);
        thread.start();
    }

    public static void awaitAll() throws InterruptedException {
        while (true) {
            Thread thread;
            synchronized (ThreadPools.class) {
                if (STARTED.isEmpty()) {
                    return;
                }
                thread = STARTED.remove(0);
            }
            thread.join();
        }
    }
}
