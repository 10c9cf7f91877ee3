package ru.valvolia.malistatus;

import static org.junit.Assert.assertEquals;
import static ru.valvolia.malistatus.MaliStatusLauncher.next;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaliStatusActivityTest {
	/** Fills target/dev, the device folder that pom.xml hands to the activity. */
	private static void write(String vol, String clock, String usage) throws IOException {
		Path dev = Files.createDirectories(Path.of("target/dev"));
		Files.writeString(dev.resolve("vol"), vol);
		Files.writeString(dev.resolve("clock"), clock);
		Files.writeString(dev.resolve("utilization"), usage);
	}

	@Test
	public void showsReadingEachSecond() throws IOException {
		write("1187500", "533", "128");
		Robolectric.buildActivity(MaliStatusActivity.class).setup();
		assertEquals("\n\nGPU Clock: 533 MHz\nGPU Voltage: 1187 mV\nGPU Usage: 50.2%", next());
		write("950000", "266", "255");
		assertEquals("\n\nGPU Clock: 266 MHz\nGPU Voltage: 950 mV\nGPU Usage: 100.0%", next());
	}

	@Test
	public void emptyFileKeepsTextAndStopsPolling() throws IOException {
		write("", "533", "128");
		Robolectric.buildActivity(MaliStatusActivity.class).setup();
		assertEquals("", next());
		write("1187500", "533", "128");
		assertEquals("", next());
	}
}
