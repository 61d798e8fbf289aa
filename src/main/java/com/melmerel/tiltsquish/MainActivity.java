/*
 * Hosts every screen of the game in one activity. onCreate restores player identity, totals and
 * option values from the "preferences" store, and onStop writes the same keys back. Screens
 * (intro, levels, help, more, options and game) are swapped through a TransitionHandler. Each show
 * method asks showContent for its layout and, only if that succeeds, records a tracking path with
 * the application object and wires up the new screen. startGame and showIntro set and clear
 * gameStarted and lock or unlock orientation between them. Other threads reach the UI through
 * showToast and showRendererError, which post messages to handlers.
 */
package com.melmerel.tiltsquish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.game.GameSettings;
import app.game.HiScoreHandler;
import app.game.LevelsAdapter;
import app.game.LogUtil;
import app.game.OrientationHelper;
import app.game.SavedGameHandler;
import app.game.TransitionHandler;
import app.game.UriProvider;

import dialog.MessageDialog;

import game.MazeTest;
import game.Record;

import hiscore.PlayerInfo;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";

	/**
	 * When true, onCreate runs MazeTest over every map before the first screen is shown, and
	 * reports a thrown exception in a dialog instead of failing.
	 */
	private static boolean loadMazeData;

	/**
	 * Fixed ARGB ints for other classes to use. Alpha 0x10 is about 6% opacity, 0x80 about 50% and
	 * 0x40 (in FAINT_HIGHLIGHT) about 25%.
	 */
	public static final int LIGHT_YELLOW = Color.rgb(0xf7, 0xf7, 0x9b);
	public static final int FAINT_SHADOW = Color.argb(0x10, 0, 0, 0);
	public static final int HALF_SHADOW  = Color.argb(0x80, 0, 0, 0);

	public static final int FAINT_HIGHLIGHT = Color.argb(0x40, 255, 255, 255);
	
	public static boolean mazeReady;

	static {
		// Sets the root java.util.logging level for the whole process, so messages below WARNING
		// from any logger using the default handlers are dropped.
		Logger.getLogger("")
			.setLevel(Level.WARNING);
	}

	private SensorManager sensorManager;
	private PowerManager powerManager;
	private UriProvider siteLinks;
	
	private HiScoreHandler levelLoader;

	/**
	 * Both handlers are built with the activity, so they bind to the looper of the main thread
	 * that constructs it. Messages sent to them from other threads are handled there.
	 */
	private ToastHandler toastHandler = new ToastHandler();
	private RendererErrorHandler rendererErrorHandler = new RendererErrorHandler();

	private List<Record> levels;
	/**
	 * Level passed to the last startGame call; the continue button passes -1 to mean the saved
	 * game.
	 */
	private int currentLevel;

	private SavedGameHandler savedGameHandler;
	private PlayerInfo player;
	private int bugsSquished;
	private boolean hasRated;
	private String recentChanges;
	private GameSettings gameOptions = new GameSettings();
	private boolean gameStarted = false;
	/**
	 * Time in milliseconds of the last back press on the game screen. Starting at 0 makes the
	 * first press always show the warning toast.
	 */
	private long lastBackPressTime = 0;
	
	private TransitionHandler screenNavigator;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The number of columns in the levels grid view will change when the orientation changes.
		OrientationHelper.captureOrientation(this);
		refreshScreen();
	}

	/**
	 * Finds the screen on display by looking up each layout's root view id, then shows it again
	 * with transition 0 so it is rebuilt for the new configuration. The game screen is not in the
	 * list, so nothing is redone while a game is shown.
	 */
	public void refreshScreen() {
		if (findViewById(R.id.IntroView) != null)
			showIntro(0);
		else if (findViewById(R.id.LevelsView) != null)
			showLevels(0);
		else if (findViewById(R.id.HelpView) != null)
			showHelp(0);
		else if (findViewById(R.id.MoreView) != null)
			showMore(0);
		else if (findViewById(R.id.OptionsView) != null)
			showOptions(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		String prevVersion, username;
		long deviceId;

		siteLinks = new UriProvider(this);
		screenNavigator = new TransitionHandler(this);

		SharedPreferences settings = getSharedPreferences("preferences", MODE_PRIVATE);

		// prevVersion is null on a first install, so the upgrade message below appears only when
		// a different version was saved earlier.
		prevVersion = settings.getString("version", null);
		username = settings.getString("username", null);
		deviceId = settings.getLong("deviceId", 0);
		// A deviceId of 0 means none was saved. ANDROID_ID is read as a hex number, so "a1" gives
		// 161. A string with a non-hex character, or one of 16 digits whose first is 8 or higher,
		// exceeds the long range and throws, leaving 0. In that case a random value from 0 to
		// Integer.MAX_VALUE - 1 is used. The new id is stored only when onStop runs.
		if (deviceId == 0) {
			String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
			if (android_id != null)
				try {
					deviceId = Long.parseLong(android_id, 16);
				} catch (NumberFormatException e) {
					LogUtil.logDebug(TAG, "Error parsing android_id " + android_id);
				}
			if (deviceId == 0)
				deviceId = (long) (Math.random() * (Integer.MAX_VALUE));
			LogUtil.logDebug(TAG, "created deviceId=" + deviceId);
		}
		// Each default is the value already held, so a missing key keeps the field's 0 or the
		// GameSettings default. swapAxesEnabled alone falls back to a fixed false.
		bugsSquished = settings.getInt("totalBugsSquished", bugsSquished);
		LogUtil.logVerbose(TAG, "totalBugsSquished=" + bugsSquished);
		hasRated = settings.getBoolean("hasRated", false);
		gameOptions.setSensitivity(settings.getInt("tiltSensitivity", gameOptions.getSensitivity()));
		gameOptions.setAutoSubmit(settings.getBoolean("autoSubmitScore", gameOptions.isAutoSubmit()));
		gameOptions.setSoundEnabled(settings.getBoolean("soundEnabled", gameOptions.isSoundEnabled()));
		gameOptions.setVibrationEnabled(settings.getBoolean("vibrateEnabled", gameOptions.isVibrationEnabled()));
		gameOptions.setTextureEnabled(settings.getBoolean("backgroundTextureEnabled", gameOptions.isTextureEnabled()));
		gameOptions.setShadowEnabled(settings.getBoolean("depthEffectEnabled", gameOptions.isShadowEnabled()));
		recentChanges = settings.getString("recentChanges", null);
		gameOptions.setSwapAxes(settings.getBoolean("swapAxesEnabled", false));
		gameOptions.setAmazonDevice(settings.getBoolean("invertSensorEnabled", gameOptions.isAmazonDevice()));
		// username stays null when none was saved.
		player = new PlayerInfo(deviceId, username);

		// onStop stores the current versionName, so this message appears on the first start after
		// a version change and not again. An empty string resource shows nothing.
		if (prevVersion != null && !prevVersion.equals(App.versionName)) {
			String text = getString(R.string.version_upgrade_text);
			if (!TextUtils.isEmpty(text))
				MessageDialog.showMessage(MainActivity.this, null, android.R.drawable.ic_dialog_info, text, 0);
		}

		// requestWindowFeature must be called before setContentView
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		savedGameHandler = new SavedGameHandler(this);
	    levelLoader = new HiScoreHandler(this);
		// This list is loaded once; showLevels and the level grid click handler both read the same
		// instance.
		levels = levelLoader.loadLevelResults();

		// Captures the orientation before any screen is built, since showLevels reads it to choose
		// the column count.
		OrientationHelper.captureOrientation(this);

		if (loadMazeData) {
			MazeTest tester = new MazeTest();
			try {
				tester.testAllMaps(this);
			}
			catch (Exception ex) {
				LogUtil.logErrorWithCause(TAG, "Error in maze data", ex);
				MessageDialog.showMessage(MainActivity.this, App.appName, R.drawable.icon,
						"Invalid Maze data:\n" + ex.getMessage(), 0);
			}
		}

		// Everything showIntro reads, such as savedGameHandler, must be created before this point.
		setContentView(R.layout.main);
		showIntro(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 0 to 5 are exactly the cases in onOptionsItemSelected, so the two must change
		// together.
		menu.add(0, 0, 0, "Info")
			.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, "Options")
			.setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, 2, 2, "More")
			.setIcon(R.drawable.menu_sp);
		menu.add(0, 3, 3, "Visit web page")
			.setIcon(android.R.drawable.ic_menu_view);
		menu.add(0, 4, 4, "Intro screen")
			.setIcon(android.R.drawable.ic_menu_revert);
		menu.add(0, 5, 5, "Exit")
			.setIcon(R.drawable.menu_exit);
		return true;
	}

	/**
	 * Hands collected tracking data to the application for dispatch once the activity is torn
	 * down.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		((App)getApplication())
			.dispatchAnalytics();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key counts, so auto-repeat is ignored. On the intro
		// screen back finishes the activity; on any screen other than the game it returns to the
		// intro.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ViewFlipper flipper;
			View view;
			flipper = (ViewFlipper)findViewById(R.id.viewFlipper);
			view = flipper.getCurrentView();
			if (view.findViewById(R.id.GameView) != null) {
				long currentTime = System.currentTimeMillis();
				// Example: a press at 10000 ms shows the toast, and a press at 15000 ms is 5000 ms
				// later and toasts again. A press at 17000 ms is within 4000 ms of the previous
				// one and ends the game. The time is saved on every press.
				if (currentTime - lastBackPressTime < 4000)
					// Back pressed again within 4 seconds. Stop game and show intro page
					showIntro(2);
				else
					showToast(getResources().getString(R.string.press_back_again));
				lastBackPressTime = currentTime;
				return true;
			}
			else if (view.findViewById(R.id.IntroView) != null) {
				exitGame();
				return true;
			}
			else {
				showIntro(2);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 0:
			showHelp(1);
			break;
		case 1:
			showOptions(1);
			break;
		case 2:
			showMore(1);
			break;
		// The "/webpage" path is tracked even if no app can open the link.
		case 3:
			openUri("/webpage", siteLinks.webpageUri());
			break;
		case 4:
			showIntro(0);
			break;
		case 5:
			exitGame();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Keys mirror those read in onCreate, and commit writes synchronously before onStop
		// returns. Storing "version" here is what limits the upgrade message to one showing.
		SharedPreferences settings = getSharedPreferences("preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("version", App.versionName);
		editor.putString("username", player.getUsername());
		editor.putLong("deviceId", player.getDeviceId());
		editor.putInt("totalBugsSquished", bugsSquished);
		editor.putBoolean("hasRated", hasRated);
		editor.putInt("tiltSensitivity", gameOptions.getSensitivity());
		editor.putBoolean("autoSubmitScore", gameOptions.isAutoSubmit());
		editor.putBoolean("soundEnabled", gameOptions.isSoundEnabled());
		editor.putBoolean("vibrateEnabled", gameOptions.isVibrationEnabled());
		editor.putBoolean("backgroundTextureEnabled", gameOptions.isTextureEnabled());
		editor.putBoolean("depthEffectEnabled", gameOptions.isShadowEnabled());
		editor.putBoolean("swapAxesEnabled", gameOptions.isSwapAxes());
		editor.putBoolean("invertSensorEnabled", gameOptions.isAmazonDevice());
		editor.putString("recentChanges", recentChanges);
		editor.commit();
	}

	//--------------------------------- Getters ------------------------------------

	public GameSettings getGameOptions() {
		return gameOptions;
	}

	public List<Record> getLevels() {
		return levels;
	}

	public HiScoreHandler getLevelLoader() {
		return levelLoader;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public SavedGameHandler getSavedGameHandler() {
		return savedGameHandler;
	}

	public SensorManager getSensorManager() {
		return sensorManager;
	}

	public PowerManager getPowerManager() {
		return powerManager;
	}

	public int getBugsSquished() {
		return bugsSquished;
	}

	/**
	 * No bound is checked, so a running total past Integer.MAX_VALUE wraps to a negative value
	 * before onStop saves it.
	 */
	public void addBugsSquished(int count) {
		bugsSquished += count;
	}

	public String getRecentChanges() {
		return recentChanges;
	}

	public void setRecentChanges(String changes) {
		recentChanges = changes;
	}

	public PlayerInfo getPlayer() {
		return player;
	}

	public UriProvider getSiteLinks() {
		return siteLinks;
	}

	//-------------------------------- UI support ----------------------------------

	public void showHelp(int transition) {
		// When showContent refuses the swap, the screen is not tracked.
		if (!screenNavigator.showContent(R.layout.help, transition, true))
			return;
		((App)getApplication())
			.trackScreen("/help");
	}

	public void showMore(int transition) {
		if (!screenNavigator.showContent(R.layout.more, transition, true))
			return;
		((App)getApplication())
			.trackScreen("/more");
	}

	public void showOptions(int transition) {
		if (!screenNavigator.showContent(R.layout.options, transition, true))
			return;
		((App)getApplication())
			.trackScreen("/options");
	}

	public void showIntro(int transition) {
		final Button playGameButton, continueGameButton;
		View introView, infoButton;

		// Everything below runs only once the intro layout is in place; the button listeners are
		// attached again on every showing.
		if (!screenNavigator.showContent(R.layout.intro, transition, true))
			return;

		LogUtil.logDebug(TAG, "ShowIntro");
		// Clearing gameStarted lets the next startGame call open the game layout, and unlocking
		// undoes the lock set in startGame.
		gameStarted = false;

		OrientationHelper.unlockOrientation(this);

		((App)getApplication())
			.trackScreen("/intro");

		introView = findViewById(R.id.IntroView);

		playGameButton = (Button)introView.findViewById(R.id.button_play_game);
		playGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLevels(1);
			}
		});

		continueGameButton = (Button)introView.findViewById(R.id.button_continue_game);
		continueGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame(-1);
			}
		});

		infoButton = introView.findViewById(R.id.button_info);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp(1);
			}
		});

		((Button)introView.findViewById(R.id.button_opts))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOptions(1);
				}
		});

		((Button)introView.findViewById(R.id.button_more))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMore(1);
				}
		});

		((Button)introView.findViewById(R.id.button_exit))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitGame();
				}
		});

		// The continue button becomes visible only when a saved game exists. The play button is
		// then given the info button's height.
		if (savedGameHandler.hasSavedGame()) {
			playGameButton.getLayoutParams().height = infoButton.getLayoutParams().height;
			continueGameButton.setVisibility(View.VISIBLE);
		}
	}

	public void exitGame() {
		LogUtil.logDebug(TAG, "Exit Game");
		finish();
	}

	public void showLevels(int transition) {
		final View levelsView;
		final GridView gridView;

		if (!screenNavigator.showContent(R.layout.levels, transition, true))
			return;

		LogUtil.logDebug(TAG, "Show GameResults Levels GridView");

		levelsView = findViewById(R.id.LevelsView);

		gridView = (GridView)levelsView.findViewById(R.id.LevelsGridView);
		// Landscape gets 4 columns; otherwise the layout's own column count is kept. The value
		// read is the one last captured in onCreate or onConfigurationChanged.
		if (OrientationHelper.orientation == Configuration.ORIENTATION_LANDSCAPE)
			gridView.setNumColumns(4);
		gridView.setAdapter(new LevelsAdapter(this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions start at 0 and levels at 1, so position 2 is level 3. A locked
				// level shows the points it needs, from Record.thresholdFor, instead of starting.
				int level = position + 1;
				if (Record.canUnlock(levels, level))
					startGame(level);
				else {
					int points = Record.thresholdFor(level);
					MessageDialog.showMessage(MainActivity.this, null, android.R.drawable.ic_dialog_alert,
							getString(R.string.level_locked_mf, points), 0);
				}
			}
		});

        int totalScore = Record.sumPoints(levels);
        int totalStars = Record.sumStars(levels);
        // Totals stay hidden until some points exist; only then is the stars text made visible.
        if (totalScore > 0) {
        	((TextView)levelsView.findViewById(R.id.LevelsTotalScoreText))
        		.setText("Total Score: " + totalScore);
        	TextView view = (TextView)levelsView.findViewById(R.id.LevelsTotalStarsText);
        	view.setText("" + totalStars);
        	view.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * gameStarted is set only after the layout swap succeeds, and it makes later calls return
	 * until showIntro clears it. currentLevel is assigned before that check, so it changes even
	 * when the call returns early. A level of 0 or less is tracked as a restore rather than a
	 * level number.
	 */
	public synchronized void startGame(int level) {
		currentLevel = level;
		if (gameStarted)
			return;
		if (!screenNavigator.showContent(R.layout.game, 0, false))
			return;

		LogUtil.logDebug(TAG, "Start Game level " + level);

		gameStarted = true;
		// Orientation stays locked for the whole game, using the value loaded from
		// invertSensorEnabled.
		OrientationHelper.lockOrientation(this, gameOptions.isAmazonDevice());

		if (level > 0)
			((App)getApplication())
				.trackScreen("/gamelevel-" + level);
		else
			((App)getApplication())
				.trackScreen("/gamerestore");
	}

	/**
	 * The vibration setting is not checked here, so callers must check it.
	 */
	public void vibrate() {
		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 100 milliseconds
		vibrator.vibrate(100);
	}

	/**
	 * Callable from any thread: the text travels in the message bundle under "text", and
	 * ToastHandler makes the toast on the main thread.
	 */
	public void showToast(String message) {
		Message m = Message.obtain();
		Bundle b = new Bundle();
		b.putString("text", message);
		m.setData(b);
		toastHandler.sendMessage(m);
	}

	private class ToastHandler extends Handler {
		@Override
		public void handleMessage(Message m) {
			Bundle b = m.getData();
			Toast.makeText(MainActivity.this, b.getString("text"), Toast.LENGTH_SHORT)
				.show();
		}
	}

	/**
	 * The message text is packed but never read. RendererErrorHandler always shows the fixed
	 * maze_renderer_error string.
	 */
	public void showRendererError(String message) {
		Message m = Message.obtain();
		Bundle b = new Bundle();
		b.putString("text", message);
		m.setData(b);
		rendererErrorHandler.sendMessage(m);
	}

	private class RendererErrorHandler extends Handler {
		@Override
		public void handleMessage(Message m) {
			MessageDialog.showMessage(MainActivity.this, null, android.R.drawable.ic_dialog_alert,
					getString(R.string.maze_renderer_error), 0);
		}
	}

	/**
	 * The tracking path is recorded even when no installed app can handle the intent. In that case
	 * nothing opens and no error is shown.
	 */
	public void openUri(String trackingName, Uri uri) {
		LogUtil.logVerbose(TAG, "Show Uri " + trackingName + " : " + uri);
		((App)getApplication())
			.trackScreen(trackingName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
			startActivity(intent);
	}
}
