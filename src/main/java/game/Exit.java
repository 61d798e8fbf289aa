/*
 * Holds a fixed maze position with an on/off flag that starts on; position tests compare squared
 * distances.
 */
package game;

/**
 * A point in the maze that stays active until it is switched off.
 */

public class Exit {
    
    private int x, y;
    private boolean active;
    
    public Exit(int newX, int newY) {
        x = newX;
        y = newY;
        active = true;
    }
    
    public int getX() {
        return x;
    }
    
    public int getY() {
        return y;
    }
    
    public boolean isNear(int refX, int refY) {
        int dx = x - refX;
        int dy = y - refY;
        // Squared distance avoids a square root; 291600 is 540 squared, so a point counts only
        // when strictly closer than 540 units.
        return dx * dx + dy * dy < 291600;
    }
    
    public boolean isNearPlayer(Ball player) {
        return isNear(player.getX(), player.getY());
    }
    
    public boolean isActive() {
        return active;
    }
    
    public void setActive(boolean val) {
        active = val;
    }
}
