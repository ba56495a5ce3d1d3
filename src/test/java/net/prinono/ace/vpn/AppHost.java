package net.prinono.ace.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.ApiServer;

/** The host's part for the tests and the start: the stand-in API server, the looper and the clock. */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the stand-in API server that the system property ace.host points the app at. */
    public static void serve() {
        try {
            ApiServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Runs the main looper and its clock along with real time, which the app's own threads and
     * timers use, until done holds; fails after 15 s.
     */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
