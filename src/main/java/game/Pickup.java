/*
 * Describes an item placed on the maze at a unit position, with a type, a key letter, a kind
 * number and an age counter. The static helpers search or filter a vector of pickups by these
 * fields, and isNear() tests closeness to a point or to the ball.
 */
package game;

import java.util.Vector;

public class Pickup {

    public static enum PickupType { START, CLOCK, KEY, POWERUP };

    private PickupType type;
    private int x, y; // Position, not cells
    /**
     * Starts at 0 and grows only through incrementAge().
     */
    private int age;
    private int kind = 0;
    private char key;

    public Pickup(PickupType type, char key, int x, int y, int kind) {
        this.type = type;
        this.key = key;
        this.x = x;
        this.y = y;
        this.kind = kind;
    }

    /** Returns the first pickup of the given type with the given key, or of the given type if the key is zero. */
    public static Pickup findByTypeAndKey(final Vector<Pickup> pickups, PickupType type, char key) {
        // Vector order decides; with key '\0' the first pickup of the type matches whatever its
        // own key.
        for (final Pickup pickup : pickups) {
            if (pickup.getType() == type && pickup.getKey() == key) {
                return pickup;
            } else if (pickup.getType() == type && key == '\0') {
                return pickup;
            }
        }
        return null;
    }

    public static Vector<Pickup> filterByType(final Vector<Pickup> pickups, PickupType type) {
        Vector<Pickup> matches = new Vector<Pickup>();
        for (final Pickup pickup : pickups) {
            if (pickup.getType() == type) {
                matches.add(pickup);
            }
        }
        return matches;
    }

    public static Vector<Pickup> filterByTypeAndKind(final Vector<Pickup> pickups, PickupType type, int kind) {
        Vector<Pickup> matches = new Vector<Pickup>();
        for (final Pickup pickup : pickups) {
            if (pickup.getType() == type && pickup.getKind() == kind) {
                matches.add(pickup);
            }
        }
        return matches;
    }

    /** Returns a random item that matches properties. */
    public static Pickup pickRandom(Vector<Pickup> pickups, PickupType type, int kind) {
        Vector<Pickup> matches = filterByTypeAndKind(pickups, type, kind);
        if (matches.size() > 0) {
            // Math.random() is below 1, so the index stays within 0 to size-1 and each match is
            // equally likely; null comes back when none match.
            return matches.elementAt((int) (Math.random() * matches.size()));
        } else {
            return null;
        }
    }

    public void incrementAge() {
        age++;
    }

    public int getAge() {
        return age;
    }

    public char getKey() {
        return key;
    }

    public int getKind() {
        return kind;
    }

    public PickupType getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isNear(int targetX, int targetY) {
        // Is this pickup within range?
        return (x - targetX) * (x - targetX) + (y - targetY) * (y - targetY) <= 540 * 540;
    }

    public boolean isNearPlayer(Ball ball) {
        return isNear(ball.getX(), ball.getY());
    }

    public void setKey(char key) {
        this.key = key;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

}
