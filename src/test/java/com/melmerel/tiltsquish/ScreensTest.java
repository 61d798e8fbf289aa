/*
 * Walks MainActivity's screens outside the game under Robolectric: the level grid, options, help,
 * the more screen, the options menu and the back key. Each test starts from a freshly set-up
 * activity; click performs a view click, then advances the main looper by a second so screen
 * switches and dialogs have appeared. closeDialog presses the right button of any dialog still
 * showing. Some tests build a second activity to prove what was saved, such as options and the
 * debug dialog.
 */
package com.melmerel.tiltsquish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void closeDialog() {
		// MessageDialog keeps its dialog until OK is pressed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			dialog.findViewById(R.id.dialog_button_r).performClick();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// One second of looper time lets delayed screen switches finish before the next lookup.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
	}

	@Test
	public void lockedLevelShowsPointsNeeded() {
		click(R.id.button_play_game);
		GridView grid = (GridView) activity.findViewById(R.id.LevelsGridView);
		// Fifteen levels; the last, at position 14, is locked when no records exist, and its
		// dialog shows the points from Record.thresholdFor(15).
		assertEquals(15, grid.getAdapter().getCount());
		grid.performItemClick(null, 14, 14);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = activity.getString(R.string.level_locked_mf, game.Record.thresholdFor(15));
		assertTrue(dialog.isShowing());
		assertTrue(findText((ViewGroup) dialog.findViewById(R.id.dialog_content), text));
	}

	/**
	 * Looks only at direct children of the group and matches the whole text.
	 */
	private static boolean findText(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof TextView && text.equals(((TextView) group.getChildAt(i)).getText().toString()))
				return true;
		return false;
	}

	@Test
	public void optionsSurviveRestart() {
		click(R.id.button_opts);
		// Options are reached by child index, so these numbers must follow the layout order; the
		// bar at index 1 sets sensitivity to 5.
		ViewGroup options = (ViewGroup) activity.findViewById(R.id.optionsLayout);
		((SeekBar) options.getChildAt(1)).setProgress(5);
		((CheckBox) options.getChildAt(3)).setChecked(false); // sounds
		((CheckBox) options.getChildAt(7)).setChecked(true); // swap tilt axes
		// pause and stop run before the new activity is built, and the new one must read
		// sensitivity 5, sounds off and swapped axes.
		controller.pause().stop();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(5, again.getGameOptions().getSensitivity());
		assertEquals(false, again.getGameOptions().isSoundEnabled());
		assertEquals(true, again.getGameOptions().isSwapAxes());
	}

	@Test
	public void helpShowsPageAndCopyright() {
		click(R.id.button_info);
		WebView web = (WebView) activity.findViewById(R.id.helpWebView);
		// Help loads its page from the app's assets.
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		String copyright = ((TextView) activity.findViewById(R.id.helpCopyright)).getText().toString();
		assertTrue(copyright.startsWith("Tilt Squish v1.0-market"));

		// The debug dialog, closed with back, is built anew for the next activity.
		click(R.id.helpDebug);
		Dialog first = ShadowDialog.getLatestDialog();
		first.onBackPressed();
		ShadowLooper.idleMainLooper();
		controller.pause().stop().destroy();
		// start is reused to build the new controller and activity after the first is destroyed.
		start();
		click(R.id.button_info);
		click(R.id.helpDebug);
		Dialog debug = ShadowDialog.getLatestDialog();
		assertNotSame(first, debug);
		((EditText) ((ViewGroup) debug.findViewById(R.id.dialog_content)).getChildAt(0)).setText("id");
		debug.findViewById(R.id.dialog_button_l).performClick();
		Dialog message = ShadowDialog.getLatestDialog();
		assertTrue(findText((ViewGroup) message.findViewById(R.id.dialog_content), "id=" + activity.getPlayer().getId()));
	}

	@Test
	public void moreOpensWebHighScoresWithDeviceId() {
		// A browser is registered for the exact view intent so that the intent resolves and its
		// start is recorded.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		Uri uri = activity.getSiteLinks().hiscoreUri(activity.getPlayer().getDeviceId());
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), browser);
		click(R.id.button_more);
		click(R.id.button_web_highs);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(uri, started.getData());
		// The link ends with id= and the device id.
		assertTrue(uri.toString().endsWith("id=" + activity.getPlayer().getDeviceId()));
	}

	@Test
	public void optionsMenuSwitchesScreens() {
		// Menu item 1 opens options, item 4 the intro, and item 5 finishes the activity.
		shadowOf(activity).clickMenuItem(1);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertNotNull(activity.findViewById(R.id.OptionsView));
		shadowOf(activity).clickMenuItem(4);
		assertNotNull(activity.findViewById(R.id.IntroView));
		shadowOf(activity).clickMenuItem(5);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyReturnsToIntroThenExits() {
		click(R.id.button_more);
		// From the more screen one back returns to the intro, and a second back there finishes the
		// activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertNotNull(activity.findViewById(R.id.IntroView));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
