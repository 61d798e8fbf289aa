/*
 * Draws a Door as a square of side size, centred at its model position scaled by size/1080. The
 * open image is used while the door is open and the other image otherwise; position() returns the
 * same centre that draw() uses.
 */
package app.game;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import game.Door;

public class ItemRenderer {

	private Drawable primary;
	private Drawable secondary;
	private int size;
	private Door model;

	public ItemRenderer(Door model, Drawable primary, Drawable secondary, int size) {
		this.model = model;
		this.primary = primary;
		this.secondary = secondary;
		this.size = size;
	}

	public Door getModel() {
		return model;
	}

	public int[] position(int offsetx, int offsety) {
		int[] pos = new int[2];
		
		pos[0] = (offsetx + model.getX() * size / 1080);
		pos[1] = (offsety + model.getY() * size / 1080);
		
		return pos;
	}
	
	public void draw(Canvas canvas, int offsetx, int offsety) {
		Drawable image;

		// The open state is read again on every draw, so the picture follows the model with no
		// refresh call.
		if (model.isOpen()) {
			image = secondary;
		} else {
			image = primary;
		}

		// Size and position
		int x = (offsetx + model.getX() * size / 1080);
		int y = (offsety + model.getY() * size / 1080);

		// Half of size on each side of the centre; an odd size loses one pixel to integer
		// division.
		image.setBounds(x - (size / 2), y - (size / 2), x + (size / 2), y
		+ (size / 2));
		image.draw(canvas);
	}
}
