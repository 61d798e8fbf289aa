/*
 * Draws a FloatingText as a label with a one-pixel shadow. The label's offset depends on its
 * remaining life, and its colours are chosen by the model's colour code.
 */
package app.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import game.FloatingText;

public class TextRenderer {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textSize;
	private int primaryColor = Color.RED;
	private int secondaryColor = 0xFFE89710;
	private int highlightColor = 0xFF20FF40;

	public TextRenderer(int textSize) {
		this.textSize = textSize;
		// Labels are drawn at two thirds of textSize, while positions and rise are still measured
		// in full textSize.
		paint.setTextSize(textSize * 2/3);
		paint.setFakeBoldText(true);
	}

	public void drawLabel(Canvas canvas, FloatingText model, int x, int y) {

		// Negative life means the label has expired, so nothing is drawn.
		if (model.getLife() < 0) {
			return;
		}

		// Size and position
		int ty = model.getLife() * (textSize / 2) / 300;
		x += (model.getX() * textSize / 1080);
		y += (model.getY() * textSize / 1080);
		y += (ty - (textSize / 2));

		// Shadow
		if (model.getColour() == 2) {
			paint.setColor(highlightColor);
		} else {
			paint.setColor(0xFF444444);
		}
		canvas.drawText(model.getText(), x - 1, y - 1, paint);

		// Text
		if (model.getColour() == 0) {
			paint.setColor(primaryColor);
		} else {
			paint.setColor(secondaryColor);
		}
		canvas.drawText(model.getText(), x, y, paint);
	}
}
