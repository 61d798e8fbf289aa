/*
 * Draws the Ball and works out scroll offsets that follow it through a maze larger than the view.
 * Both the offsets and the drawing use the model position scaled by size/1080. A powered-up ball
 * blinks between two frames, a dead ball with a target is drawn a little smaller, and a dead ball
 * without a target is not drawn.
 */
package app.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import game.Ball;

public class PlayerRenderer {

	private Paint paint = new Paint();
	private Drawable[] frames;
	private int size;
	private int iconSize;
	private Ball model;

	public PlayerRenderer(Ball model, Drawable[] frames, int size, int width, int height) {
		this.size = size;
		this.model = model;
		this.frames = frames;
		// Half-width of the drawn ball: with size 1080 it is 472, so the ball is 944 pixels
		// across.
		this.iconSize = size * 472/1080;
		
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * The result lies between 0 and mazeWidth-viewWidth. For a maze 2000 wide in a view 1000 wide:
	 * a ball at 1000 gives tmp 0 and offset 500, and a ball at 1500 or beyond clamps tmp to 0.5
	 * and gives 1000. A maze narrower than the view returns half of the negative gap.
	 */
	public int horizontalOffset(int mazeWidth, int viewWidth) {
		int x = mazeWidth - viewWidth;
		if (x > 0) {
			int pos = model.getX() * size / 1080;
			
			float tmp = ((float) (pos - (mazeWidth / 2)) * 2) / mazeWidth;
			if (tmp < -0.5F) {
				tmp = -0.5F;
			}
			if (tmp > 0.5F) {
				tmp = 0.5F;
			}
			x = (int)((tmp + 0.5F) * x);
		} else {
			x /= 2;
		}
		return x;
	}

	/**
	 * Same mapping as horizontalOffset, applied to the y axis and the maze height.
	 */
	public int verticalOffset(int mazeHeight, int viewHeight) {
		// Size and position
		int y = mazeHeight - viewHeight;
		if (y > 0) {
			int pos = model.getY() * size / 1080;
			
			float tmp = ((float) (pos - (mazeHeight / 2)) * 2) / mazeHeight;
			if (tmp < -0.5F) {
				tmp = -0.5F;
			}
			if (tmp > 0.5F) {
				tmp = 0.5F;
			}
			y = (int)((tmp + 0.5F) * y);
		} else {
			y /= 2;
		}
		return y;
	}

	public Ball getModel() {
		return model;
	}

	public void draw(Canvas canvas, int offsetx, int offsety) {
		if (model.isAlive()) {
			// Size and position
			int x = (offsetx + model.getX() * size / 1080);
			int y = (offsety + model.getY() * size / 1080);

			// Determine look based on frame
			if (model.hasPowerUp() && model.getFrameCount() / 3 % 20 < 10) {
				frames[1].setBounds(x - iconSize, y - iconSize, x + iconSize,
						y + iconSize);
				frames[1].draw(canvas);
			} else {
				frames[0].setBounds(x - iconSize, y - iconSize, x + iconSize,
						y + iconSize);
				frames[0].draw(canvas);
			}
		} else if (model.getTarget() != null) {
			// Size and position
			int x = (offsetx + model.getX() * size / 1080);
			int y = (offsety + model.getY() * size / 1080);
			// Seven eighths of the living size: an iconSize of 472 gives 413.
			int m = iconSize * 7/8;
			frames[0].setBounds(x - m, y - m, x + m, y + m);
			frames[0].draw(canvas);
		}

	}
	/**
	 * Stretches the normal frame to a caller-given rectangle, whatever the model's state.
	 */
	public void drawInBounds(Canvas canvas, Rect rect) {
		frames[0].setBounds(rect);
		frames[0].draw(canvas);
	}
}
