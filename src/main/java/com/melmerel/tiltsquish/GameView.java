/*
 * Runs the tilt-maze game on a SurfaceView. The constructor builds a LevelController, either fresh
 * or restored from saved Properties. surfaceCreated sizes the tiles and HUD, then starts a
 * GameLoop thread with this view as its listener: update() advances the game and render() draws a
 * frame. The controller calls back into onMazeLoaded, which rebuilds every renderer, and into the
 * event methods, which play sounds. The accelerometer feeds a tilt target, and touches pause, save
 * or leave. onGameOver updates the level records and posts a message to ScoreHandler, which shows
 * the summary and may offer a high-score submission.
 */
package com.melmerel.tiltsquish;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.game.DirectionRenderer;
import app.game.ItemRenderer;
import app.game.LevelMarker;
import app.game.LogUtil;
import app.game.MazeRenderer;
import app.game.OrientationHelper;
import app.game.PlayerRenderer;
import app.game.ResourceHandler;
import app.game.TextRenderer;
import app.game.ThemeAssets;

import dialog.HighScoreDialog;

import game.Bug;
import game.Door;
import game.FloatingText;
import game.GameListener;
import game.GameLoop;
import game.LevelController;
import game.Maze;
import game.Pickup;
import game.Record;
import game.StateTimer;

import java.util.Properties;
import java.util.Vector;

/**
 * Draws the game, takes touch, key and accelerometer input, and receives the game loop and game
 * event callbacks. The renderer vectors, squareSize, hudHeight and paused are shared by the
 * drawing, input and surface callbacks.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, View.OnKeyListener, GameLoop.Listener, GameListener, SensorEventListener {
  /**
   * When set, drawFrame plots the maze's last hit point as a red dot.
   */
  public static boolean showDebugPoints = false;
  /**
   * When set, drawFrame prints the tilt target, player velocity and star streak below the HUD.
   */
  public static boolean showDebugText = false;

  /**
   * Created with the view as a field, so it is bound to the looper of the thread that constructs
   * the view. onGameOver therefore passes its results here as a message instead of touching the
   * layout itself.
   */
  private class ScoreHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      // These keys must match the ones onGameOver puts into the message Bundle; a missing key
      // reads as 0, false or null.
      int levelnum = msg.getData().getInt("level");
      int score = msg.getData().getInt("score");
      int[] starsLevel = msg.getData().getIntArray("starsLevel");
      int starsMax = msg.getData().getInt("starsMax");
      int totalScore = msg.getData().getInt("totalScore");
      int totalStars = msg.getData().getInt("totalStars");
      boolean updated = msg.getData().getBoolean("updated");

      // get ref to layout:
      ViewGroup gameFrame = (ViewGroup) activity.findViewById(R.id.GameFrame);

      // inflate ScoreSummary
      LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // The view is inflated with no parent, so its layout params are set explicitly below.
      // Margins of hudHeight place it below the status bar and indent it by the same amount.
      ScoreSummaryView scoreSummary = (ScoreSummaryView) layoutInflater.inflate(R.layout.score_summary, null);
      RelativeLayout.LayoutParams ss = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      ss.topMargin = hudHeight;
      ss.leftMargin = hudHeight;
      scoreSummary.showSummary(levelnum, score, starsLevel, starsMax, updated);
      scoreSummary.setVisibility(View.VISIBLE);
      gameFrame.addView(scoreSummary, ss);

      // check for highscore
      if (updated) {
        // score was saved
        activity.getLevelLoader().saveLevelResults(activity, activity.getLevels());

        // if qualified for highscores
        if (totalScore >= 2500) {

          // check login
          if (activity.getGameOptions().isAutoSubmit() && activity.getPlayer().isLoggedIn()) {
            // Submits without asking only when auto-submit is on and the player is logged in;
            // otherwise the submit dialog lets the user decide.
            activity.getLevelLoader().submitScore(activity.getPlayer(), totalScore, totalStars, "", 0, true);
          } else {
            HighScoreDialog.showHighScoreSubmit(activity, totalScore, totalStars, "", 0);
          }
        }

      }

    }
  }

  /**
   * Must be created on the thread that owns the UI, because handleMessage inflates and adds views.
   */
  private ScoreHandler handler = new ScoreHandler();

  private MainActivity activity;
  private ResourceHandler assets;
  private SurfaceHolder surfaceHolder;
  private PowerManager.WakeLock wakeLock;
  /**
   * Volatile because surfaceCreated and surfaceDestroyed replace it while onGameOver, called from
   * the game side, reads it to stop the loop.
   */
  private volatile GameLoop gameLoop;
  private LevelController game;
  private MazeRenderer mazeRenderer;
  private TextRenderer textRenderer;
  private PlayerRenderer playerRenderer;
  /**
   * Item, door and bug renderers are rebuilt by onMazeLoaded for each maze and iterated by
   * drawFrame and drawStatusBar.
   */
  private Vector<LevelMarker> items = new Vector<LevelMarker>();
  private Vector<ItemRenderer> doors = new Vector<ItemRenderer>();
  private Vector<DirectionRenderer> bugs = new Vector<DirectionRenderer>();

  /**
   * Set by a tap during play or by surfaceDestroyed, and cleared by the next tap. While set,
   * update() skips game.updateFrames() and the "Paused" banner shows.
   */
  private boolean paused = false;

  /**
   * Sound IDs returned by load(); playback is guarded by the sound option at each call site.
   */
  private SoundPool soundPool;
  private int keySound;
  private int clockSound;
  private int powerupSound;
  private int trappedSound;
  private int squishSound;
  private int ouchSound;
  private int congratsSound;

  /**
   * Set in surfaceCreated from the display size; every renderer and HUD measurement scales from
   * it.
   */
  private int squareSize; // size of 1 tile
  private int hudHeight; // should be = square_size *2

  /**
   * Index 0 is the shared blink frame; index 1 is paired with it for the last bug and index 2 for
   * the exit.
   */
  private Drawable[] indicators = new Drawable[3];
  private Drawable crossedDrawable;
  private Paint shapePaint = new Paint(); // paint for shapes
  private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * Time of the last accepted accelerometer reading, used to drop readings under 50 ms apart.
   */
  private long lastSensorTime; // throttle

  /**
   * Result of the last trySaveGame call.
   */
  private boolean gameSaved;
  /**
   * Built in surfaceCreated and shared by drawFrame, which draws the save button in it, and
   * onTouch, which hit-tests taps against it.
   */
  private Rect saveButtonRect;
  private Drawable starOn, starOff;
  private Drawable saveButton;

  /**
   * The context must be a MainActivity, since the cast would fail otherwise and many calls go
   * through activity.
   */
  public GameView(Context context, AttributeSet attrs) {
    super(context, attrs);
    activity = (MainActivity) context;

    LogUtil.logDebug("GameView", "Create GameView");

    // register our interest in hearing about changes to our surface
    surfaceHolder = getHolder();
    surfaceHolder.addCallback(this);

    setFocusable(true);
    setFocusableInTouchMode(true);
    setOnTouchListener(this);
    setOnKeyListener(this);

    Resources res = context.getResources();

    assets = new ResourceHandler(getContext());
    crossedDrawable = res.getDrawable(R.drawable.strikethrough);
    indicators[0] = res.getDrawable(R.drawable.indicator0);
    indicators[1] = res.getDrawable(R.drawable.indicator1);
    indicators[2] = res.getDrawable(R.drawable.indicator2);
    starOn = res.getDrawable(R.drawable.star_on);
    starOff = res.getDrawable(R.drawable.star_off);
    saveButton = res.getDrawable(R.drawable.button_save);

    // Up to 5 streams play at once. The load() calls return at once with IDs; a sound played
    // before its load completes may not be heard.
    soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    keySound = soundPool.load(context, R.raw.tick, 1);
    clockSound = soundPool.load(context, R.raw.clock, 1);
    powerupSound = soundPool.load(context, R.raw.powerup, 1);
    trappedSound = soundPool.load(context, R.raw.trapped, 1);
    squishSound = soundPool.load(context, R.raw.squish, 1);
    ouchSound = soundPool.load(context, R.raw.ouch, 1);
    congratsSound = soundPool.load(context, R.raw.congrats, 1);

    // Cleared until onMazeLoaded has built all renderers; onKey and the HUD tap in onTouch check
    // it.
    MainActivity.mazeReady = false;
    // A negative current level means "resume". The saved state is deleted right after it is
    // loaded, so a saved game can be resumed only once.
    if (activity.getCurrentLevel() < 0) {
      // Restore Game Here
      LogUtil.logVerbose("GameView", "Restore previously saved game");
      Properties state = activity.getSavedGameHandler().loadGame();
      game = new LevelController(this, state);
      // clear it after restored
      activity.getSavedGameHandler().deleteSavedGame();
    } else {
      // start fresh game
      LogUtil.logVerbose("GameView", "Initialize new game");
      game = new LevelController(this, activity.getCurrentLevel(), 1);
    }
  }

  /**
   * Draws layers in order, so later ones cover earlier ones: shadow, items, doors, bugs, player,
   * maze walls, popups, markers, banners, then the status bar.
   */
  private void drawFrame(Canvas canvas) {
    if(game == null || game.isLoading()) {
      // not ready to draw yet
      return;
    }

    canvas.drawColor(MainActivity.LIGHT_YELLOW);
    // The offsets scroll a 25-tile maze so the player stays in view. oy0 adds hudHeight so the
    // maze starts below the status bar.
    int ox0 = -playerRenderer.horizontalOffset(squareSize * 25, getWidth());
    int oy0 = -playerRenderer.verticalOffset(squareSize * 25, getHeight() - hudHeight) + hudHeight;

    float[] target = game.getTarget();

    // shift the shadow against the tilt direction
    int shadowshift_x = 0;
    int shadowshift_y = 0;
    if (activity.getGameOptions().isShadowEnabled()) {
      int shadowOffset = 3;
      // The shadow moves 3/32 of the tilt target; for example, target[0] = 64 gives round(64 * 3 /
      // 32) = 6 px. The shadow is shifted minus this and the walls plus this, so they separate by
      // twice the shift.
      shadowshift_x = Math.round(target[0] * shadowOffset / 32);
      shadowshift_y = Math.round(target[1] * shadowOffset / 32);
    }
    mazeRenderer.drawShadow(canvas, ox0 - shadowshift_x, oy0 - shadowshift_y);

    for (int ii = 0; ii < items.size(); ++ii) {
      items.elementAt(ii).draw(canvas, ox0, oy0);
    }
    for (int ii = 0; ii < doors.size(); ++ii) {
      doors.elementAt(ii).draw(canvas, ox0, oy0);
    }
    for (DirectionRenderer renderer : bugs) {
      renderer.draw(canvas, ox0, oy0);
    }

    playerRenderer.draw(canvas, ox0, oy0);

    mazeRenderer.drawMaze(canvas, ox0 + shadowshift_x, oy0 + shadowshift_y);

    for (FloatingText label : game.getPopups()) {
      textRenderer.drawLabel(canvas, label, ox0, oy0);
    }

    // With one bug left, a marker points at it; with none left, markers point at every door whose
    // key is 'E'.
    if (game.getMaze().countActiveBugs() == 1) {
      Bug lone = game.getMaze().getLoneBug();
      // found
      for (DirectionRenderer entry : bugs) {
        if (lone == entry.getModel()) {
          // Screen position of this bug, using the same maze offsets as drawing.
          int[] pt = entry.position(ox0, oy0);
          int bx = pt[0];
          int by = pt[1];

          // draw flashing red/green indicator to show where remaining bug is
          drawBlinkingMarker(canvas, bx, by, indicators[0], indicators[1]);
        }
      }
    } else if (game.getMaze().countActiveBugs() == 0) {
      // find exit

      for (ItemRenderer entry : doors) {
        if (entry.getModel().getKey() == 'E') {
          int[] pt = entry.position(ox0, oy0);
          int bx = pt[0];
          int by = pt[1];

          drawBlinkingMarker(canvas, bx, by, indicators[0], indicators[2]);
        }
      }

    }

    // draw LevelOverlay
    float fade = 0;
    // fade is progress * 8 capped at 1, so banners reach full size after the first eighth of a
    // phase; progress 0.05 gives 0.4. It stays 0 when there is no phase state.
    if (game.getPhase().getState() != null) {
      fade = Math.min(1, game.getPhase().getProgress() * 8);
    }
    // The title and "Get Ready..." banners show only while the GET_READY phase is still running.
    if (game.getPhase().getState() == StateTimer.Phase.GET_READY &&
       !game.getPhase().isDone()) {
      if (game.isFinalLevel()) {
        drawBanner(canvas, "BONUS LEVEL",
            getWidth() / 2, getHeight() / 2 - squareSize * 2,
            fade);
      } else {
        drawBanner(canvas, "Maze " + game.getMazeCount(),
            getWidth() / 2, getHeight() / 2 - squareSize * 2,
            fade);
      }

      drawBanner(canvas, "Get Ready...", getWidth() / 2, getHeight() / 2, fade);
    } else if (game.getPhase().getState() == StateTimer.Phase.LEVEL_COMPLETE &&
       !game.getPhase().isDone()) {

      // The headline depends on stars: all earned gives "Perfect", one short gives "Nice",
      // anything else gives "Done!".
      if (game.getStarsEarned() == game.getStarCount()) {
        drawBanner(canvas, "* Perfect *",
            getWidth() / 2, getHeight() / 2 - squareSize * 2,
            fade);
      } else if (game.getStarsEarned() == game.getStarCount() - 1) {
        drawBanner(canvas, "* Nice *",
            getWidth() / 2, getHeight() / 2 - squareSize * 2,
            fade);
      } else {
        drawBanner(canvas, "Done!",
            getWidth() / 2, getHeight() / 2 - squareSize * 2,
            fade);
      }

      // The star row is centred: with 3 stars, s = 40 and width 800, stars_x0 = 400 - 60 = 340, so
      // the stars start at 340, 380 and 420. The first getStarsEarned() stars use the lit image.
      if (game.getStarsEarned() > 0) {
        int s = squareSize;
        int stars_x0 = getWidth() / 2 - game.getStarCount() * s / 2;
        int stars_y0 = getHeight() / 2 - squareSize * 4;
        for (int ii = 0; ii < game.getStarCount(); ++ii) {
          Drawable d;
          int x = stars_x0 + s * ii;
          int y = stars_y0;
          if (game.getStarsEarned() > ii) {
            starOn.setBounds(x, y, x + s, y + s);
            d = starOn;
          } else {
            starOff.setBounds(x, y, x + s, y + s);
            d = starOff;
          }
          d.draw(canvas);
        }
      }

      // The button shows under the same mazeCount < 4 test that onTouch applies before saving.
      if (game.getMazeCount() < 4) {
        saveButton.setBounds(saveButtonRect);
        saveButton.draw(canvas);
      }

    } else if (game.getPhase().getState() == StateTimer.Phase.DEAD &&
        game.getTimeLeft() <= 0 &&
        !game.isGameOver()) {

      drawBanner(canvas, "Out of Time",
          getWidth() / 2, getHeight() / 2 + squareSize * 2,
          fade);
    } else if (paused) {

      drawBanner(canvas, "Paused",
          getWidth() / 2, getHeight() / 2 + squareSize * 2,
          fade);
    }

    // Drawn in addition to any banner above, lower on the screen.
    if (game.isGameOver()) {
      drawBanner(canvas, "touch to continue",
          getWidth() / 2, getHeight() / 2 + squareSize * 4,
          fade);
    }

    // The status bar is drawn last so that maze content scrolled under the HUD is covered.
    drawStatusBar(canvas);

    if (showDebugText) {
      textPaint.setColor(Color.BLACK);
      textPaint.setTextSize(12);
      textPaint.setStyle(Paint.Style.FILL);
      // The debug text paints use fixed pixel sizes and offsets below the HUD.
      canvas.drawText("T: " + target[0] + "," + target[1], 10, 20 + hudHeight, textPaint);
      canvas.drawText("V: " + playerRenderer.getModel().getVelocityX() + "," + playerRenderer.getModel().getVelocityY(), 10, 40 + hudHeight, textPaint);
      int[] streak = game.getStarsPerLevel();
      int max = game.getMaxStars();
      canvas.drawText("S: " + streak[0] + "/" + max, 10, 60 + hudHeight, textPaint);
    }

    // The multiply comes before both integer divisions, so 1080 model units map to one tile. With
    // squareSize 36, a point of 1080 lands 36 px from the origin.
    if (showDebugPoints) {
      int[] point = game.getMaze().getHitPoint();
      if (point != null) {

        int px = ox0 + point[0] * squareSize / 36 / 30;
        int py = oy0 + point[1] * squareSize / 36 / 30;
        shapePaint.setColor(Color.RED);
        shapePaint.setStrokeWidth(3);
        canvas.drawPoint(px, py, shapePaint);
        shapePaint.setStrokeWidth(0);
      }
    }
  }

  /**
   * zoom scales the whole banner, so a fade below 1 makes it grow into place. With squareSize 40
   * and zoom 1, text_size is 36, the font is 27 px and the box is 36 px tall.
   */
  private void drawBanner(Canvas canvas, String text, int cx, int cy, float zoom) {
    int text_size = (int) (0.9f * squareSize * zoom);
    // width is slightly more than height, so include margin of 1/4
    textPaint.setTextSize(3 * text_size / 4);
    // The cast applies before * 5 / 4, so the measured width is truncated first, then widened by a
    // quarter for margins.
    int w = (int) textPaint.measureText(text) * 5 / 4;
    int h = text_size;
    RectF r = new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    textPaint.setColor(Color.argb(128, 255, 255, 255));
    textPaint.setStyle(Paint.Style.FILL);
    canvas.drawRoundRect(r, text_size / 5, text_size / 5, textPaint);
    textPaint.setColor(Color.BLUE);
    textPaint.setStyle(Paint.Style.STROKE);
    // The border is 1.5 density-independent pixels wide.
    textPaint.setStrokeWidth(1.5f * this.getResources().getDisplayMetrics().density);
    canvas.drawRoundRect(r, text_size / 5, text_size / 5, textPaint);
    textPaint.setStrokeWidth(0);
    textPaint.setStyle(Paint.Style.FILL);

    // The paint is left centre-aligned and in fill style; drawStatusBar sets its own alignment
    // before drawing text.
    textPaint.setTextAlign(Paint.Align.CENTER);
    // Offsetting the baseline by a quarter of the box height roughly centres the glyphs
    // vertically.
    canvas.drawText(text, cx, cy + text_size / 4, textPaint);
  }

  /**
   * The target is clamped into the play area, inset by half a tile and kept below the HUD. A
   * marker is drawn only if clamping moved it, so targets already on screen get none.
   */
  private void drawBlinkingMarker(Canvas canvas, int bx, int by, Drawable left, Drawable right) {
    // draw flashing indicator at the screen edge when the target is off-screen
    final int OFF_SCREEN_MARGIN = squareSize / 2;

    boolean visible = false; // set when the position had to be clamped

    final int MAX_X = getWidth() - OFF_SCREEN_MARGIN;
    final int MAX_Y = getHeight() - OFF_SCREEN_MARGIN;
    final int MIN_X = OFF_SCREEN_MARGIN;
    final int MIN_Y = hudHeight + OFF_SCREEN_MARGIN;
    if (bx < MIN_X) {
      bx = MIN_X;
      visible = true;
    } else if (bx > MAX_X) {
      bx = MAX_X;
      visible = true;
    }
    if (by < MIN_Y) {
      by = MIN_Y;
      visible = true;
    } else if (by > MAX_Y) {
      by = MAX_Y;
      visible = true;
    }

    if (visible) {
      // The two drawables swap every 45 frames: frames 0–44 show left, 45–89 show right, and so
      // on.
      if (game.getFramesPlayed() / 45 % 2 == 0) {

        int s = squareSize;
        left.setBounds(bx - s / 2, by - s / 2, bx + s / 2, by + s / 2);
        left.draw(canvas);
      } else {
        int s = squareSize;
        right.setBounds(bx - s / 2, by - s / 2, bx + s / 2, by + s / 2);
        right.draw(canvas);
      }
    }
  }

  /**
   * Paints the HUD band of height hudHeight: bug icons, time bar, score, level and maze number,
   * and the star streak.
   */
  private void drawStatusBar(Canvas canvas) {
    shapePaint.setColor(MainActivity.LIGHT_YELLOW);
    shapePaint.setStyle(Paint.Style.FILL);
    canvas.drawRect(0, 0, getWidth(), hudHeight, shapePaint);

    shapePaint.setStyle(Paint.Style.STROKE);
    shapePaint.setColor(Color.DKGRAY);
    canvas.drawLine(0, hudHeight, getWidth(), hudHeight, shapePaint);

    int ii = 0;
    for (DirectionRenderer entry : bugs) {
      // Icons are laid out right to left, each 3/4 tile wide. With width 800 and s = 40, the first
      // is at 800 - 10 - 30 = 760 and the second at 730.
      int x = getWidth() - squareSize / 4 - (++ii) * squareSize * 3 / 4;
      int y = squareSize / 3;
      int w = squareSize * 3 / 4;
      int h = squareSize * 3 / 4;
      entry.drawIcon(canvas, x, y, w, h);
      // Bugs that are no longer active are struck through.
      if (!entry.getModel().isActive()) {
        crossedDrawable.setBounds(x, y, x + w, y + h);
        crossedDrawable.draw(canvas);
      }
    }

    // draw time bar
    int x0 = (int) (0.85f * getWidth());

    // The bar spans 85% of the width and is centred, with the remaining 15% split equally on both
    // sides.
    int left = (getWidth() - x0) / 2;
    int top = squareSize * 4 / 3;
    int bottom = top + squareSize / 3;
    // The fraction of time left is clamped at 0 so an overrun draws an empty bar rather than one
    // reaching backwards.
    float timeLeft = (float) game.getTimeLeft() / game.getMaze().getMaxTime();
    if (timeLeft < 0) {
      timeLeft = 0;
    }
    shapePaint.setColor(Color.RED);
    shapePaint.setStyle(Paint.Style.FILL);
    canvas.drawRect(left, top, left + (int) (x0 * timeLeft), bottom, shapePaint);
    // A translucent layer over the lower half of the filled part gives the bar a shaded look.
    shapePaint.setColor(MainActivity.FAINT_SHADOW);
    canvas.drawRect(left, top + (squareSize / 3) / 2, left + (int) (x0 * timeLeft), bottom, shapePaint);
    shapePaint.setColor(Color.BLACK);
    shapePaint.setStyle(Paint.Style.STROKE);
    // The outline always spans the full bar length, however much time is left.
    canvas.drawRect(left, top, left + x0, bottom, shapePaint);

    // draw scores
    x0 = left + 2 * squareSize;
    int y1 = squareSize + squareSize / 6; // level score top
    int y2 = squareSize * 13 / 12; // level info bottom

    textPaint.setTextAlign(Paint.Align.LEFT);
    shapePaint.setStyle(Paint.Style.FILL);
    textPaint.setTextSize(squareSize);

    // Draw Score
    textPaint.setColor(Color.DKGRAY);
    // The score is drawn first in dark grey, 1 px up and left, as a shadow under the coloured
    // copy.
    canvas.drawText(game.getScore().getShown() + "", x0 - 1, y1 - 1, textPaint);
    textPaint.setColor(0xFFE89710);
    canvas.drawText(game.getScore().getShown() + "", x0, y1, textPaint);

    // Draw Level Info
    textPaint.setTextSize(squareSize * 5 / 8);
    textPaint.setColor(0xFFE88250);
    // The label "L<level> " is followed by a small ball icon with the maze number centred over it.
    String levelName = "L" + game.getLevel() + " ";
    canvas.drawText(levelName, left, y2, textPaint);
    String count = String.valueOf(game.getMazeCount());
    int mazeIconLeft = left + (int) textPaint.measureText(levelName);
    // The icon box is 5/8 of a tile square and sits right after the measured label text.
    Rect mazeArea = new Rect(mazeIconLeft, y1 - squareSize * 5 / 8,
        left + (int) (textPaint.measureText(levelName) + squareSize * 5 / 8), y1);
    playerRenderer.drawInBounds(canvas, mazeArea);
    textPaint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(count, mazeArea.centerX(), y2, textPaint);

    int streak[] = game.getStarsPerLevel();
    // draw stars
    if (streak[0] > 0) {
      starOn.setBounds(getWidth() / 2 - squareSize / 2, y1 - squareSize, getWidth() / 2 + squareSize / 2, y1);
      starOn.draw(canvas);

      String count2 = "" + streak[0];
      textPaint.setTypeface(Typeface.DEFAULT_BOLD);
      textPaint.setTextSize(3 * squareSize / 4);
      canvas.drawText(count2, getWidth() / 2, y1 - squareSize / 6, textPaint);
      textPaint.setTypeface(Typeface.DEFAULT);
    }

    textPaint.setTextAlign(Paint.Align.LEFT);// reset default
  }

  /**
   * lockCanvas returns null when the surface is not available; the frame is then skipped without
   * posting.
   */
  private void renderFrame() {
    Canvas canvas = surfaceHolder.lockCanvas(null); // use full screen canvas
    if (canvas != null) {
      drawFrame(canvas);
      surfaceHolder.unlockCanvasAndPost(canvas); // display canvas on screen
    }
  }

  /**
   * Saves only while fewer than 5 mazes have been reached. gameSaved is reset first, so a refused
   * or failed save returns false.
   */
  private boolean trySaveGame() {
    gameSaved = false;
    int mazeCount = game.getMazeCount();
    if (mazeCount < 5) {
      Properties props = game.toProperties();
      gameSaved = activity.getSavedGameHandler().saveGame(props);
    }
    return gameSaved;
  }

  @Override
  public void onLevelComplete(int levelNum, int mazeNumber) {
    if (activity.getGameOptions().isSoundEnabled()) {
      soundPool.play(congratsSound, 0.5f, 0.5f, 0, 0, 1); // congrats
    }
  }

  /**
   * Frames are drawn only while the window has focus, such as when no dialog covers it.
   */
  @Override
  public void render() {
    if (hasWindowFocus()) {
      renderFrame();
    }
  }

  @Override
  public void onBugSquished() {
    if (activity.getGameOptions().isSoundEnabled()) {
      soundPool.play(squishSound, 0.5f, 0.5f, 0, 0, 1); // squish
    }
  }

  @Override
  public void onItemCollected(Pickup item) {
    if (activity.getGameOptions().isSoundEnabled()) {
      // Collecting the START marker, or any type other than clock, key or powerup, plays no sound.
      if (item.getType() != Pickup.PickupType.START) {
        if (item.getType() == Pickup.PickupType.CLOCK) {
          soundPool.play(clockSound, 0.5f, 0.5f, 0, 0, 1); // clock
        } else if (item.getType() == Pickup.PickupType.KEY) {
          soundPool.play(keySound, 0.5f, 0.5f, 0, 0, 1); // key
        } else if (item.getType() == Pickup.PickupType.POWERUP) {
          soundPool.play(powerupSound, 0.5f, 0.5f, 0, 0, 1); // powerup
        }
      }
    }
  }

  @Override
  public void onRatesMeasured(float fps, float ups) {
    LogUtil.logVerbose("GameView", "GameLoop fps=" + fps + " sps=" + ups);
  }

  /**
   * Only a positive final score is recorded. A new record counts as updated, while an existing one
   * reports through update() whether it changed. The loop is then stopped and one last frame is
   * drawn so the game-over banner shows.
   */
  @Override
  public void onGameOver() {
    int finalscore = game.getScore().getTotal();
    LogUtil.logVerbose("GameView", "Game Over score=" + finalscore);

    if (finalscore > 0) {
      activity.addBugsSquished(game.getBugsSquished());
      Record totalRecord = Record.findByLevel(activity.getLevels(), game.getLevel());
      boolean recordUpdated = false;
      if (totalRecord == null) {
        // create new total record
        totalRecord = new Record(game.getLevel(), finalscore, game.getStarsPerLevel());
        activity.getLevels().add(totalRecord);
        recordUpdated = true;
      } else {
        // update existing total record
        recordUpdated = totalRecord.update(finalscore, game.getStarsPerLevel());
      }

      // Message.obtain reuses pooled messages; the Bundle carries this game's results and the
      // totals over all records.
      Message msg = Message.obtain();
      msg.getData().putInt("level", game.getLevel());
      msg.getData().putInt("score", finalscore);
      msg.getData().putIntArray("starsLevel", game.getStarsPerLevel());
      msg.getData().putInt("starsMax", game.getStarCount());
      msg.getData().putInt("totalScore", Record.sumPoints(activity.getLevels()));
      msg.getData().putInt("totalStars", Record.sumStars(activity.getLevels()));
      msg.getData().putBoolean("updated", recordUpdated);
      handler.sendMessage(msg);
    }

    gameLoop.stopLoop();
    render();
  }

  @Override
  public void onPlayerDied() {
    if (activity.getGameOptions().isSoundEnabled()) {
      soundPool.play(ouchSound, 0.5f, 0.5f, 0, 0, 1); // ouch
    }

    if (activity.getGameOptions().isVibrationEnabled()) {
      activity.vibrate();
    }

  }

  @Override
  public void onHit() {
    if (activity.getGameOptions().isSoundEnabled()) {
      soundPool.play(trappedSound, 0.5f, 0.5f, 0, 0, 1); // trapped
    }

    if (activity.getGameOptions().isVibrationEnabled()) {
      activity.vibrate();
    }
  }

  /**
   * Builds the map resource name from level and maze number, with maze 1 as 'a'. For example,
   * level 3, maze 2 gives "map_3b".
   */
  @Override
  public byte[] loadMaze(int levelNum, int mazeNumber) {
    String mapid = "map_" + levelNum + (char) ('a' + mazeNumber - 1);
    return assets.loadRawResource(mapid);
  }

  @Override
  public void update() {
    // The game does not advance while unfocused or paused, so time and physics freeze together
    // with drawing.
    if (hasWindowFocus() && !paused) {
      game.updateFrames();
    }
  }

  /**
   * Replaces every renderer for the newly loaded maze. Renderers capture squareSize at
   * construction, and mazeReady is set only at the end.
   */
  @Override
  public void onMazeLoaded(int levelNum, int mazeNumber) {
    Maze maze = game.getMaze();
    Resources res = activity.getResources();

    Drawable floorDrawable = getFloorDrawable(levelNum, mazeNumber);

    Drawable[] balls = new Drawable[2];
    // The ball colour follows the maze number 1–4; any other number reuses blue.
    if (mazeNumber == 1) {
      balls[0] = res.getDrawable(R.drawable.ball_blue);
      balls[1] = res.getDrawable(R.drawable.ball_blue_hi);
    } else if (mazeNumber == 2) {
      balls[0] = res.getDrawable(R.drawable.ball_green);
      balls[1] = res.getDrawable(R.drawable.ball_green_hi);
    } else if (mazeNumber == 3) {
      balls[0] = res.getDrawable(R.drawable.ball_red);
      balls[1] = res.getDrawable(R.drawable.ball_red_hi);
    } else if (mazeNumber == 4) {
      balls[0] = res.getDrawable(R.drawable.ball_purple);
      balls[1] = res.getDrawable(R.drawable.ball_purple_hi);
    } else {
      balls[0] = res.getDrawable(R.drawable.ball_blue);
      balls[1] = res.getDrawable(R.drawable.ball_blue_hi);
    }

    // Items / Doors / Bugs
    Drawable alarmClock = res.getDrawable(R.drawable.clock);
    Drawable powerupBig = activity.getResources().getDrawable(R.drawable.powerup_green);
    Drawable[] holes = new Drawable[2];
    holes[0] = res.getDrawable(R.drawable.mound_up);
    holes[1] = res.getDrawable(R.drawable.mound_down);

    // Index 0 is left null; 'R', 'G' and 'B' keys use indexes 1–3.
    Drawable[] keys = new Drawable[4];
    keys[0] = null;
    keys[1] = res.getDrawable(R.drawable.key_r);
    keys[2] = res.getDrawable(R.drawable.key_g);
    keys[3] = res.getDrawable(R.drawable.key_b);

    Drawable[] exit = new Drawable[2];
    exit[0] = res.getDrawable(R.drawable.exit0);
    exit[1] = res.getDrawable(R.drawable.exit1);

    Drawable trap = res.getDrawable(R.drawable.trap);

    // doors[colors][horizontal/vertical][closed/open]

    Drawable[][][] doors = new Drawable[4][2][2];
    doors[0][0][0] = res.getDrawable(R.drawable.door0hc);
    doors[0][0][1] = res.getDrawable(R.drawable.door0ho);
    doors[0][1][0] = res.getDrawable(R.drawable.door0vc);
    doors[0][1][1] = res.getDrawable(R.drawable.door0vo);
    doors[1][0][0] = res.getDrawable(R.drawable.door1hc);
    doors[1][0][1] = res.getDrawable(R.drawable.door1ho);
    doors[1][1][0] = res.getDrawable(R.drawable.door1vc);
    doors[1][1][1] = res.getDrawable(R.drawable.door1vo);
    doors[2][0][0] = res.getDrawable(R.drawable.door2hc);
    doors[2][0][1] = res.getDrawable(R.drawable.door2ho);
    doors[2][1][0] = res.getDrawable(R.drawable.door2vc);
    doors[2][1][1] = res.getDrawable(R.drawable.door2vo);
    doors[3][0][0] = res.getDrawable(R.drawable.door3hc);
    doors[3][0][1] = res.getDrawable(R.drawable.door3ho);
    doors[3][1][0] = res.getDrawable(R.drawable.door3vc);
    doors[3][1][1] = res.getDrawable(R.drawable.door3vo);

    // Indexed as [bug kind][left/right/up/down][animation frame], per the resource names.
    Drawable[][][] bugs = new Drawable[5][4][4];

    // spider directions:
    bugs[0][0][0] = res.getDrawable(R.drawable.spider_l_0);
    bugs[0][0][1] = res.getDrawable(R.drawable.spider_l_1);
    bugs[0][0][2] = res.getDrawable(R.drawable.spider_l_2);
    bugs[0][0][3] = res.getDrawable(R.drawable.spider_l_3);
    bugs[0][1][0] = res.getDrawable(R.drawable.spider_r_0);
    bugs[0][1][1] = res.getDrawable(R.drawable.spider_r_1);
    bugs[0][1][2] = res.getDrawable(R.drawable.spider_r_2);
    bugs[0][1][3] = res.getDrawable(R.drawable.spider_r_3);
    bugs[0][2][0] = res.getDrawable(R.drawable.spider_u_0);
    bugs[0][2][1] = res.getDrawable(R.drawable.spider_u_1);
    bugs[0][2][2] = res.getDrawable(R.drawable.spider_u_2);
    bugs[0][2][3] = res.getDrawable(R.drawable.spider_u_3);
    bugs[0][3][0] = res.getDrawable(R.drawable.spider_d_0);
    bugs[0][3][1] = res.getDrawable(R.drawable.spider_d_1);
    bugs[0][3][2] = res.getDrawable(R.drawable.spider_d_2);
    bugs[0][3][3] = res.getDrawable(R.drawable.spider_d_3);

    // ant directions:
    bugs[1][0][0] = res.getDrawable(R.drawable.ant_l_0);
    bugs[1][0][1] = res.getDrawable(R.drawable.ant_l_1);
    bugs[1][0][2] = res.getDrawable(R.drawable.ant_l_2);
    bugs[1][0][3] = res.getDrawable(R.drawable.ant_l_3);
    bugs[1][1][0] = res.getDrawable(R.drawable.ant_r_0);
    bugs[1][1][1] = res.getDrawable(R.drawable.ant_r_1);
    bugs[1][1][2] = res.getDrawable(R.drawable.ant_r_2);
    bugs[1][1][3] = res.getDrawable(R.drawable.ant_r_3);
    bugs[1][2][0] = res.getDrawable(R.drawable.ant_u_0);
    bugs[1][2][1] = res.getDrawable(R.drawable.ant_u_1);
    bugs[1][2][2] = res.getDrawable(R.drawable.ant_u_2);
    bugs[1][2][3] = res.getDrawable(R.drawable.ant_u_3);
    bugs[1][3][0] = res.getDrawable(R.drawable.ant_d_0);
    bugs[1][3][1] = res.getDrawable(R.drawable.ant_d_1);
    bugs[1][3][2] = res.getDrawable(R.drawable.ant_d_2);
    bugs[1][3][3] = res.getDrawable(R.drawable.ant_d_3);

    // beetle directions:
    bugs[2][0][0] = res.getDrawable(R.drawable.beetle_l_0);
    bugs[2][0][1] = res.getDrawable(R.drawable.beetle_l_1);
    bugs[2][0][2] = res.getDrawable(R.drawable.beetle_l_2);
    bugs[2][0][3] = res.getDrawable(R.drawable.beetle_l_3);
    bugs[2][1][0] = res.getDrawable(R.drawable.beetle_r_0);
    bugs[2][1][1] = res.getDrawable(R.drawable.beetle_r_1);
    bugs[2][1][2] = res.getDrawable(R.drawable.beetle_r_2);
    bugs[2][1][3] = res.getDrawable(R.drawable.beetle_r_3);
    bugs[2][2][0] = res.getDrawable(R.drawable.beetle_u_0);
    bugs[2][2][1] = res.getDrawable(R.drawable.beetle_u_1);
    bugs[2][2][2] = res.getDrawable(R.drawable.beetle_u_2);
    bugs[2][2][3] = res.getDrawable(R.drawable.beetle_u_3);
    bugs[2][3][0] = res.getDrawable(R.drawable.beetle_d_0);
    bugs[2][3][1] = res.getDrawable(R.drawable.beetle_d_1);
    bugs[2][3][2] = res.getDrawable(R.drawable.beetle_d_2);
    bugs[2][3][3] = res.getDrawable(R.drawable.beetle_d_3);

    // cockroach directions:
    bugs[3][0][0] = res.getDrawable(R.drawable.cockroach_l_0);
    bugs[3][0][1] = res.getDrawable(R.drawable.cockroach_l_1);
    bugs[3][0][2] = res.getDrawable(R.drawable.cockroach_l_2);
    bugs[3][0][3] = res.getDrawable(R.drawable.cockroach_l_3);
    bugs[3][1][0] = res.getDrawable(R.drawable.cockroach_r_0);
    bugs[3][1][1] = res.getDrawable(R.drawable.cockroach_r_1);
    bugs[3][1][2] = res.getDrawable(R.drawable.cockroach_r_2);
    bugs[3][1][3] = res.getDrawable(R.drawable.cockroach_r_3);
    bugs[3][2][0] = res.getDrawable(R.drawable.cockroach_u_0);
    bugs[3][2][1] = res.getDrawable(R.drawable.cockroach_u_1);
    bugs[3][2][2] = res.getDrawable(R.drawable.cockroach_u_2);
    bugs[3][2][3] = res.getDrawable(R.drawable.cockroach_u_3);
    bugs[3][3][0] = res.getDrawable(R.drawable.cockroach_d_0);
    bugs[3][3][1] = res.getDrawable(R.drawable.cockroach_d_1);
    bugs[3][3][2] = res.getDrawable(R.drawable.cockroach_d_2);
    bugs[3][3][3] = res.getDrawable(R.drawable.cockroach_d_3);

    // greenbug directions:
    bugs[4][0][0] = res.getDrawable(R.drawable.greenbug_l_0);
    bugs[4][0][1] = res.getDrawable(R.drawable.greenbug_l_1);
    bugs[4][0][2] = res.getDrawable(R.drawable.greenbug_l_2);
    bugs[4][0][3] = res.getDrawable(R.drawable.greenbug_l_3);
    bugs[4][1][0] = res.getDrawable(R.drawable.greenbug_r_0);
    bugs[4][1][1] = res.getDrawable(R.drawable.greenbug_r_1);
    bugs[4][1][2] = res.getDrawable(R.drawable.greenbug_r_2);
    bugs[4][1][3] = res.getDrawable(R.drawable.greenbug_r_3);
    bugs[4][2][0] = res.getDrawable(R.drawable.greenbug_u_0);
    bugs[4][2][1] = res.getDrawable(R.drawable.greenbug_u_1);
    bugs[4][2][2] = res.getDrawable(R.drawable.greenbug_u_2);
    bugs[4][2][3] = res.getDrawable(R.drawable.greenbug_u_3);
    bugs[4][3][0] = res.getDrawable(R.drawable.greenbug_d_0);
    bugs[4][3][1] = res.getDrawable(R.drawable.greenbug_d_1);
    bugs[4][3][2] = res.getDrawable(R.drawable.greenbug_d_2);
    bugs[4][3][3] = res.getDrawable(R.drawable.greenbug_d_3);

    // set up background
    ThemeAssets themes = new ThemeAssets(getContext(), maze.getTileset());

    boolean shadow = activity.getGameOptions().isShadowEnabled();
    // The renderer is told whether shadows are enabled. If hasShadow() is still false afterwards,
    // the activity shows the renderer error message.
    mazeRenderer = new MazeRenderer(maze, floorDrawable, trap, holes[1], holes[0], themes, squareSize, shadow);

    // show error dialog:
    if (!mazeRenderer.hasShadow()) {
      activity.showRendererError(res.getString(R.string.maze_renderer_error));
    }

    // text renderer:
    textRenderer = new TextRenderer(squareSize);

    // create item renderers
    items.removeAllElements();
    // One marker is built per pickup, in controller order. A key letter outside K/R/G/B leaves the
    // entry null.
    for (Pickup entry : game.getItems()) {
      LevelMarker tile = null;
      if (entry.getType() == Pickup.PickupType.START) {
        tile = new LevelMarker(entry, res.getDrawable(R.drawable.start), squareSize);
      } else if (entry.getType() == Pickup.PickupType.CLOCK) {
        tile = new LevelMarker(entry, alarmClock, squareSize);
      } else if (entry.getType() == Pickup.PickupType.KEY) {
        if (entry.getKey() == 'K') {
          tile = new LevelMarker(entry, keys[0], squareSize);
        } else if (entry.getKey() == 'R') {
          tile = new LevelMarker(entry, keys[1], squareSize);
        } else if (entry.getKey() == 'G') {
          tile = new LevelMarker(entry, keys[2], squareSize);
        } else if (entry.getKey() == 'B') {
          tile = new LevelMarker(entry, keys[3], squareSize);
        }
      } else if (entry.getType() == Pickup.PickupType.POWERUP) {
        tile = new LevelMarker(entry, powerupBig, squareSize);
      }
      items.add(tile);
    }

    this.doors.removeAllElements();
    for (Door entry : game.getGates()) {
      // Orientation 1 selects the second slot, which the door images name as vertical; any other
      // value uses horizontal.
      int offset = (entry.getOrientation() == 1) ? 1 : 0;

      ItemRenderer renderer = null;
      if (entry.getKey() == 'K') {
        Drawable[] set = doors[0][offset];
        renderer = new ItemRenderer(entry, set[0], set[1], squareSize);
      } else if (entry.getKey() == 'R') {
        Drawable[] set = doors[1][offset];
        renderer = new ItemRenderer(entry, set[0], set[1], squareSize);
      } else if (entry.getKey() == 'G') {
        Drawable[] set = doors[2][offset];
        renderer = new ItemRenderer(entry, set[0], set[1], squareSize);
      } else if (entry.getKey() == 'B') {
        Drawable[] set = doors[3][offset];
        renderer = new ItemRenderer(entry, set[0], set[1], squareSize);
      } else if (entry.getKey() == 'E') {
        renderer = new ItemRenderer(entry, exit[0], exit[1], squareSize);
      }
      this.doors.add(renderer);
    }

    // create player renderer
    playerRenderer = new PlayerRenderer(game.getPlayer(), balls, squareSize, getWidth(), getHeight() - hudHeight);

    this.bugs.removeAllElements();
    for (Bug entry : game.getEnemies()) {
      DirectionRenderer renderer = null;

      // Bug type characters '1' to '5' choose image sets 0 to 4.
      if (entry.getType() == '1') {
        // spider
        renderer = new DirectionRenderer(entry, bugs[0], squareSize);
      } else if (entry.getType() == '2') {
        // ant
        renderer = new DirectionRenderer(entry, bugs[1], squareSize);
      } else if (entry.getType() == '3') {
        // beetle
        renderer = new DirectionRenderer(entry, bugs[2], squareSize);
      } else if (entry.getType() == '4') {
        // cockroach
        renderer = new DirectionRenderer(entry, bugs[3], squareSize);
      } else if (entry.getType() == '5') {
        // greenbug
        renderer = new DirectionRenderer(entry, bugs[4], squareSize);
      }

      this.bugs.add(renderer);
    }

    MainActivity.mazeReady = true;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  /**
   * While a maze is ready and the game is running, '!' collects the pickups and '*' finishes the
   * level. Other keys are left to the system. When the game is null or over, every key is
   * consumed.
   */
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (game != null && !game.isGameOver()) {
      if (event.getAction() == KeyEvent.ACTION_DOWN && MainActivity.mazeReady) {
        LogUtil.logVerbose("GameView", "key ACTION_DOWN " + event.getUnicodeChar());
        if (event.getUnicodeChar() == '!') {
          LogUtil.logVerbose("GameView", "cheat:items");
          game.collectPickups();
          return true;
        } else if (event.getUnicodeChar() == '*') {
          LogUtil.logVerbose("GameView", "cheat:maze");
          game.finishLevel();
          return true;
        }
      }

      return false;
    }

    // consume keys once the game is over
    return true;
  }

  /**
   * Readings are accepted at most once per 50 ms. Each is scaled by sensitivity + 2; for example,
   * setting 3 and a reading of 2 give 10.
   */
  @Override
  public void onSensorChanged(SensorEvent event) {
    if (game == null) {
      return;
    }

    // throttle input to every 50ms
    long now = System.currentTimeMillis();
    if ((now - lastSensorTime) < 50) {
      return;
    }
    lastSensorTime = now;

    // determine magnitude settings
    float sensitivity = activity.getGameOptions().getSensitivity() + 2;
    float y = event.values[0] * sensitivity;
    float x = event.values[1] * sensitivity;

    // Swapping axes exchanges which accelerometer value drives the game's x and y.
    if (activity.getGameOptions().isSwapAxes()) {
      y = event.values[1] * sensitivity;
      x = event.values[0] * sensitivity;
    }

    // map the tilt to the current screen rotation
    switch (OrientationHelper.rotation) {
    case Surface.ROTATION_0:
      game.setTarget(-y, x);
      break;
    case Surface.ROTATION_90:
      game.setTarget(x, y);
      break;
    case Surface.ROTATION_180:
      game.setTarget(y, -x);
      break;
    case Surface.ROTATION_270:
      game.setTarget(-x, -y);
      break;
    }

  }

  /**
   * Only ACTION_UP acts; every other action is consumed. After game over, any release returns to
   * the intro.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (game.isGameOver()) {
      // respond to touch forever
      if (event.getAction() != MotionEvent.ACTION_UP) {
        return true;
      }

    } else {
      if (event.getAction() != MotionEvent.ACTION_UP) {
        return true;
      }

      // While paused, a release inside the HUD finishes the level, and the same release also
      // unpauses below.
      if (paused && MainActivity.mazeReady) {
        if (event.getY() < hudHeight) {
          game.finishLevel();
        }
      }

      // A release toggles pause, but pausing happens only once the current phase is done, so intro
      // and completion phases cannot be paused.
      if (paused) {
        paused = false;
      } else if (game.getPhase().isDone()) {
        paused = true;
      }

      // only leave after the save button saved the game
      if (game.getPhase().getState() != StateTimer.Phase.LEVEL_COMPLETE ||
         game.getPhase().isDone() ||
         game.getMazeCount() >= 4 ||
         !saveButtonRect.contains((int) event.getX(), (int) event.getY()) ||
         !trySaveGame()) {
        return true;
      }

      LogUtil.logVerbose("GameView", "saved game at level " + game.getLevel());
      activity.showToast("Saved Game OK");

    }

    // go back
    activity.showIntro(0);

    return true;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  /**
   * Takes the screen wake lock, registers the accelerometer, sizes tiles from the display, places
   * the save button and starts a new loop thread. surfaceDestroyed releases each of these.
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    LogUtil.logDebug("GameView", "GameView surfaceCreated");

    PowerManager pm = activity.getPowerManager();
    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, App.appName);
    wakeLock.acquire();

    Sensor sensor = activity.getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    activity.getSensorManager().registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);

    // create size of maze sprite
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

    // The shorter display side sets the scale, with integer division by 80 done before the float
    // division by 4. For 720 px, 720 / 80 = 9, so mapscale is 2.25 and squareSize is 54, or 47 on
    // extra-large screens.
    int resolution = Math.min(dm.widthPixels, dm.heightPixels);
    float mapscale = resolution / 80 / 4f;

    // slightly smaller squares on extra large screens
    boolean xlargescreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    squareSize = (int) (mapscale * (xlargescreen ? 21 : 24));

    // report results:
    LogUtil.logVerbose("GameView",
        "Display Metrics: " + dm.widthPixels + "x" + dm.heightPixels + " mapscale=" + mapscale + " square_size=" + squareSize);
    hudHeight = squareSize * 2;

    // button for saving current game
    if (this.getWidth() < this.getHeight()) {
      // The save button sits in the middle of the width, between 7/12 and 9/12 of the height; it
      // is narrower in landscape.
      saveButtonRect = new Rect(this.getWidth() * 3 / 8, this.getHeight() * 7 / 12, this.getWidth() * 5 / 8, this.getHeight() * 9 / 12);
    } else {
      saveButtonRect = new Rect(this.getWidth() * 7 / 16, this.getHeight() * 7 / 12, this.getWidth() * 9 / 16, this.getHeight() * 9 / 12);
    }

    // create the game loop thread
    gameLoop = new GameLoop(this, 33);
    gameLoop.setMaxFrameSkip(128);
    gameLoop.start();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    LogUtil.logDebug("GameView", "GameView surfaceDestroyed");
    // The game stays paused when the surface comes back until the player taps.
    paused = true;

    if (wakeLock != null)
      wakeLock.release();

    activity.getSensorManager().unregisterListener(this);

    if (gameLoop != null) {
      gameLoop.stopLoop();
      // The thread is interrupted to wake it from any wait, and the field is cleared so the next
      // surfaceCreated starts a new one.
      gameLoop.interrupt();
      gameLoop = null;
    }
  }

  /**
   * Returns null when textures are off. Otherwise the texture alternates by parity of level plus
   * map: level 2, map 1 sums to 3 and gives stone.
   */
  public Drawable getFloorDrawable(int levelNum, int mapNum) {
    Drawable floor = null;

    if (activity.getGameOptions().isTextureEnabled()) {
      if ((levelNum + mapNum) % 2 == 0) {
        floor = activity.getResources().getDrawable(R.drawable.texture_wood);
      } else {
        floor = activity.getResources().getDrawable(R.drawable.texture_stone);
      }
    }
    return floor;
  }

}
