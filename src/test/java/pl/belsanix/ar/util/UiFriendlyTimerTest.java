/*
 * Checks that UiFriendlyTimer repeats its action on the main looper until stopped.
 */
package pl.belsanix.ar.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UiFriendlyTimerTest {

    @Test
    public void repeatsActionUntilStopped() {
        AtomicInteger ticks = new AtomicInteger();
        UiFriendlyTimer timer = new UiFriendlyTimer();
        timer.start(100, ticks::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Ticks at 0, 100 and 200 ms fall within 250 ms, so the first runs without waiting.
        assertEquals(3, ticks.get());

        timer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A full second after stop adds no ticks.
        assertEquals(3, ticks.get());
    }
}
