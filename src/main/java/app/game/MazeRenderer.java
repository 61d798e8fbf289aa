/*
 * Pre-renders a 25-by-25 tile maze into off-screen bitmaps once, inside the constructor, so that
 * each frame only has to blit finished images through drawShadow and drawMaze. The constructor
 * paints the background, tunnel markers, pusher pellets and wall gradients in that order. It then
 * adds the wall-skin layer, where diagonal and centre tiles have part of their skin cut away by a
 * mask bitmap through a small scratch tile. recycle frees both bitmaps, after which the draw
 * methods do nothing and hasShadow returns false.
 */
package app.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Vector;

import game.Exit;
import game.Maze;
import game.Pusher;

public class MazeRenderer {
	private static final String TAG = "MazeRenderer";

	/**
	 * Holds only the wall-skin layer when the caller asks for a separate maze image; it is
	 * ARGB_8888, so pixels not covered by a skin keep the transparent state a new bitmap starts
	 * with. It is null when not requested or when allocation failed.
	 */
	private Bitmap fullMazeBitmap;
	/**
	 * Always 25 * tileSize pixels square, with no alpha channel; for tileSize 32 that is 800x800
	 * at 2 bytes per pixel, about 1.28 MB, half the cost of ARGB_8888.
	 */
	private Bitmap fullShadowBitmap;
	private Paint shadowPaint = new Paint();
	/**
	 * DST_OUT keeps the destination only where the source is transparent, so drawing a mask with
	 * this paint erases the skin wherever the mask is opaque.
	 */
	private Paint clearPaint = new Paint();
	/**
	 * Pixel edge length of one maze tile; every position and size in this class is a multiple or
	 * fraction of it.
	 */
	private int tileSize;

	/**
	 * Draws background, markers, pellets and wall gradients into the shadow bitmap. The shadow layer goes into the
	 * shadow bitmap, or into a separate full maze bitmap if one is requested and can be created.
	 * 
	 * @param maze
	 * @param backgroundDrawable
	 * @param markerDrawable
	 * @param pelletNormalDrawable
	 * @param pelletNitroDrawable
	 * @param themeAssets
	 * @param tileSize
	 * @param createFullMazeImage
	 */
	public MazeRenderer(Maze maze, Drawable backgroundDrawable, Drawable markerDrawable, Drawable pelletNormalDrawable, Drawable pelletNitroDrawable, ThemeAssets themeAssets, int tileSize, boolean createFullMazeImage) {
		recycle();
		this.tileSize = tileSize;

		if (createFullMazeImage) {
			try {
				// The maze is always 25 tiles per side; for tileSize 40 this asks for 1000x1000
				// ARGB pixels, about 4 MB, so OutOfMemoryError is caught and leaves the field null
				// instead of ending the app.
				fullMazeBitmap = Bitmap.createBitmap(25 * tileSize, 25 * tileSize, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
			}

			if (fullMazeBitmap == null) {
				LogUtil.logInfo(TAG, "Error: cannot create fullMazeBitmap");
				// Clearing the flag sends the skin layer into the shadow bitmap further down, so
				// the maze is still drawn complete, just in one image.
				createFullMazeImage = false;
			}

		}
		try {
			fullShadowBitmap = Bitmap.createBitmap(25 * tileSize, 25 * tileSize, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
		}

		if (fullShadowBitmap == null) {
			LogUtil.logInfo(TAG, "Error: cannot create fullShadowBitmap");
			// Without the shadow bitmap nothing is drawn at all; a maze bitmap created just before
			// stays allocated but blank, and hasShadow reports false.
			return;
		}

		shadowPaint.setColor(Color.DKGRAY);
		// The erasing mode must be set before drawShadowLayer runs, because that method uses this
		// paint for every masked tile.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		Canvas shadowCanvas = new Canvas(fullShadowBitmap);

		// Order matters: the background covers the whole canvas, so it must come first; markers
		// and pellets come next, so wall gradients drawn after them overlap them near walls.
		drawBackground(shadowCanvas, backgroundDrawable);
		drawMarkers(shadowCanvas, markerDrawable, maze.getTunnels());
		drawPellets(shadowCanvas, pelletNormalDrawable, pelletNitroDrawable, maze.getPushers());
		drawWalls(shadowCanvas, maze, themeAssets);

		// Exactly one of these two branches runs, so the skins are drawn either onto the shadow
		// image or into the separate maze image, never both.
		if (!createFullMazeImage)
			drawShadowLayer(shadowCanvas, maze, themeAssets);

		if (createFullMazeImage)
			drawShadowLayer(new Canvas(fullMazeBitmap), maze, themeAssets);
	}

	/**
	 * A non-null drawable is stretched to the full canvas, for example 1000x1000 for tileSize 40;
	 * a null one falls back to a flat light grey fill.
	 */
	private void drawBackground(Canvas canvas, Drawable drawable) {

		if (drawable != null) {
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		} else {
			canvas.drawColor(Color.LTGRAY);
		}

	}

	/**
	 * Two passes per tile. For an open tile, up to twelve shading pieces are stretched over that
	 * tile, chosen by which neighbours are 'X'. Then, for any tile, its own character picks a
	 * full-tile gradient ('X') or a two-by-two tile gradient ('/', '\\', 'O', 'Q'). Neighbour
	 * presence is tested with tileAt == 'X', while own-tile checks and the choice of small
	 * variants use isWall.
	 */
	private void drawWalls(Canvas canvas, Maze maze, ThemeAssets themeAssets) {
		for (int y = 0; y < 25; y++) {
			for (int x = 0; x < 25; x++) {

				if (!maze.isWall(x, y)) {
					// not a wall tile so check neighbours for gradient tile
					int left = x * tileSize;
					int top = y * tileSize;
					int right = left + tileSize;
					int bottom = top + tileSize;

					Drawable drawable = null;

					// A wall above contributes two pieces: a top-left half here and a top-right
					// half further down. Each switches to its small variant when the side
					// neighbour on its own side is a wall. For example, with 'X' above and a wall
					// to the left, this draws the small top-left piece.
					if (maze.tileAt(x, y - 1) == 'X') {
						// has wall above
						if (maze.isWall(x - 1, y)) {
							drawable = themeAssets.getGradientTopLeftTopSmall();
						} else {
							drawable = themeAssets.getGradientTopLeftTop();

						}
						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);

					}

					if (maze.tileAt(x - 1, y) == 'X') {
						// has wall to left
						if (maze.isWall(x, y - 1)) {
							drawable = themeAssets.getGradientTopLeftLeftSmall();
						} else {
							drawable = themeAssets.getGradientTopLeftLeft();

						}
						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);
					}

					// The corner piece is drawn only when both orthogonal neighbours touching that
					// corner are open; otherwise the edge pieces already shade that corner.
					if (maze.tileAt(x - 1, y - 1) == 'X' && !maze.isWall(x, y - 1) && !maze.isWall(x - 1, y)) {
						// has wall to top left diagonal
						drawable = themeAssets.getGradientTopLeft();
						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);
					}

					if (maze.tileAt(x, y - 1) == 'X') {
						// has wall above
						if (maze.isWall(x + 1, y)) {
							drawable = themeAssets.getGradientTopRightTopSmall();
						} else {
							drawable = themeAssets.getGradientTopRightTop();

						}
						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);

					}

					if (maze.tileAt(x + 1, y) == 'X') {
						// has wall to right
						if (maze.isWall(x, y - 1)) {
							drawable = themeAssets.getGradientTopRightRightSmall();
						} else {
							drawable = themeAssets.getGradientTopRightRight();

						}
						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);
					}

					if (maze.tileAt(x + 1, y - 1) == 'X' && !maze.isWall(x, y - 1) && !maze.isWall(x + 1, y)) {
						// has wall to top right diagonal
						drawable = themeAssets.getGradientTopRight();
						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);
					}

					if (maze.tileAt(x, y + 1) == 'X') {
						// has wall below
						if (maze.isWall(x - 1, y)) {
							drawable = themeAssets.getGradientBottomLeftBottomSmall();
						} else {
							drawable = themeAssets.getGradientBottomLeftBottom();

						}
						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);
					}

					if (maze.tileAt(x - 1, y) == 'X') {
						// has wall to left
						if (maze.isWall(x, y + 1)) {
							drawable = themeAssets.getGradientBottomLeftLeftSmall();
						} else {
							drawable = themeAssets.getGradientBottomLeftLeft();

						}
						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);
					}

					if (maze.tileAt(x - 1, y + 1) == 'X' && !maze.isWall(x, y + 1) && !maze.isWall(x - 1, y)) {
						// has wall to bottom left diagonal
						drawable = themeAssets.getGradientBottomLeft();
						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);
					}

					if (maze.tileAt(x, y + 1) == 'X') {
						// has wall below
						if (maze.isWall(x + 1, y)) {
							drawable = themeAssets.getGradientBottomRightBottomSmall();
						} else {
							drawable = themeAssets.getGradientBottomRightBottom();
						}

						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);
					}

					if (maze.tileAt(x + 1, y) == 'X') {
						// has wall to right
						if (maze.isWall(x, y + 1)) {
							drawable = themeAssets.getGradientBottomRightRightSmall();
						} else {
							drawable = themeAssets.getGradientBottomRightRight();
						}

						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);
					}

					if (maze.tileAt(x + 1, y + 1) == 'X' && !maze.isWall(x, y + 1) && !maze.isWall(x + 1, y)) {
						// has wall to bottom right diagonal
						drawable = themeAssets.getGradientBottomRight();
						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);
					}

				}

				// This pass runs for every tile, open or wall, independent of the neighbour
				// shading above, so a tile can get both kinds of drawing.
				if (maze.tileAt(x, y) == 'X') {
					int left = x * tileSize;
					int top = y * tileSize;
					Drawable drawable = themeAssets.getGradientX();
					drawable.setBounds(left, top, left + tileSize, top + tileSize);
					drawable.draw(canvas);

				} else if (maze.tileAt(x, y) == '/') {
					// forwardslash
					Drawable drawable = null;
					boolean[] isSame = maze.sameNeighbors(x, y, 'X');

					if (isSame[0] || isSame[1]) {
						// has wall to left or above
						drawable = themeAssets.getGradientStartTopLeft();

						int left = x * tileSize;
						int top = y * tileSize;

						// The gradient spans two by two tiles anchored at this tile, so it reaches
						// one tile right and one tile down; the other branch shifts the anchor
						// instead so the same size ends at this tile.
						drawable.setBounds(left, top, left + (tileSize * 2), top + (tileSize * 2));
						drawable.draw(canvas);

					} else if (isSame[2] || isSame[3]) {
						// right or below

						drawable = themeAssets.getGradientStartBottomRight();

						// Anchoring one tile up and left makes the square end at this tile's
						// bottom-right corner: for tileSize 40 at (5,6), the bounds are 160..240
						// by 200..280, covering columns 4 and 5 and rows 5 and 6.
						int left = (x - 1) * tileSize;
						int top = (y - 1) * tileSize;

						drawable.setBounds(left, top, left + (tileSize * 2), top + (tileSize * 2));
						drawable.draw(canvas);
					}

				} else if (maze.tileAt(x, y) == '\\') {
					// backslash
					Drawable drawable = null;
					boolean[] isSame = maze.sameNeighbors(x, y, 'X');

					if (isSame[0] || isSame[3]) {
						// has wall to left or bottom

						drawable = themeAssets.getGradientStartBottomLeft();

						int left = x * tileSize;
						// Starts one row above, so the square covers columns x and x+1 and rows
						// y-1 and y, ending at this tile's bottom edge.
						int top = (y - 1) * tileSize;

						drawable.setBounds(left, top, left + (tileSize * 2), top + (tileSize * 2));
						drawable.draw(canvas);

					} else if (isSame[1] || isSame[2]) {
						// right or above

						drawable = themeAssets.getGradientStartTopRight();

						int left = (x - 1) * tileSize;
						int top = y * tileSize;

						drawable.setBounds(left, top, left + (tileSize * 2), top + (tileSize * 2));
						drawable.draw(canvas);
					}

				} else if (maze.tileAt(x, y) == 'O') {
					// center
					Drawable drawable = null;

					{
						// Shifting by half a tile centres the two-tile square on this tile's
						// centre: for tileSize 40 at (5,5), left is 200 - 20 = 180, bounds
						// 180..260, whose midpoint 220 is the centre of tile 5. An odd tileSize
						// truncates the half, so 41 gives an offset of 20.
						int left = (x * tileSize) - (tileSize / 2);
						int top = (y * tileSize) - (tileSize / 2);
						drawable = themeAssets.getGradientCenter();
						drawable.setBounds(left, top, left + (tileSize * 2), top + (tileSize * 2));
						drawable.draw(canvas);
					}

				} else if (maze.tileAt(x, y) == 'Q') {
					// center
					Drawable drawable = null;

					// Uses wallNeighbors rather than sameNeighbors; the four pairs are tested in
					// order top-left, top-right, bottom-left, bottom-right, so the first matching
					// pair wins, and if none matches nothing is drawn for this tile.
					boolean[] isSame = maze.wallNeighbors(x, y);

					if (isSame[0] && isSame[1]) {
						// top left
						drawable = themeAssets.getGradientCenterTopLeft();

						int left = x * tileSize;
						int top = y * tileSize;

						drawable.setBounds(left, top, left + (tileSize * 2), top + (tileSize * 2));
						drawable.draw(canvas);
					} else if (isSame[1] && isSame[2]) {
						// top right
						drawable = themeAssets.getGradientCenterTopRight();

						int left = (x - 1) * tileSize;
						int top = y * tileSize;

						drawable.setBounds(left, top, left + (tileSize * 2), top + (tileSize * 2));
						drawable.draw(canvas);
					} else if (isSame[0] && isSame[3]) {
						// btm left
						drawable = themeAssets.getGradientCenterBottomLeft();

						int left = x * tileSize;
						int top = (y - 1) * tileSize;

						drawable.setBounds(left, top, left + (tileSize * 2), top + (tileSize * 2));
						drawable.draw(canvas);
					} else if (isSame[2] && isSame[3]) {
						// btm right
						drawable = themeAssets.getGradientCenterBottomRight();

						int left = (x - 1) * tileSize;
						int top = (y - 1) * tileSize;

						drawable.setBounds(left, top, left + (tileSize * 2), top + (tileSize * 2));
						drawable.draw(canvas);
					}

				}

			}
		}
	}

	/**
	 * Positions are multiplied before dividing to keep precision: for tileSize 40, a pusher at x
	 * 1620 maps to 1620 * 40 / 1080 = 60 px, the centre of tile 1. With radius tileSize / 2 each
	 * pellet is a square about one tile wide, centred on that point.
	 */
	private void drawPellets(Canvas canvas, Drawable pelletNormalDrawable, Drawable pelletNitroDrawable, Vector<Pusher> pushers) {

		for (Pusher pusher : pushers) {
			// scale pusher coords (1080 units per tile) to pixels
			int x = (pusher.getX() * tileSize / 1080);
			int y = (pusher.getY() * tileSize / 1080);

			int radius = tileSize / 2;

			Drawable pelletDrawable;
			// Any positive push value selects the nitro image; zero or negative selects the normal
			// one.
			if (pusher.getPush() > 0)
				pelletDrawable = pelletNitroDrawable;
			else
				pelletDrawable = pelletNormalDrawable;
			pelletDrawable.setBounds(x - radius, y - radius, x + radius, y + radius);
			pelletDrawable.draw(canvas);

		}

	}

	/**
	 * Uses the same scaling as pellets. The single marker drawable is reused for every tunnel by
	 * resetting its bounds before each draw, so order of markers does not matter.
	 */
	private void drawMarkers(Canvas canvas, Drawable markerDrawable, Vector<Exit> markers) {

		for (Exit marker : markers) {
			// scale marker coords (1080 units per tile) to pixels
			int x = (marker.getX() * tileSize / 1080);
			int y = (marker.getY() * tileSize / 1080);

			int radius = tileSize / 2;

			markerDrawable.setBounds(x - radius, y - radius, x + radius, y + radius);

			markerDrawable.draw(canvas);
		}
	}

	/**
	 * Create the Shadow Layer to bring the maze walls into focus.
	 * 
	 * @param canvas
	 * @param maze
	 * @param themeAssets
	 */
	private void drawShadowLayer(Canvas canvas, Maze maze, ThemeAssets themeAssets) {
		// One scratch tile is reused for every masked wall tile; it needs an alpha channel so the
		// holes cut by the mask stay transparent when the tile is copied onto the target canvas.
		Bitmap layerBitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_4444);
		Canvas layerCanvas = new Canvas(layerBitmap);

		for (int y = 0; y < 25; y++) {
			for (int x = 0; x < 25; x++) {

				int left = x * tileSize;
				int top = y * tileSize;
				int right = left + tileSize;
				int bottom = top + tileSize;

				Bitmap maskBitmap = null;
				Drawable drawable = null;

				if (maze.isWall(x, y)) {

					// The variant picks the skin pattern: 1 alternates by column (even x gets
					// SkinA), 2 is a checkerboard on x + y, 3 alternates by row, and any other
					// value uses SkinA everywhere. Example: variant 2 at (2,3) has sum 5, which is
					// odd, so it gets SkinB.
					if ((maze.getVariant() == 1 ? (x % 2 == 0) : maze.getVariant() == 2 ? ((x + y) % 2 == 0) : (maze.getVariant() == 3 ? (y % 2 == 0) : true))) {
						drawable = themeAssets.getSkinA();
					} else {
						drawable = themeAssets.getSkinB();
					}

				}

				// A mask is chosen for these shapes regardless of isWall, but it only has an
				// effect when isWall already chose a skin above; open tiles with these characters
				// draw nothing here.
				if (maze.tileAt(x, y) == '/') {
					// forwardslash
					boolean[] isSame = maze.sameNeighbors(x, y, 'X');

					if (isSame[0] || isSame[1]) {
						// has wall to left or above
						maskBitmap = themeAssets.getMaskStartTopLeft();
					} else if (isSame[2] || isSame[3]) {
						// right or below
						maskBitmap = themeAssets.getMaskStartBottomRight();
					}
				} else if (maze.tileAt(x, y) == '\\') {
					// backslash
					boolean[] isSame = maze.sameNeighbors(x, y, 'X');
					if (isSame[0] || isSame[3]) {
						// has wall to left or bottom
						maskBitmap = themeAssets.getMaskStartBottomLeft();
					} else if (isSame[1] || isSame[2]) {
						// right or above
						maskBitmap = themeAssets.getMaskStartTopRight();
					}

				} else if (maze.tileAt(x, y) == 'O') {
					// center
					maskBitmap = themeAssets.getMaskCenter();
				} else if (maze.tileAt(x, y) == 'Q') {
					// center piece
					boolean[] isSame = maze.wallNeighbors(x, y);
					if (isSame[0] && isSame[1]) {
						// top left
						maskBitmap = themeAssets.getMaskCenterTopLeft();

					} else if (isSame[1] && isSame[2]) {
						// top right
						maskBitmap = themeAssets.getMaskCenterTopRight();

					} else if (isSame[0] && isSame[3]) {
						// btm left
						maskBitmap = themeAssets.getMaskCenterBottomLeft();

					} else if (isSame[2] && isSame[3]) {
						// btm right
						maskBitmap = themeAssets.getMaskCenterBottomRight();

					}

				}

				// Plain wall tiles are drawn straight onto the target; masked tiles go through the
				// scratch tile so that erasing affects only that tile's skin and not what lies
				// underneath.
				if (drawable != null) {
					// draw shadow with mask
					if (maskBitmap == null) {
						drawable.setBounds(left, top, right, bottom);
						drawable.draw(canvas);

					} else {
						// The skin is drawn at the scratch tile's origin. The mask is then scaled
						// from its own size to the full scratch tile, so mask bitmaps need not
						// match tileSize.
						drawable.setBounds(0, 0, tileSize, tileSize);
						drawable.draw(layerCanvas);

						// blend mask into shadow layer and draw onto
						// main canvas
						layerCanvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), new Rect(0, 0, layerCanvas.getWidth(), layerCanvas.getHeight()), clearPaint);

						canvas.drawBitmap(layerBitmap, left, top, shadowPaint);
					}
				}

			}
		}

	}

	/**
	 * Each bitmap is recycled and its field nulled, so the draw methods and hasShadow see it as
	 * absent; a second call finds both null and does nothing.
	 */
	public void recycle() {
		if (fullMazeBitmap != null) {
			fullMazeBitmap.recycle();
			fullMazeBitmap = null;
		}

		if (fullShadowBitmap != null) {
			fullShadowBitmap.recycle();
			fullShadowBitmap = null;
		}

	}

	/**
	 * Does nothing when no separate maze image exists; in that case the skins were drawn into the
	 * shadow image, so drawShadow alone shows the whole maze.
	 */
	public void drawMaze(Canvas canvas, int left, int top) {
		if (fullMazeBitmap != null)
			canvas.drawBitmap(fullMazeBitmap, left, top, shadowPaint);
	}

	public void drawShadow(Canvas canvas, int left, int top) {
		if (fullShadowBitmap != null)
			canvas.drawBitmap(fullShadowBitmap, left, top, shadowPaint);
	}

	public boolean hasShadow() {
		return (fullShadowBitmap != null);
	}

}
