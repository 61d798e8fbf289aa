/*
 * Moves a ball over a tile maze in integer units, where a cell is 1080 wide and 540 is half a
 * cell. Each update() call applies friction and tilt, adds pusher forces, clamps speed, moves,
 * then bounces off nearby solid tiles and off doors whose key letter the ball does not hold. The
 * ball also carries collected keys, a frame-counted power-up timer and an exit target that
 * moveTowardTarget() walks toward, and the find methods test it against bugs, pickups and traps.
 */
package game;

import java.util.Vector;
import java.util.logging.Logger;

public class Ball {
    private static final Logger logger = Logger.getAnonymousLogger();

    private int x, y;
    private int velocityX, velocityY;
    /**
     * Per-frame speed factor; e.g. a velocity of 90 with no tilt becomes round(86.99...) = 87 on
     * the next update.
     */
    private float friction = 0.96666664f;
    private String name;
    private char symbol;
    private boolean alive;
    /**
     * Key letters held; containsKey() searches this string, so duplicates added by appendKey()
     * change nothing.
     */
    private String keys;
    private int powerTimer;
    private Exit target;
    private int frameCount;

    public Ball(String name, char symbol, int x, int y) {
        this.name = name;
        this.symbol = symbol;
        alive = true;
        target = null;
        // The ball's own symbol counts as its first key, unless it is the zero character.
        keys = symbol != 0 ? Character.toString(symbol) : "";
        reset(x, y);
    }

    private void applyForces(final Maze maze) {
        for (final Pusher pusher : maze.getPushers()) {
            float[] p = pusher.pushVector(this);
            if (p != null) {
                // Each pusher's vector is scaled by its push and divided by 3, the same scale
                // update() applies to tilt; friction was already applied there.
                velocityX = Math.round(velocityX + p[0] * pusher.getPush() / 3);
                velocityY = Math.round(velocityY + p[1] * pusher.getPush() / 3);
            }
        }
    }

    private void collideWithObstacles(Maze maze) {
        // Integer division gives the ball's cell; the nine tiles in the 3x3 block around it are
        // the only tiles tested.
        int minX = (x / 1080) -1;
        int minY = (y / 1080) -1;
        int maxX = (x / 1080) +1;
        int maxY = (y / 1080) +1;
        for (int ix = minX; ix <= maxX; ix++) {
            for (int iy = minY; iy <= maxY; iy++) {
                float[] norm = maze.collideTile(ix, iy, this);
                if (norm != null) {
                    bounce(norm);
                }
            }
        }
        // Check for collisions with doors the ball has no key for
        for (Door door : maze.getDoors()) {
            if (!containsKey(door.getKey())) {
                // A door is tested as a solid square one cell wide centred on its position.
                int doorMinX = door.getX() - 540;
                int doorMaxX = door.getX() + 540;
                int doorMinY = door.getY() - 540;
                int doorMaxY = door.getY() + 540;
                float[] norm = maze.collideRect(doorMinX, doorMinY, doorMaxX, doorMaxY, this);
                if (norm != null) {
                    bounce(norm);
                }
            }
        }
    }

    private void bounce(final float[] normVector) {
        float dotprod = velocityX * normVector[0] + velocityY * normVector[1];
        // Only a velocity pointing into the surface is changed, so a ball already moving away is
        // not pulled back.
        if (dotprod < 0) {
            float multip = -2 * dotprod;
            float vdif_x = normVector[0] * multip;
            float vdif_y = normVector[1] * multip;
            // With a unit normal this reflects the normal part at 80%: velocity (0,-100) against
            // normal (0,1) gives dotprod -100, vdif (0,200) and a new velocity of (0,60).
            velocityX = (int) (velocityX + vdif_x * 4 / 5);
            velocityY = (int) (velocityY + vdif_y * 4 / 5);
            logger.config("collision: normal=(" + normVector[0] + "," + normVector[1] + ")"
                    + " dotprod=" + dotprod
                    + " vdiff=(" + vdif_x + "," + vdif_y + ")"
                    + " vx=(" + velocityX + "," + velocityY + ")");
        }

    }

    public void appendKey(char key) {
        keys += key;
    }

    public boolean containsKey(char key) {
        return (keys.indexOf(key) >= 0);
    }

    public int getFrameCount() {
        return frameCount;
    }

    public Exit getTarget() {
        return target;
    }

    public int getVelocityX() {
        return velocityX;
    }

    public int getVelocityY() {
        return velocityY;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean hasPowerUp() {
        return powerTimer > 0;
    }

    public boolean isAlive() {
        return alive;
    }

    public boolean isOffMap() {
        // 540 and 26460 are the centres of cells 0 and 24; a ball beyond either on any axis is off
        // the map.
        return x < 540 || y < 540 || x > 26460 || y > 26460;
    }

    public void move(float xx, float yy) {
        // The compound assignment truncates the float sum back to int.
        x += xx;
        y += yy;
    }

    public void reset(int newx, int newy) {
        x = newx;
        y = newy;
        velocityX = 0;
        velocityY = 0;
        frameCount = 0;
        alive = true;
        target = null;
        powerTimer = 0;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    /** Updates ball state. */
    public void update(float tx, float ty, Maze maze) {
        frameCount++;
        if (powerTimer > 0) {
            powerTimer--;
        }
        // Tilt adds a third of its value; e.g. velocity 0 and tx 30 give 10.
        velocityX = Math.round(velocityX * friction + tx / 3);
        velocityY = Math.round(velocityY * friction + ty / 3);
        applyForces(maze);
        // Clamping after the pushers bounds each axis to 180 per frame, a sixth of a cell.
        if (velocityX > 180) velocityX = 180;
        if (velocityX < -180) velocityX = -180;
        if (velocityY > 180) velocityY = 180;
        if (velocityY < -180) velocityY = -180;
        x += velocityX;
        y += velocityY;
        // Collisions are checked after the move, so bounce() only changes the velocity used next
        // frame; the position is not pushed back here.
        collideWithObstacles(maze);
    }

    /** Moves one step toward the target, snapping to it when close. */
    public void moveTowardTarget() {
        final float SPEED = 90; // distance per frame
        // Find distance to target
        float distance = (float) Math.sqrt((target.getX() - x) * (target.getX() - x) + (target.getY() - y) * (target.getY() - y));
        if (distance < SPEED) {
            // Less than one frame left; stop and snap to end
            stop();
            x = target.getX();
            y = target.getY();
        } else {
            // Moves exactly SPEED units along the line to the target.
            x = (int) (x + (target.getX() - x) * SPEED / distance);
            y = (int) (y + (target.getY() - y) * SPEED / distance);
        }
    }

    /** Sets power-up. */
    public void setPowerUp(boolean powerUp) {
        // The power-up lasts 900 update() calls.
        this.powerTimer = powerUp ? 900 : 0;
    }

    public void setTarget(Exit target) {
        this.target = target;
    }

    public void stop() {
        velocityX = 0;
        velocityY = 0;
    }

    /** Returns the bug reference if the player is colliding with a bug. */
    public Bug findCollidingBug(Vector<Bug> bugs) {
        for (final Bug bug : bugs) {
            // A square test: both axis distances under 540; inactive bugs are skipped and the
            // first match in vector order wins.
            if (bug.isActive() && Math.abs(x - bug.getX()) < 540 && Math.abs(y - bug.getY()) < 540) {
                return bug;
            }
        }
        return null;
    }

    /** Returns the first pickup within range, otherwise null. */
    public Pickup findPickup(final Vector<Pickup> pickups) {
        for (int i = 0; i < pickups.size(); i++) {
            final Pickup pickup = pickups.elementAt(i);
            if (pickup.isNearPlayer(this)) {
                return pickup;
            }
        }
        return null;
    }

    /** Returns trap if one is within range of ball, otherwise null. */
    public Exit findTrap(Vector<Exit> traps) {
        for (int i = 0; i < traps.size(); i++) {
            Exit trap = traps.elementAt(i);
            if (trap.isNearPlayer(this)) {
                return trap;
            }
        }
        return null;
    }

}
