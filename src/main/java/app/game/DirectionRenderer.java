/*
 * Draws a Bug with one of four directional sprite rows, scaling the bug's model coordinates by
 * size/1080 to get a screen centre. The animation frame comes from the bug's move count, and
 * position() gives the same centre that draw() uses.
 */
package app.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import game.Bug;

public class DirectionRenderer {
	private Paint paint = new Paint();
	/**
	 * Indexed [direction][frame]: row 0 for 'l', 1 for 'r', 2 for 'u' and 3 for 'd'; column 0 is
	 * the frame used while the bug is inactive, and columns 1 to 3 are the moving frames.
	 */
	private Drawable[][] frames;
	/**
	 * Kept between calls, so a direction other than the four letters redraws whatever drawable was
	 * chosen last.
	 */
	private Drawable current;
	private int size;
	private Bug model;

	public DirectionRenderer(Bug model, Drawable[][] frames, int size) {
		this.size = size;
		this.model = model;
		this.frames = frames;
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public Bug getModel() {
		return model;
	}

	public int[] position(int offsetx, int offsety) {
		// Size and position
		int[] pos = new int[2];
		pos[0] = offsetx + model.getX() * size / 1080;
		pos[1] = offsety + model.getY() * size / 1080;
		return pos;
	}

	public void draw(Canvas canvas, int offsetx, int offsety) {
		int frame = 0;

		if (model.isActive()) {
			// Each frame is held for 9 moves, and frames 1, 2, 3 repeat: moves 27 gives 27/9=3,
			// 3%3=0, frame 1; moves 45 gives 5%3=2, frame 3.
			frame = model.getMoves() / 9 % 3 + 1;
		}

		// Move direction
		if (model.getDirection() == 'l') {
			current = frames[0][frame];
		} else if (model.getDirection() == 'r') {
			current = frames[1][frame];
		} else if (model.getDirection() == 'u') {
			current = frames[2][frame];
		} else if (model.getDirection() == 'd') {
			current = frames[3][frame];
		}

		// An inactive bug past 300 moves is not drawn, but the next call picks a drawable again
		// from its direction.
		if (!model.isActive() && model.getMoves() > 300) {
			current = null;
		}

		if (current != null) {
			// Size and position
			int x = (offsetx + model.getX() * size / 1080);
			int y = (offsety + model.getY() * size / 1080);

			// A square size pixels wide, centred on the scaled position.
			current.setBounds(x - (size / 2), y - (size / 2), x
					+ (size / 2), y + (size / 2));
			current.draw(canvas);
		}
	}

	public void drawIcon(Canvas canvas, int offsetx, int offsety, int width,
			int height) {
		// The icon reuses the first moving frame of the up row, stretched to the given rectangle.
		frames[2][1].setBounds(offsetx, offsety, offsetx + width, offsety
				+ height);
		frames[2][1].draw(canvas);
	}
}
