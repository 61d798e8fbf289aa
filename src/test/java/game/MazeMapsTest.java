/*
 * Runs MazeTest.testAllMaps on the shipped maps, then on a Context whose Resources serve a made-up
 * text for map_1a only. Each bad map must fail with the exact message listed beside it.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MazeMapsTest {

	@Test
	public void shippedMapsPass() throws Exception {
		new MazeTest().testAllMaps(RuntimeEnvironment.getApplication());
	}

	/** Map 1a replaced by the given text; level 1 wants 3 bugs and time 1000. */
	private static Context withMap1a(final String map) {
		final Context app = RuntimeEnvironment.getApplication();
		final Resources real = app.getResources();
		// Built from the real assets, metrics and configuration. Only the map_1a raw id is
		// redirected, and every other id still reads the real resource.
		final Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				if (id == getIdentifier("map_1a", "raw", app.getPackageName()))
					return new ByteArrayInputStream(map.getBytes());
				return real.openRawResource(id);
			}
		};
		// Overriding getResources is needed so that code reaching resources through this context
		// gets the swapped Resources.
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	/**
	 * Gives a header of name, time and "brick", then 25 rows that are all walls except row 1.
	 */
	private static String map(String time, String row) {
		StringBuilder sb = new StringBuilder("bad\n" + time + "\nbrick\n");
		for (int y = 0; y < 25; y++)
			sb.append(y == 1 ? row : "XXXXXXXXXXXXXXXXXXXXXXXXX").append('\n');
		return sb.toString();
	}

	@Test
	public void refusesWrongBugCountOrTime() {
		// Each case pairs a map with its expected message: "XS12" holds two bug digits against the
		// 3 wanted, and the second map has the right digits but time 900.
		String[][] cases = {
				{map("1000", "XS12.....................X"), "Expected 3 was 2"},
				{map("900", "XS123....................X"), "Expected 1000 was 900"}};
		for (String[] c : cases) {
			try {
				new MazeTest().testAllMaps(withMap1a(c[0]));
				// fail throws AssertionError, which is not an Exception, so a map that passes
				// escapes the catch and fails the test.
				fail(c[1]);
			} catch (Exception e) {
				assertEquals(c[1], e.getMessage());
			}
		}
	}
}
