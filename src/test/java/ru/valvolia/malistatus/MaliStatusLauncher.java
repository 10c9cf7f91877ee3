/*
 * Provides next, which MaliStatusActivityTest uses to advance time and read the overlay text.
 */
package ru.valvolia.malistatus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The start: runs MaliStatusActivity under Robolectric and prints its overlay each second for ten seconds. */
@RunWith(RobolectricTestRunner.class)
public class MaliStatusLauncher {
	/**
	 * Idling the main looper for one simulated second runs any refresh due in that span. The first
	 * window-manager view is taken as the overlay TextView, and an empty list throws
	 * IndexOutOfBoundsException.
	 */
	static String next() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		return ((TextView) wm.getViews().get(0)).getText().toString();
	}

	@Test
	public void run() throws InterruptedException {
		Robolectric.buildActivity(MaliStatusActivity.class).setup();
		for (int i = 0; i < 10; i++) {
			// The real sleep only paces the printed output, since simulated time moves through
			// next.
			Thread.sleep(1000);
			System.out.println(next());
		}
	}
}
