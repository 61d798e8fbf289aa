/*
 * Runs MainActivity against a local HiScoreServer on a free port, with the server property pointed
 * at it and restored after each test. start submits the given scores synchronously before the
 * activity is built, so its boards fetch them at setup. await polls a board's state; frame swaps
 * the view's holder for one whose canvas records drawn text, then runs the given ticks and one
 * render. The board states waited on are 2 once loaded, 3 after an error reply, 4 after a score is
 * stored, and 1 while a fetch is under way.
 */
package com.melmerel.tiltsquish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import hiscore.HiScore;
import hiscore.HiScoreServer;
import hiscore.HiScoreSubmitter;
import hiscore.HiScoreTable;
import hiscore.PlayerInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import dialog.HighScoreDialog;

/** The intro board and the submit path against the hi-score stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HiScoresTest {

	private HiScoreServer server;
	/**
	 * Read once when the test object is built, so stop can put back whatever value was set before
	 * the test.
	 */
	private final String property = System.getProperty("tiltsquish.server");

	@After
	public void stop() {
		// server is assigned in start, which every test calls first.
		server.stop();
		if (property == null) System.clearProperty("tiltsquish.server");
		else System.setProperty("tiltsquish.server", property);
	}

	private MainActivity start(String recentChanges, Object... scores) throws Exception {
		server = HiScoreServer.start(0, recentChanges);
		System.setProperty("tiltsquish.server", server.url());
		// Scores come in fours: game, name, score and subscore. Player ids are i + 1 (1, 5, 9 and
		// so on), only the new_a game gets extra 2a, created is 2 for all, and a null callback
		// means no logger; each submit must return true.
		for (int i = 0; i < scores.length; i += 4)
			assertTrue(new HiScoreSubmitter(new URL(server.url()), (String) scores[i], "1.0", null)
					.submit(new PlayerInfo(i + 1, (String) scores[i + 1]), (Integer) scores[i + 2], (Integer) scores[i + 3],
							scores[i].equals("tiltsquish_new_a") ? "2a" : null, 2));
		// Window focus is given at setup and the looper idled, so posted start-up work has run
		// before a test waits on a board.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static void await(HiScoreTable table, int state) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, about five seconds, then asserts, so a timeout shows
		// as a state mismatch.
		for (int i = 0; i < 100 && table.getState() != state; i++) Thread.sleep(50);
		assertEquals(state, table.getState());
	}

	/**
	 * Lays the board out, runs its ticks and returns the texts of one frame. Robolectric's holder
	 * gives no canvas, so the view is handed one that records its texts.
	 */
	private static List<String> frame(HiScoresView view, int ticks) throws Exception {
		final List<String> texts = new ArrayList<String>();
		// Only drawText calls are recorded, in draw order; all other drawing goes to a bitmap of
		// the view's size.
		final Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		// The field is private, so it is set by reflection; the holder overrides lockCanvas(Rect)
		// to hand out the recording canvas.
		java.lang.reflect.Field holder = HiScoresView.class.getDeclaredField("surfaceHolder");
		holder.setAccessible(true);
		holder.set(view, new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return canvas;
			}
		});
		// surfaceChanged gets a null holder; it passes the view only its size.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			c.surfaceChanged(null, 0, view.getWidth(), view.getHeight());
		for (int i = 0; i < ticks; i++) view.update();
		view.render();
		return texts;
	}

	@Test
	public void introBoardShowsBothTables() throws Exception {
		MainActivity activity = start(null, "tiltsquish_new_a", "Ann", 300, 3, "tiltsquish_new_a", "Bob", 450, 1,
				"tiltsquish_bugs_a", "Ann", 40, 0);
		HiScoresView view = (HiScoresView) activity.findViewById(R.id.HiScoresView);
		await(activity.getLevelLoader().getBoard(0), 2);
		List<String> texts = frame(view, 60);
		assertEquals(5, texts.size());
		// Five texts: the title, then rank labels and rows alternating, with the 450 score ranked
		// above the 300.
		assertEquals("Recent Best Scores 1. 2.", texts.get(0) + " " + texts.get(1) + " " + texts.get(3));
		// A row reads name, score, a star with the subscore, a bracketed part and then the extra.
		assertTrue(texts.get(2).startsWith("Bob 450 \u26051 (") && texts.get(2).endsWith(") 2a"));
		assertTrue(texts.get(4).startsWith("Ann 300 \u26053 ("));
		// Swiping left moves to the second board; six ticks run the swipe before that board is
		// awaited.
		view.onSwipeLeft(0, 0);
		frame(view, 6);
		await(activity.getLevelLoader().getBoard(1), 2);
		texts = frame(view, 60);
		assertEquals(3, texts.size());
		assertEquals("Most Bugs Squished 1.", texts.get(0) + " " + texts.get(1));
		assertTrue(texts.get(2).startsWith("Ann 40 ("));
	}

	@Test
	public void swipeUpPagesDownToTheLastRank() throws Exception {
		Object[] scores = new Object[16 * 4]; // a page of 15 rows and one more
		for (int i = 0; i < 16; i++) {
			scores[i * 4] = "tiltsquish_new_a";
			scores[i * 4 + 1] = "P" + i;
			// Scores fall from 1000 to 985, so P15 with 985 is rank 16.
			scores[i * 4 + 2] = 1000 - i;
			scores[i * 4 + 3] = 1;
		}
		MainActivity activity = start(null, scores);
		HiScoresView view = (HiScoresView) activity.findViewById(R.id.HiScoresView);
		await(activity.getLevelLoader().getBoard(0), 2);
		frame(view, 20);
		// After 20 ticks on the first page, a swipe up and 30 ticks show a page with rank 16 at
		// its top.
		view.onSwipeUp(0, 0);
		List<String> texts = frame(view, 30);
		assertEquals("Recent Best Scores 16.", texts.get(0) + " " + texts.get(1));
		assertTrue(texts.get(2).startsWith("P15 985 "));
	}

	@Test
	public void submitStoresScoreAndBugsTotal() throws Exception {
		MainActivity activity = start(null, "tiltsquish_new_a", "Bob", 450, 1, "tiltsquish_bugs_a", "Bob", 90, 0);
		HiScoreTable scores = activity.getLevelLoader().getBoard(0), bugs = activity.getLevelLoader().getBoard(1);
		await(scores, 2);
		// 120 is above the 90 already stored, so the new row takes rank 1 on the bugs board.
		activity.addBugsSquished(120);
		// The first dialog is dismissed with back; the second call, score 300 with subscore 3 and
		// extra 5c, is the one submitted.
		HighScoreDialog.showHighScoreSubmit(activity, 100, 1, "1a", 1);
		ShadowDialog.getLatestDialog().onBackPressed(); // closed with back: the next call brings its own score
		ShadowLooper.idleMainLooper();
		HighScoreDialog.showHighScoreSubmit(activity, 300, 3, "5c", 5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup content = (ViewGroup) dialog.findViewById(R.id.dialog_content);
		// The name field is found by type among the content's children and must accept plain text.
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof EditText) {
				EditText name = (EditText) content.getChildAt(i);
				assertEquals(InputType.TYPE_CLASS_TEXT, name.getInputType() & InputType.TYPE_MASK_CLASS);
				name.setText("Cy");
			}
		// The right button submits the dialog.
		dialog.findViewById(R.id.dialog_button_r).performClick();
		// Each stored score opens its board for a new fetch.
		await(scores, 4);
		await(bugs, 4);
		activity.getLevelLoader().fetchBoard(0);
		// State 1 is checked straight after fetchBoard, before the reply has been read.
		assertEquals(1, scores.getState()); // fetching until the reply is read
		activity.getLevelLoader().fetchBoard(1);
		await(scores, 2);
		await(bugs, 2);
		// 300 ranks second under the 450 already stored, so it is read with getRange(2, 2); the
		// last field printed is its rank.
		HiScore cy = scores.getRange(2, 2)[0];
		assertEquals("Cy 300 3 5c 2", cy.getName() + " " + cy.getScore() + " " + cy.getSubScore() + " " + cy.getExtra() + " " + cy.getRank());
		cy = bugs.getRange(1, 1)[0];
		assertEquals("Cy 120 1", cy.getName() + " " + cy.getScore() + " " + cy.getRank());
	}

	@Test
	public void errorReplyLeavesBoardUnableToLoad() throws Exception {
		// The stand-in answers #Error: for a game it holds no scores for.
		MainActivity activity = start(null);
		// After the error reply the board draws only its title and the unable-to-load line.
		await(activity.getLevelLoader().getBoard(0), 3);
		List<String> texts = frame((HiScoresView) activity.findViewById(R.id.HiScoresView), 20);
		assertEquals("[Recent Best Scores, [Unable to load high-scores]]", texts.toString());
	}

	@Test
	public void recentChangesReachHelpWithMarks() throws Exception {
		// The recent changes are one string, with entries split on the bar.
		MainActivity activity = start("1.0: Boards from the server|1.1: Coming next", "tiltsquish_new_a", "Ann", 300, 3);
		await(activity.getLevelLoader().getBoard(0), 2);
		// The changes arrive on another thread, so the test polls up to five seconds for them
		// before opening help.
		for (int i = 0; i < 100 && activity.getRecentChanges() == null; i++) Thread.sleep(50);
		activity.findViewById(R.id.button_info).performClick();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		// The first entry is marked with a tick and the second with a cross.
		assertEquals("Recent Changes:\n\u2713 1.0: Boards from the server\n\u2717 1.1: Coming next",
				((TextView) activity.findViewById(R.id.helpRecentChanges)).getText().toString());
	}
}
