package com.valretia;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs one real LWJGL3 application (a GL context; under Xvfb on CI) on a background thread for a test class.
 * Surefire gives each test class its own JVM, so each class may start one.
 */
public final class GdxTestApp {

    private GdxTestApp() {
    }

    /** Starts the application with the given listener and waits until its create() has run. */
    public static void start(final ApplicationListener listener) {
        final CompletableFuture<Void> created = new CompletableFuture<>();
        // The application runs its loop on this thread, which becomes the GL thread; the caller
        // waits on the future instead.
        final Thread thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            // Same size as the 1920x1200 viewport that the test scenes declare.
            config.setWindowedMode(1920, 1200);
            config.setTitle("test");
            // The wrapping listener reports create()'s outcome to the future; the other callbacks
            // pass straight through.
            new Lwjgl3Application(new ApplicationListener() {
                public void create() {
                    try {
                        listener.create();
                        created.complete(null);
                    } catch (Throwable t) {
                        // A failing create() makes start() fail with the same cause instead of
                        // waiting for the timeout.
                        created.completeExceptionally(t);
                    }
                }
                public void resize(int width, int height) { listener.resize(width, height); }
                public void render() { listener.render(); }
                public void pause() { listener.pause(); }
                public void resume() { listener.resume(); }
                public void dispose() { listener.dispose(); }
            }, config);
        }, "gdx-test");
        // Daemon, so the JVM can exit after the tests without closing the window.
        thread.setDaemon(true);
        thread.start();
        get(created, 180);
    }

    /** Starts the application with an empty listener. */
    public static void start() {
        start(new com.badlogic.gdx.ApplicationAdapter() {
        });
    }

    /** Runs the task on the GL thread and returns its result. */
    public static <T> T call(final Callable<T> task) {
        final CompletableFuture<T> result = new CompletableFuture<>();
        // The task runs on the GL thread during a later frame, while the caller blocks for up to
        // 180 s.
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return get(result, 180);
    }

    public static void run(final Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Lets the application render the given number of frames. */
    public static void frames(final int count) {
        // Each empty task waits for a render loop pass, so count calls span at least count frames.
        for (int i = 0; i < count; i++) {
            run(() -> { });
        }
    }

    private static <T> T get(final CompletableFuture<T> future, final int seconds) {
        try {
            return future.get(seconds, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // Rethrows the task's own exception as the cause, not the ExecutionException wrapper.
            throw new AssertionError(e.getCause());
        } catch (Exception e) {
            // A timeout or an interrupt also fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
