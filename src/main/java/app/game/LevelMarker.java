/*
 * Draws one pickup as a marker relative to an origin passed to each draw call, reading the
 * pickup's kind, type, key, age and position afresh every time. Only kind 1 is drawn. With a
 * drawable, start pickups keep full width and are opaque only for key 'S', while other pickups
 * pulse by narrowing horizontally. Without a drawable a hairline green circle is drawn, with no
 * pulse.
 */
package app.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import game.Pickup;

public class LevelMarker {

    private Pickup pickup;
    private int size;
    private Drawable drawable;

    // Relative shrink per animation step, cycled to make non-start markers pulse
    private static final float pulseCurve[] = new float[] { 0, 0, 0.05f, 0.1f, 0.15f, 0.2f, 0.3f, 0.4f, 0.55f, 0.75f, 0.95f, 0.75f, 0.55f, 0.4f, 0.3f, 0.2f, 0.15f, 0.1f, 0.05f,
            0, 0 };

    private Paint paint = new Paint();

    public LevelMarker(Pickup pickup, Drawable drawable, int size) {
        this.pickup = pickup;
        this.drawable = drawable;
        this.size = size;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);

    }

    public void draw(Canvas canvas, int px, int py) {

        if (pickup.getKind() == 1) {

            int offset = 0;

            if (pickup.getType() == Pickup.PickupType.START) {
                if (drawable != null) {
                    drawable.setAlpha(pickup.getKey() == 'S' ? 255 : 96);
                }
            } else {
                // Each curve entry lasts three age steps, so the 21 entries repeat every 63; with
                // size 100 and entry 0.95 the offset is 47, leaving an image only 6 wide.
                offset = (int) (size * pulseCurve[(pickup.getAge() / 3) % pulseCurve.length] / 2f);
            }

            if (drawable != null) {
                // Positions are given in units of 1/1080 of the marker size
                int cx = px + pickup.getX() * size / 1080, cy = py + pickup.getY() * size / 1080;
                drawable.setBounds(cx - size / 2 + offset, cy - size / 2, cx + size / 2 - offset, cy + size / 2);
                drawable.draw(canvas);
            } else {
                paint.setColor(Color.GREEN);
                int cx = px + pickup.getX() * size / 1080, cy = py + pickup.getY() * size / 1080;
                canvas.drawOval(new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2), paint);
            }

        }
    }
}
