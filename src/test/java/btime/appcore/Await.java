/*
 * Polls the condition up to 1000 times, each round draining the main looper's queued work and then
 * sleeping 10 ms, so a wait gives up after roughly ten seconds. A final idle and check then fail
 * the test with "timed out".
 */
package btime.appcore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Background threads are real: this runs the main looper until the condition holds.
 */
public final class Await {

    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of cutting the wait short.
                throw new AssertionError(e);
            }
        }
        // One more idle runs callbacks posted during the last sleep before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
