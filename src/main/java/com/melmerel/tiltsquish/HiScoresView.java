/*
 * SurfaceView that draws one high-score board at a time on a GameLoop thread and animates slides
 * between boards and pages. Swipes and D-pad keys only set the volatile pendingGesture. On each
 * tick, update() moves offsetX or offsetY one step. When an offset passes SMALL_START_OFFSET, it
 * switches table or page and flips to the opposite edge, so the new content slides back to zero.
 * idleTicks drives both the row-by-row reveal in drawBoard and the automatic page-down after a
 * quiet spell. surfaceChanged sizes the board and picks rowsPerPage. surfaceCreated reads density
 * and starts the loop, which surfaceDestroyed stops.
 */
package com.melmerel.tiltsquish;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.game.HiScoreHandler;
import app.game.LogUtil;
import app.game.OrientationHelper;

import flags.FlagCache;

import game.GameLoop;

import hiscore.HiScore;
import hiscore.HiScoreTable;

import java.text.SimpleDateFormat;

public class HiScoresView extends SurfaceView implements GameLoop.Listener, View.OnKeyListener,
		View.OnTouchListener, SwipeDetector.SwipeListener, SurfaceHolder.Callback {

	/**
	 * Row dates are formatted as a month abbreviation and day, e.g. "Mar 05" in an English locale.
	 */
	static private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");

	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed, so it is null whenever no surface
	 * exists.
	 */
	private volatile GameLoop renderThread;
	private MainActivity activity;
	private Paint paint;
	private float density;
	private FlagCache flagCache;
	private SurfaceHolder surfaceHolder;
	private RectF boardBounds;
	private HiScoreHandler scores;
	private Drawable cupIcon;
	/**
	 * Ticks since the current page was shown; rows appear in 10-tick steps, and an automatic
	 * page-down starts after rowsPerPage*15 ticks.
	 */
	private int idleTicks = 0;
	/**
	 * Horizontal slide step, kept within -SMALL_START_OFFSET..SMALL_START_OFFSET; starting at 5
	 * with gesture 'R' makes the first board slide in from the right.
	 */
	private int offsetX = SMALL_START_OFFSET;
	private int offsetY = 0;
	private static final int SMALL_START_OFFSET = 5;
	/**
	 * Gesture codes: 'R' next table, 'L' previous table, 'U' back to rank 1, 'D' next page, and
	 * the zero char for idle. Input callbacks write it and update() reads it.
	 */
	private volatile char pendingGesture = 'R';
	private int tableIndex = 0;
	/**
	 * nextPage advances it by rowsPerPage, and table switches or resetScroll put it back to 1.
	 */
	private int pageStart = 1; //1 based rank
	/**
	 * surfaceChanged replaces this from orientation and board height.
	 */
	private int rowsPerPage = 10;
	private SwipeDetector touchHandler;

	public HiScoresView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (MainActivity) context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		flagCache = FlagCache.getInstance();
		scores = activity.getLevelLoader();
		// Cup icon shown in the header row
		cupIcon = this.activity.getResources().getDrawable(
				R.drawable.button_cup_web);
		touchHandler = new SwipeDetector(this);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setOnTouchListener(this);
		this.setOnKeyListener(this);
		// Requests table 0 before any frame is drawn.
		refresh();
		LogUtil.logDebug("HiScoresView",  "Created HiScoresView");
	}
	
	private void drawBoard(Canvas canvas) {
		// Clear the background
		canvas.drawColor(MainActivity.LIGHT_YELLOW);
		// boardBounds is only set in surfaceChanged, so frames before that show just the
		// background.
		if (boardBounds == null) return;
		// Get current board
		HiScoreTable table = scores.getBoard(tableIndex);
		// Offset steps scale to a fraction of the board: a width of 500 with offsetX 2 gives x =
		// 2*500/5 = 200 pixels to the right.
		float x = (offsetX != 0) ? (offsetX * (int)boardBounds.width() / SMALL_START_OFFSET) : 0;
		// Only the text rows use y; the container itself moves horizontally only.
		float y = (offsetY != 0) ? (offsetY * (int)boardBounds.height() / SMALL_START_OFFSET) : 0;
		// Draw container with rounded border and background
		RectF bounds = boardBounds;
		// boardBounds is copied before offsetting so the slide never alters the stored rectangle.
		if (x != 0) {
			bounds = new RectF(boardBounds);
			bounds.offset(x, 0);
		}
	    paint.setStrokeWidth(density * 10);
		paint.setColor(Color.GRAY);
	    paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(bounds, density * 5, density * 5, paint);
	    paint.setStrokeWidth(0);
	    paint.setColor(0xFFCCCCCC);
        paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(bounds, density * 5, density * 5, paint);
		// Clipping hides text that has slid past the board edge.
		canvas.clipRect(bounds);
		paint.setTextScaleX(1);
		int textX, textY, rows, rowHeight, columnX;
		float wrap;
		
		int orientation = OrientationHelper.orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Rows are the header, one page of scores and one spare row; rowsPerPage 10 gives 12
			// rows, each a twelfth of the board height.
			rows = 1 + rowsPerPage + 1;
			rowHeight = (int)(boardBounds.height() / rows);
			textX = (int)bounds.left + (int)(bounds.width() / 32);
			wrap = bounds.width();
			// No second column in portrait mode
			columnX = -1000;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Use two columns in landscape mode
			rows = 1 + (rowsPerPage/2) + 1;
			// Landscape stacks only half a page per column: 12 rows per page gives 1+6+1 = 8 row
			// heights.
			rowHeight = (int)(boardBounds.height() / rows);
			textX = (int)bounds.left + (int)(bounds.width() / 48);
			columnX = (int)bounds.left + (int)(bounds.width() / 2);
			wrap = bounds.width() / 2f;
		} else {
			// For any other orientation value, only the container is drawn.
			return;
		}
		// Text is drawn on baselines, so the first baseline sits one row below the top; y shifts
		// every row during vertical slides.
		textY = (int)bounds.top + rowHeight + (int)y;
		int iconSize = rowHeight*7/8;
		// Draw header row
		cupIcon.setBounds(textX, textY - iconSize, textX + iconSize, textY);
		cupIcon.draw(canvas);
		paint.setColor(Color.BLACK);
		paint.setTextSize(rowHeight*8/10);
		canvas.drawText(table.getGameName(), textX + (iconSize*3/2),
				textY, paint);
		// Draw scores
		textY += rowHeight;
		paint.setTextSize(rowHeight*7/10);
		// Rows stay hidden until idleTicks passes 10, so a freshly shown page starts empty below
		// the header.
		if (idleTicks > 10) {
			// State 2: fetched
			if (table.getState() == 2) {
				paint.setColor(Color.BLUE);
				// A top score of zero or less is treated as an empty board.
				if (table.getScoreByRank(1) > 0) {
					// Ranks are inclusive, e.g. pageStart 11 with 10 rows asks for ranks 11 to 20.
					HiScore[] entries = table.getRange(pageStart, pageStart + rowsPerPage - 1);
					orientation = OrientationHelper.orientation;
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						for (int n = 0; n < entries.length; n++) {
							// Row n appears once idleTicks exceeds 10n+10, so rows show one by one
							// every 10 ticks.
							if (entries[n] != null && idleTicks > (n * 10 + 10)) drawScoreRow(canvas, entries[n], textX, textY, wrap);
							textY += rowHeight;
						}
					} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						for (int n = 0; n < entries.length/2; n++) {
							// The left column takes the first half of the entries and the right
							// column the second; right-column rows wait 10 ticks more, e.g. with
							// 12 entries, entry 6 appears after 80 ticks.
							int m = entries.length/2 + n;
							if (entries[n] != null && idleTicks > (n * 10 + 10)) drawScoreRow(canvas, entries[n], textX, textY, wrap);
							if (entries[m] != null && idleTicks > (m * 10 + 20)) drawScoreRow(canvas, entries[m], columnX, textY, wrap);
							textY += rowHeight;
						}
					}
				} else {
					canvas.drawText("(no high-scores found)", textX, textY, paint);
				}
			// State 1: fetching
			} else if (table.getState() == 1) {
				canvas.drawText("Loading high-scores...", textX, textY, paint);
			// State 3: fetch failed
			} else if (table.getState() == 3) {
				canvas.drawText("[Unable to load high-scores]", textX, textY, paint);
			}
		}
	}
	
	private void drawScoreRow(Canvas canvas, HiScore score, int textX, int textY, float wrap) {
		// The scale is reset on every row so that one long line's squeeze does not carry over to
		// the next row.
		paint.setTextScaleX(1);
		// Draw rank
		canvas.drawText(score.getRank()+".", textX, textY, paint);
		// The rank column has the fixed width of "00. ", so the names line up whatever the rank's
		// digits.
		int rankWidth = (int) paint.measureText("00. ");
		// Flag icon size
		int iconHeight = (int)(paint.getTextSize()*2/3);
		// The flag box is twice as wide as it is tall, e.g. text size 21 gives a 14 by 28 box.
		int iconWidth = iconHeight*2;
		String text = formatScoreLine(score);
		float width = paint.measureText(text);
		// Lines wider than three quarters of wrap are squeezed horizontally: wrap 400 and width
		// 600 give a scale of 300/600 = 0.5.
		if (width > 3f*wrap/4) {
			paint.setTextScaleX(3f*wrap/4/width);
		}
		canvas.drawText(text, textX+rankWidth+iconWidth*5/4, textY, paint);
		// Draw flag
		Drawable flagDrawable = new BitmapDrawable(getResources(), flagCache.loadFlag(score.getVersion()));
		flagDrawable.setBounds(textX+rankWidth, textY - iconHeight, 
				textX+rankWidth + iconWidth, textY);
		flagDrawable.draw(canvas);
	}
	
	private void refresh() {
  		scores.fetchBoard(tableIndex);
	}
	
	private String formatScoreLine(HiScore s) {
		// The sub-score is added with a star only when positive, giving lines like "name 1200 ★3
		// (Mar 05) extra".
		String subscore = (s.getSubScore() > 0 ? " \u2605" + s.getSubScore() : "");
		return s.getName() + " " + s.getScore() + subscore + " (" + dateFormat.format(s.getDate())
				+ ") " + s.getExtra();
	}
	
	private void nextPage() {
		HiScoreTable table = scores.getBoard(tableIndex);
		// Moves on only if the next page's first rank exists: with 25 entries, pageStart 11 moves
		// to 21, but at 21 the next start of 31 exceeds 25, so the view slides on to the next
		// table instead.
		if ((pageStart + rowsPerPage) <= table.getEntryCount()) {
			pageStart += rowsPerPage;
			idleTicks = 0;
		} else {
			pendingGesture = 'R';
		}
	}

	private void previousTable() {
		tableIndex--;
		// Stepping back from the first table wraps to the last one.
		if (tableIndex < 0) tableIndex = scores.getBoards().length - 1;
  		refresh();
		// Every table switch refetches the board and restarts at rank 1 with the reveal counter
		// cleared.
		pageStart = 1;
		idleTicks = 0;
	}

	private void nextTable() {
		tableIndex++;
		if (tableIndex >= scores.getBoards().length) tableIndex = 0;
  		refresh();
		pageStart = 1;
		idleTicks = 0;
	}
	
	private void resetScroll() {
		pageStart = 1;
		// Using 10 instead of 0 puts the rows one tick from showing, so the first page reappears
		// at once.
		idleTicks = 10;
	}
	
	//
	// Swipe listener
	//
	
	@Override
	public void onSwipeLeft(int x, int y) {
		// Swiping left brings in the next table ('R'), and swiping right the previous one ('L').
		touchHandler.reset();
		pendingGesture = 'R';
	}

	@Override
	public void onSwipeRight(int x, int y) {
		touchHandler.reset();
		pendingGesture = 'L';
	}

	@Override
	public void onSwipeDown(int x, int y) {
		touchHandler.reset();
		pendingGesture = 'U';
	}

	@Override
	public void onSwipeUp(int x, int y) {
		// Swiping up shows the next page ('D'), and swiping down returns to rank 1 ('U').
		touchHandler.reset();
		pendingGesture = 'D';
	}
	
	//
	// Game loop listener
	//
	
	@Override
	public void update() {
		// From rest, 'R' takes 11 ticks: -1 to -5, then a flip to 5 with nextTable, then 4 down to
		// 0; the other gestures mirror this on their own axis.
		if (pendingGesture == 'R') {
			offsetX--;
			if (offsetX < -SMALL_START_OFFSET) {
				offsetX = SMALL_START_OFFSET;
				nextTable();
				offsetY = 0;
			}
			// Returns while the content is still sliding, so the gesture stays pending until the
			// offset reaches zero.
			if (offsetX != 0) return;
		} else if (pendingGesture == 'L') {
			offsetX++;
			if (offsetX > SMALL_START_OFFSET) {
				offsetX = -SMALL_START_OFFSET;
				previousTable();
				offsetY = 0;
			}
			if (offsetX != 0) return;
		} else if (pendingGesture == 'U') {
			offsetY++;
			if (offsetY > SMALL_START_OFFSET) {
				offsetY = -SMALL_START_OFFSET;
				resetScroll();
				offsetX = 0;
			}
			if (offsetY != 0) return;
		} else if (pendingGesture == 'D') {
			offsetY--;
			if (offsetY < -SMALL_START_OFFSET) {
				offsetY = SMALL_START_OFFSET;
				nextPage();
				offsetX = 0;
			}
			if (offsetY != 0) return;
		} else {
			// Scroll down automatically after a while, unless still fetching (state 1)
			HiScoreTable table = scores.getBoard(tableIndex);
			// Idle time counts only while the window has focus and the table is not loading; after
			// rowsPerPage*15 ticks (150 for 10 rows), a page-down starts by itself.
			if (this.hasWindowFocus() && table.getState() != 1) {
				idleTicks++;
				if (idleTicks > (rowsPerPage * 15)) pendingGesture = 'D';
			}
			return;
		}
		// Reached only when an offset has just come back to zero, which ends the gesture.
		pendingGesture = '\0';
	}

	@Override
	public void render() {
		// Drawing is skipped without window focus, just as update() stops counting idle time then.
		if (hasWindowFocus()) drawFrame();
	}

	@Override
	public void onRatesMeasured(float fps, float ups) {
		// Rates unused
	}

	//
	// Keyboard listener
	//
	
	@Override
	public boolean onKey(View targetView, int keyCode, KeyEvent keyEvent) {
		// Only key release acts, so one press gives one gesture; each D-pad direction sets the
		// same code as the matching swipe.
		if (keyEvent.getAction() != KeyEvent.ACTION_UP) return false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				pendingGesture = 'L';
				return true;
			}
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				pendingGesture = 'R';
				return true;
			}
			case KeyEvent.KEYCODE_DPAD_UP: {
				pendingGesture = 'U';
				return true;
			}
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				pendingGesture = 'D';
				return true;
			}
			default: {
				return false;
			}
		}
	}
	
	//
	// Touch listener
	//

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (touchHandler.handleTouch(event)) return true;
		return false;
	}


	public void drawFrame() {
		// lockCanvas can return null when the surface is not available, and the frame is then
		// skipped.
		Canvas c = surfaceHolder.lockCanvas(null);
		if (c != null) {
			drawBoard(c);
			surfaceHolder.unlockCanvasAndPost(c);
		}
	}

	//
	// Surface listener
	//
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Calculate real board bounds within available space
		LogUtil.logVerbose("HiScoresView", "HiScoresView surfaceChanged " + width + "x" + height);
		// Padding is 1/32 of the shorter screen side, e.g. 1080/32 = 33 pixels on a
		// 1080-pixel-wide display.
		int padding = Math.min(getResources().getDisplayMetrics().widthPixels, getResources()
				.getDisplayMetrics().heightPixels) / 32;
		boardBounds = new RectF(padding, padding, getWidth() - padding,
				getHeight() - padding);
		// Adjust rows per page to available height and orientation
		int orientation = OrientationHelper.orientation;
		// Thresholds are in dp through density: with density 2, a 520-pixel board is above 480 but
		// not above 600, so portrait uses 12 rows.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (boardBounds.height() > (density * 300)) {
				rowsPerPage = 15;
			} else if (boardBounds.height() > (density * 240)) {
				rowsPerPage = 12;
			} else if (boardBounds.height() > (density * 200)) {
				rowsPerPage = 10;
			} else {
				rowsPerPage = 8;
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Any other orientation keeps the previous rowsPerPage.
			if (boardBounds.height() > (density * 180)) {
				rowsPerPage = 12; 
			} else {
				rowsPerPage = 10;
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.logVerbose("HiScoresView", "HiScoresView surfaceCreated");
		// Get screen density
		density = getResources().getDisplayMetrics().density;
		// Start drawing thread
		renderThread = new GameLoop(this, 50);
		renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Kill the thread
		if (renderThread != null) {
			// The loop is stopped and interrupted, then the reference is cleared so the next
			// surfaceCreated starts a fresh loop.
			renderThread.stopLoop();
			renderThread.interrupt();
			renderThread = null;
		}
	}

}
