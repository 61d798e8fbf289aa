/*
 * Starts a local hi-score server on a free port and stores its URL in the system property
 * tiltsquish.server before the activity is built. It then seeds two boards with three players
 * each, launches MainActivity and prints the app's static name fields, the visible text of the
 * intro screen and each board as fetched. The server stays up until every board has been read, and
 * is stopped last.
 */
package com.melmerel.tiltsquish;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hiscore.HiScore;
import hiscore.HiScoreServer;
import hiscore.HiScoreSubmitter;
import hiscore.HiScoreTable;
import hiscore.PlayerInfo;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric, its host here: App and MainActivity from the real manifest,
 * with the hi-score stand-in on 127.0.0.1 holding a few scores, then prints what the intro screen
 * shows and the rows of its high-score board. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HiScoreServer server = HiScoreServer.start(0, "1.0: High scores from the stand-in server");
		System.setProperty("tiltsquish.server", server.url());
		URL url = new URL(server.url());
		String[] names = {"Ann", "Bob", "Cy"};
		// Parallel to names: index i gives player i's board score and bug count, so Ann gets 1900
		// and 65.
		int[] scores = {1900, 2600, 1200}, bugs = {65, 40, 90};
		for (int i = 0; i < names.length; i++) {
			PlayerInfo player = new PlayerInfo(i + 1, names[i]);
			// Arguments follow the player index: Ann (i=0) sends 1900, 3, "2b", 2 and Cy (i=2)
			// sends 1200, 1, "4b", 4.
			new HiScoreSubmitter(url, "tiltsquish_new_a", "1.0", null).submit(player, scores[i], 3 - i, (i + 2) + "b", i + 2);
			new HiScoreSubmitter(url, "tiltsquish_bugs_a", "1.0", null).submit(player, bugs[i], 0, null, 0);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks that setup posted to the main thread, so the views printed next show the
		// settled start state.
		ShadowLooper.idleMainLooper();
		System.out.println(App.appName + " " + App.versionName + " (" + App.marketName + ")");
		print(activity.findViewById(R.id.IntroView));
		for (int b = 0; b < 2; b++) {
			HiScoreTable table = activity.getLevelLoader().getBoard(b);
			activity.getLevelLoader().fetchBoard(b);
			// Polls at most 100 times at 50 ms, about five seconds, while getState() is 1, then
			// prints whatever the table holds.
			for (int i = 0; i < 100 && table.getState() == 1; i++) Thread.sleep(50);
			System.out.println(table.getGameName() + ":");
			// Ranks count from 1. The star suffix appears only when the sub-score is positive.
			for (HiScore s : table.getRange(1, table.getEntryCount()))
				System.out.println("  " + s.getRank() + ". " + s.getName() + " " + s.getScore()
						+ (s.getSubScore() > 0 ? " \u2605" + s.getSubScore() : "") + " " + s.getExtra());
		}
		server.stop();
	}

	/**
	 * An invisible view is skipped together with its whole subtree. Buttons extend TextView, so
	 * their labels print too, in child order.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			System.out.println("[" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
