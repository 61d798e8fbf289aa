/*
 * Builds MainActivity under Robolectric. The first test checks App's static fields, the intro
 * buttons and a nonzero device id. The second test shows that screen hits reach the Analytics log
 * only once the activity has been paused, stopped and destroyed.
 */
package com.melmerel.tiltsquish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsIntro() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Tilt Squish", App.appName);
		assertEquals("1.0", App.versionName);
		assertEquals("market", App.marketName);
		assertNotNull(App.tracker);
		View intro = activity.findViewById(R.id.IntroView);
		for (int id : new int[] {R.id.button_play_game, R.id.button_info, R.id.button_opts, R.id.button_more, R.id.button_exit})
			assertEquals(View.VISIBLE, intro.findViewById(id).getVisibility());
		// Continue shows only with a saved game.
		assertEquals(View.GONE, intro.findViewById(R.id.button_continue_game).getVisibility());
		assertTrue(activity.getPlayer().getDeviceId() != 0);
	}

	@Test
	public void screensAreTrackedAndDispatchedOnDestroy() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().showHelp(0);
		// The Analytics stub writes hits to the log only in dispatch, so an empty log here means
		// nothing was dispatched while the activity ran.
		assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
		controller.pause().stop().destroy();
		String hits = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
			hits += item.msg + "\n";
		// Each hit prints as a map, so screen names appear as "cd=/..." and custom dimension 1
		// appears as "cd1=1.0".
		assertTrue(hits, hits.contains("cd=/intro") && hits.contains("cd=/help") && hits.contains("cd1=1.0"));
	}
}
