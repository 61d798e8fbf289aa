package game;

/**
 * A door on one maze cell. The key is the map letter: 'E' for the exit, or 'R', 'G', 'B', 'K'
 * for a door that opens with the key of that colour. Orientation 0 has a wall above it.
 */
public class Door {

    private char key;
    private int orientation;
    private int x, y;
    private boolean open;

    public Door(char key, int orientation, int x, int y) {
        this.key = key;
        this.orientation = orientation;
        this.x = x;
        this.y = y;
    }

    public char getKey() {
        return key;
    }

    public char getType() {
        return key;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isOpen() {
        return open;
    }

    public void setActive(boolean open) {
        this.open = open;
    }

    /**
     * True when the point lies on the door's cell, 1080 units wide and centred on the door.
     */
    public boolean covers(int px, int py) {
        return Math.abs(px - x) < 540 && Math.abs(py - y) < 540;
    }

    /**
     * A bug closer than one cell (1080 * 1080 = 1166400) to the door centre.
     */
    public boolean isNearBug(Bug bug) {
        int dx = bug.getX() - x;
        int dy = bug.getY() - y;
        return dx * dx + dy * dy < 1166400;
    }
}
