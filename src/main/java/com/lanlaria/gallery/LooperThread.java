/*
 * Runs a dedicated thread with its own Android Looper so callers on other threads can queue, delay
 * or cancel Runnables on it.
 */
package com.lanlaria.gallery;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class LooperThread extends Thread {

    private volatile Handler handler = null;
    // released once the looper and its handler are ready
    private CountDownLatch readyLatch = new CountDownLatch(1);

    /**
     * Field initializers run before this body, so the latch exists before start() lets run() count
     * it down.
     */
    public LooperThread(String name) {
        setName(name);
        start();
    }

    public void cancel(final Runnable runnable) {
        try {
            readyLatch.await();
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void post(final Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /**
     * Blocks the caller until run() has created the handler. An interrupt is caught and printed,
     * and the runnable is then not posted.
     */
    public void postDelayed(final Runnable runnable, long delay) {
        try {
            readyLatch.await();
            if (delay <= 0) {
                handler.post(runnable);
            } else {
                handler.postDelayed(runnable, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler();
        readyLatch.countDown();
        Looper.loop();
    }
}
