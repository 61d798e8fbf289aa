package game;

/**
 * Floor element that pulls or pushes the ball.
 */
public class Pusher {
    private int x;
    private int y;

    /**
     * Push direction, -10 or 10
     */
    private int push;

    public Pusher(int x, int y, int push) {
        this.x = x;
        this.y = y;
        this.push = push;
    }

    public float[] pushVector(Ball player) {
        float dx = player.getX() - this.x;
        float dy = player.getY() - this.y;
        // dx, dy are differences between player X, Y and this pusher's X, Y
        float dist = (float) Math.sqrt(dx * dx + dy * dy);

        // Acts only in a ring from 135 to 540 units, half a tile, around the center; the unit
        // vector points from the pusher to the ball, and getPush carries the sign.
        if ((dist < 540) && (dist > 135)) {
            return new float[] { dx / dist, dy / dist };
        }
        return null;
    }


    /**
     * Push direction, -10 or 10
     */
    public int getPush() {
        return push;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
