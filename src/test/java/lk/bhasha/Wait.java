package lk.bhasha;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import lk.bhasha.stubs.server.NewsServer;

/** Test helpers: the stand-in server on its data file, and waiting for background work while the main looper runs. */
public final class Wait {

    private Wait() {
    }

    /** The stand-in server on stubs/server/posts.json, its counters and stored messages cleared. */
    public static NewsServer server() {
        // The path is relative to the working directory the tests run in.
        return NewsServer.start(new File("stubs/server/posts.json"));
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void until(BooleanSupplier condition) {
        // Wall-clock deadline: 20 seconds from now.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Runs tasks posted to the main looper, such as listener calls from background
            // requests. Without this, their results never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Leaves background threads time to work between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last run so that tasks posted just as the condition became true also finish before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
