/*
 * Drives the game screen through MainActivity under Robolectric with native graphics. open clicks
 * through to a level, enter fires the surface callbacks, stops any running GameLoop threads and
 * swaps the view's surface holder for a proxy that draws into the screen bitmap; after that,
 * frames runs update and render by hand on the test thread. Tests move the ball with tilt and
 * touch, read state from the LevelController taken from the view, and check sounds through the
 * SoundPool shadow. Each test starts from a freshly set-up activity, and any dialog left open is
 * closed afterwards.
 */
package com.melmerel.tiltsquish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import game.Ball;
import game.Bug;
import game.Door;
import game.GameLoop;
import game.LevelController;
import game.Pickup;
import game.Record;
import game.StateTimer;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The game screen as MainActivity joins it: the test fires the surface callbacks and drives the frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private GameView view;
	/**
	 * The view's private game object, read by reflection in enter; it stays null until enter has
	 * run.
	 */
	private LevelController game;
	/**
	 * The bitmap the proxied holder hands out as its canvas, so tests can read pixels of the last
	 * rendered frame.
	 */
	private Bitmap screen;

	@Before
	public void start() {
		// setup runs the activity through create, start and resume, so its intro screen exists
		// before any test clicks.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void closeDialog() {
		// The left button is pressed first; if the dialog is still showing, the right one is
		// tried, so one- and two-button dialogs both end closed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			dialog.findViewById(R.id.dialog_button_l).performClick();
		if (dialog != null && dialog.isShowing())
			dialog.findViewById(R.id.dialog_button_r).performClick();
	}

	private void idle() {
		// Advances the main looper by one second and runs every task posted within it.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
	}

	private void play(int level) throws InterruptedException {
		open(level);
		enter();
	}

	/** Opens the game screen; its maze loads on the first frame. */
	private void open(int level) {
		// Level n sits at grid position n - 1; the view is looked up only after idling, once the
		// switch to the game screen has run.
		activity.findViewById(R.id.button_play_game).performClick();
		idle();
		((GridView) activity.findViewById(R.id.LevelsGridView)).performItemClick(null, level - 1, level - 1);
		idle();
		view = (GameView) activity.findViewById(R.id.GameView);
	}

	/** Fires the surface callbacks of the game screen, stops the loop thread and loads the maze. */
	private void enter() throws InterruptedException {
		idle();
		view = (GameView) activity.findViewById(R.id.GameView);
		SurfaceHolder holder = view.getHolder();
		// Robolectric's SurfaceView has no real surface, so the callbacks the view registered are
		// called directly with its own holder and size.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
		}
		// The surface callbacks can start a GameLoop thread; each one is stopped, interrupted and
		// joined so that only the test thread calls update and render and the frame count stays
		// exact.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof GameLoop) {
				((GameLoop) t).stopLoop();
				t.interrupt();
				t.join();
			}
		screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// The proxy answers lockCanvas with a canvas on the screen bitmap and every other call
		// with null, so render draws into a bitmap the test can read.
		ReflectionHelpers.setField(view, "surfaceHolder", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (p, m, a) -> m.getName().equals("lockCanvas") ? new Canvas(screen) : null));
		controller.windowFocusChanged(true);
		// game is read only after the callbacks and the focus change, and one frame then runs so
		// the maze is loaded before a test touches it.
		game = ReflectionHelpers.getField(view, "game");
		frames(1);
	}

	/** One frame of the loop: three updates and a drawing. */
	private void frames(int n) {
		// frames(10) therefore takes 30 updates off the timer, as the pause test checks.
		for (int i = 0; i < n; i++) {
			view.update();
			view.render();
		}
	}

	private void tilt(float x, float y) {
		// The accelerometer x and y go in as given and z as 0; a negative x moves the ball right,
		// as the first test shows.
		view.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {x, y, 0}).build());
	}

	private void tap(float x, float y) {
		// A single ACTION_UP is enough for the taps used here; the looper is then idled so any
		// dialog or screen switch the tap posts has run.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private void back() {
		// onKeyDown is called on the activity directly, not dispatched through the view.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private boolean played(int sound) {
		// The pool is taken from the view's private soundPool field on each call;
		// wasResourcePlayed tells whether that raw resource was ever played on it.
		ShadowSoundPool pool = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(view, "soundPool"));
		return pool.wasResourcePlayed(sound);
	}

	private Door door(char key) {
		// Returns the first door with that key, or null when the maze has none.
		for (Door door : game.getGates())
			if (door.getKey() == key)
				return door;
		return null;
	}

	/** Puts the ball on the thing and runs one frame. */
	private void touch(int x, int y) {
		// The target is reset before the ball is moved onto the point, and the single frame lets
		// the game react to the overlap.
		game.resetTarget();
		game.getPlayer().reset(x, y);
		frames(1);
	}

	@Test
	public void levelTileStartsLevelAndMazesPlayThrough() throws Exception {
		play(1); // map_1a: three bugs, a clock, the exit on the top border
		assertEquals(3000, game.getMaze().getMaxTime());
		Ball ball = game.getPlayer();
		Bug bug = game.getEnemies().get(0);
		int x = ball.getX(), bugX = bug.getX(), bugY = bug.getY();
		// 90 frames are 270 updates, long enough for both the ball and the first bug to move.
		tilt(-6, 0); // right
		frames(90);
		assertTrue(ball.getX() > x);
		assertTrue(bug.getX() != bugX || bug.getY() != bugY);
		// A centre pixel other than LIGHT_YELLOW shows that the maze was drawn into the screen
		// bitmap.
		assertTrue(screen.getPixel(view.getWidth() / 2, view.getHeight() / 2) != MainActivity.LIGHT_YELLOW);

		int score = game.getScore().getTotal();
		// Squishing one bug adds 250 to the total and plays the squish sound.
		touch(bug.getX(), bug.getY());
		assertFalse(bug.isActive());
		assertEquals(score + 250, game.getScore().getTotal());
		assertTrue(played(R.raw.squish));

		// By now 501 updates have run (frames of three: 1 + 90 + 1 + 75), past the 250 at which
		// the clock shows, so more than 250 have left the 3000 timer.
		frames(75); // the clock shows 250 updates into the maze
		Pickup clock = game.getItems().get(0);
		assertEquals(Pickup.PickupType.CLOCK, clock.getType());
		assertEquals(1, clock.getKind());
		assertTrue(game.getTimeLeft() < 2750);
		touch(clock.getX(), clock.getY());
		assertEquals(3000 - 2, game.getTimeLeft()); // a fifth of 3000 more, capped, then two updates
		assertTrue(played(R.raw.clock));

		Door exit = door('E');
		// Touching every bug, the one already squished included, opens the exit.
		for (Bug b : game.getEnemies())
			touch(b.getX(), b.getY());
		assertTrue(exit.isOpen());
		touch(exit.getX(), exit.getY());
		// With the ball on the exit, a target of (0, -32) sends it up through the top border, and
		// two frames finish the maze.
		game.setTarget(0, -32);
		frames(2);
		assertEquals(StateTimer.Phase.LEVEL_COMPLETE, game.getPhase().getState());
		// Index 1 holds the stars for level 1.
		assertEquals(3, game.getStarsPerLevel()[1]);
		assertTrue(played(R.raw.congrats));

		// 80 frames take the level-complete phase through to the second maze of level 1.
		frames(80);
		assertEquals(2, game.getMazeCount()); // map_1b: key r, door R
		assertEquals("hedge", game.getMaze().getTileset());
		Door red = door('R');
		assertFalse(red.isOpen());
		// Another 80 frames pass before the key, the first item of this maze, is picked up; the
		// red door opens with a tick.
		frames(80);
		Pickup key = game.getItems().get(0);
		touch(key.getX(), key.getY());
		assertTrue(red.isOpen());
		assertTrue(played(R.raw.tick));
	}

	@Test
	public void outOfTimeEndsGameAndSavesRecord() throws Exception {
		// A record of 2400 points is written first and the activity is built again so it reads the
		// file; the summary total below is 2400 plus this game's score.
		FileOutputStream out = activity.openFileOutput("tiltsquish_new_a_lr", 0);
		out.write("2,2400,0,0,0,0,0\n".getBytes());
		out.close();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		play(1);
		frames(90);
		Bug bug = game.getEnemies().get(0);
		touch(bug.getX(), bug.getY());
		// 1100 frames are 3300 updates, more than the 3000 on the timer, so time runs out and the
		// game ends.
		frames(1100);
		assertTrue(game.isGameOver());
		assertTrue(played(R.raw.ouch));
		idle();
		View summary = activity.findViewById(R.id.score_summary_title);
		assertEquals("Level 1 Summary", ((TextView) summary).getText().toString());
		assertNotNull(((TextView) activity.findViewById(R.id.score_summary_stars_total)).getCompoundDrawables()[0]);
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
		assertEquals("Total Score: " + (2400 + game.getScore().getTotal()) + "  Total Stars: 0", title.getText().toString());
		// A tap on the game view after the summary returns to the intro.
		tap(10, 300);
		assertNotNull(activity.findViewById(R.id.IntroView));

		// A new activity reads the saved records back, and level 1 now holds this game's points.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(game.getScore().getTotal(), Record.findByLevel(again.getLevels(), 1).getPoints());
	}

	@Test
	public void alwaysSubmitSendsScoreWithoutDialog() throws Exception {
		// Port 0 takes a free port; the socket never answers, and accept only checks that the game
		// connected within five seconds.
		try (ServerSocket server = new ServerSocket(0)) {
			// Cleared in finally so later tests do not post to this socket.
			System.setProperty("tiltsquish.server", "http://127.0.0.1:" + server.getLocalPort() + "/");
			activity.getLevels().add(new Record(2, 2400, new int[5]));
			// With auto-submit on and a confirmed name, the end of the game is expected to post
			// the score without showing any dialog.
			activity.getGameOptions().setAutoSubmit(true); // always submit
			activity.getPlayer().setName("Ann", true);
			play(1);
			frames(90);
			Bug bug = game.getEnemies().get(0);
			touch(bug.getX(), bug.getY());
			frames(1100);
			idle();
			assertNull(ShadowDialog.getLatestDialog());
			server.setSoTimeout(5000);
			server.accept().close();
		} finally {
			System.clearProperty("tiltsquish.server");
		}
	}

	@Test
	public void tapPausesAndSavedGameContinues() throws Exception {
		play(1);
		frames(90);
		int time = game.getTimeLeft();
		// The first tap pauses, so ten frames leave the timer unchanged; the second resumes, and
		// ten frames take 30 off, three per frame.
		tap(160, 300);
		frames(10);
		assertEquals(time, game.getTimeLeft());
		tap(160, 300);
		frames(10);
		assertEquals(time - 30, game.getTimeLeft());

		// finishLevel ends the maze without playing it; score and stars are read before saving so
		// they can be compared after continuing.
		game.finishLevel();
		int score = game.getScore().getTotal(), stars = game.getStarsPerLevel()[1];
		tap(view.getWidth() / 2, view.getHeight() * 2 / 3); // the save button
		View intro = activity.findViewById(R.id.IntroView);
		assertEquals(View.VISIBLE, intro.findViewById(R.id.button_continue_game).getVisibility());

		// Continuing builds a new game screen, so enter must run again to get its surface and its
		// game.
		intro.findViewById(R.id.button_continue_game).performClick();
		enter();
		assertEquals(1, game.getLevel());
		assertEquals(2, game.getMazeCount());
		assertEquals(score, game.getScore().getTotal());
		assertEquals(stars, game.getStarsPerLevel()[1]);
		assertEquals(stars, game.getStarsPerLevel()[0]);
		assertEquals("hedge", game.getMaze().getTileset());
		// Continuing consumes the saved game.
		assertFalse(activity.getSavedGameHandler().hasSavedGame());
	}

	@Test
	public void cheatKeysAndStatusBandTapOnceMazeReady() throws Exception {
		play(1);
		frames(90);
		tap(160, 300); // pause
		tap(160, 10); // the status band ends the maze and resumes
		assertEquals(StateTimer.Phase.LEVEL_COMPLETE, game.getPhase().getState());
		frames(80);
		assertEquals(2, game.getMazeCount());
		// Shift+1 opens the exit and sets the first item's kind to 0; the star key then ends the
		// maze again.
		view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0, KeyEvent.META_SHIFT_ON));
		assertTrue(door('E').isOpen());
		assertEquals(0, game.getItems().get(0).getKind());
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR));
		assertEquals(StateTimer.Phase.LEVEL_COMPLETE, game.getPhase().getState());

		back();
		back();
		open(1); // a second game: keys before its maze loads do nothing
		view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0, KeyEvent.META_SHIFT_ON));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR));
		enter();
		// The keys sent before enter found no maze, so the new game is still getting ready.
		assertEquals(StateTimer.Phase.GET_READY, game.getPhase().getState());
	}

	@Test
	public void backTwiceLeavesGame() throws Exception {
		play(1);
		back();
		// The first back only shows a toast and keeps the game; the second returns to the intro
		// and removes the game view.
		assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
		assertNotNull(activity.findViewById(R.id.GameView));
		back();
		assertNotNull(activity.findViewById(R.id.IntroView));
		assertNull(activity.findViewById(R.id.GameView));
	}

	@Test
	public void orientationChangeRebuildsScreenAndGameLocksIt() throws Exception {
		activity.findViewById(R.id.button_play_game).performClick();
		idle();
		View levels = activity.findViewById(R.id.LevelsView);
		// Adding the land qualifier and sending a configuration change rebuilds the level screen
		// as a new view with four columns.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		idle();
		assertNotSame(levels, activity.findViewById(R.id.LevelsView));
		GridView grid = (GridView) activity.findViewById(R.id.LevelsGridView);
		assertEquals(4, grid.getNumColumns());
		grid.performItemClick(null, 0, 0);
		idle();
		// Starting a level locks landscape; leaving the game with two backs returns the
		// orientation to unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		back();
		back();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void rendererErrorDialogWhenMazeBitmapFails() throws Exception {
		// A 20000 by 20000 display makes the maze bitmap fail, so the game shows its renderer
		// error dialog instead.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setWidth(20000);
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(20000);
		play(1);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message is the second child of the dialog content.
		TextView text = (TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(1);
		assertEquals(activity.getString(R.string.maze_renderer_error), text.getText().toString());
	}
}
