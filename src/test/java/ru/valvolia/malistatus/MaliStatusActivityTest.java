/*
 * Checks that MaliStatusActivity's overlay follows fake device files under Robolectric. Each write
 * must come before the next call it should affect.
 */
package ru.valvolia.malistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;
import static ru.valvolia.malistatus.MaliStatusLauncher.next;

import android.os.Looper;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaliStatusActivityTest {
	/**
	 * Overwrites all three files and creates target/dev on first use, so only the latest values
	 * are visible.
	 */
	private static void write(String vol, String clock, String usage) throws IOException {
		Path dev = Files.createDirectories(Path.of("target/dev"));
		Files.writeString(dev.resolve("vol"), vol);
		Files.writeString(dev.resolve("clock"), clock);
		Files.writeString(dev.resolve("utilization"), usage);
	}

	@Test
	public void showsReadingEachSecond() throws IOException {
		// Usage is scaled against 255, so 128/255 = 50.196 shows as 50.2%. Voltage 1187500 shows
		// as 1187 mV.
		write("1187500", "533", "128");
		var activity = Robolectric.buildActivity(MaliStatusActivity.class).setup();
		String reading = next();
		assertEquals("\n\nGPU Clock: 533 MHz\nGPU Voltage: 1187 mV\nGPU Usage: 50.2%", reading);
		// An empty voltage file leaves the previous text in place.
		write("", "266", "255");
		assertEquals(reading, next());
		write("950000", "266", "255");
		assertEquals("\n\nGPU Clock: 266 MHz\nGPU Voltage: 950 mV\nGPU Usage: 100.0%", next());
		// Destroying removes the overlay view, so next fails on the empty list and no refresh
		// stays scheduled.
		activity.destroy();
		assertThrows(IndexOutOfBoundsException.class, MaliStatusLauncher::next);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
