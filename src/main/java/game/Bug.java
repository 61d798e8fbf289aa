/*
 * Moves an enemy bug across the same 1080-unit cell grid at a fixed speed set by its type
 * character. chooseMove() is called once per move: between cell centres the bug keeps its
 * direction, and at a centre it snaps onto it and picks a new direction by weighting the four
 * neighbouring cells. Only cells accepted by isFreeCell() get a real weight, which then gets
 * random spread, a penalty for reversing and small bonuses for going straight and from the ball's
 * position.
 */
package game;

import java.util.logging.Logger;

public class Bug {
    private static final Logger logger = Logger.getAnonymousLogger();

    private int x, y;
    private char type;
    /**
     * One of 'u', 'd', 'l', 'r', or ' ' after reset(); lastDirection holds the value it had before
     * the latest move.
     */
    private char direction;
    private char lastDirection;
    private String name;
    private boolean active;
    private int startX, startY; // not cells
    private int speed;
    private int moveCount;

    public Bug(String name, char type, int startx, int starty) {
        this.name = name;
        this.type = type;
        this.startX = startx;
        this.startY = starty;
        active = true;
        moveCount = 0;
        // Types outside '1' to '5' keep speed 0. Each listed speed divides 1080 exactly (e.g. 45 ×
        // 24), so a bug leaving a cell centre lands exactly on the next one.
        switch (type) {
            case '1': speed = 24; break;
            case '2': speed = 30; break;
            case '3': speed = 36; break;
            case '4': speed = 45; break;
            case '5': speed = 36; break;
            default:  break;
        }
        reset();
        logger.info("Create bug name=" + this.name + " type=" + this.type + " startx=" + this.startX + " starty=" + this.startY + " speed=" + speed);
    }

    private boolean isFreeCell(Maze maze, int mx, int my) {
        // Returns true if target cell is inside the maze and free to move to
        if (mx < 0 || my < 0 || mx >= 25 || my >= 25) {
            return false;
        } else if (maze.isWall(mx, my)) {
            return false;
        } else if (maze.tileAt(mx, my) == '-' || maze.tileAt(mx, my) == '~') {
            return false;
        } else {
            // Centre of the candidate cell, used to match exits, pushers and doors by position.
            int px = mx * 1080 + 540;
            int py = my * 1080 + 540;
            // Check whether a tunnel exit at this location
            for (Exit exit : maze.getTunnels()) {
                if (exit.isNear(px, py)) {
                    return false;
                }
            }
            // Don't move to a cell with a pusher
            for (Pusher pusher : maze.getPushers()) {
                // A pusher blocks only when it sits exactly on the cell centre.
                if (pusher.getX() == px && pusher.getY() == py) {
                    return false;
                }
            }
            // Don't move under a door with key 'E'
            for (Door door : maze.getDoors()) {
                // Only doors whose key is 'E' block; bugs pass under all other doors.
                if (door.getKey() == 'E' && door.covers(px, py)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each move helper saves the previous direction before setting the new one; chooseMove() reads
     * both for its straight-ahead bonus.
     */
    private void moveDown(Maze maze) {
        y += speed;
        lastDirection = direction;
        direction = 'd';
    }

    private void moveLeft(Maze maze) {
        x -= speed;
        lastDirection = direction;
        direction = 'l';
    }

    private void moveRight(Maze maze) {
        x += speed;
        lastDirection = direction;
        direction = 'r';
    }

    private void moveUp(Maze maze) {
        y -= speed;
        lastDirection = direction;
        direction = 'u';
    }

    public int getMoves() {
        return moveCount;
    }

    public char getDirection() {
        return direction;
    }

    public char getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isActive() {
        return active;
    }

    /** Make another move in the same direction. */
    public void continueMoving(Maze maze) {
        // With direction ' ' no branch matches and the bug stays put.
        if (direction == 'u') {
            moveUp(maze);
        } else if (direction == 'd') {
            moveDown(maze);
        } else if (direction == 'l') {
            moveLeft(maze);
        } else if (direction == 'r') {
            moveRight(maze);
        }
    }

    /** Move in random but persistent direction. */
    public void chooseMove(Maze maze, Ball ball) {
        // Counted even for an inactive bug, which otherwise does not move.
        moveCount++;
        if (!active) {
            return;
        }
        // If near the cell centre, pick new direction
        int cellX = x / 1080;
        int cellY = y / 1080;
        int centreX = cellX * 1080 + 540;
        int centreY = cellY * 1080 + 540;
        // A bug within 18 units of the centre on both axes counts as at the centre and is snapped
        // onto it.
        boolean nearCentreX = Math.abs(x - centreX) < 18;
        boolean nearCentreY = Math.abs(y - centreY) < 18;
        if (!nearCentreX || !nearCentreY) {
            continueMoving(maze);
            return;
        }
        x = centreX;
        y = centreY;
        // Build array of weights
        int[] weight = new int[4];
        // A free neighbour gets 1000 to 1149; a blocked one stays 0.
        if (isFreeCell(maze, cellX, cellY - 1)) {
            weight[0] = (int) (Math.random() * 150) + 1000; // Top
        }
        if (isFreeCell(maze, cellX, cellY + 1)) {
            weight[1] = (int) (Math.random() * 150) + 1000; // Bottom
        }
        if (isFreeCell(maze, cellX - 1, cellY)) {
            weight[2] = (int) (Math.random() * 150) + 1000; // Left
        }
        if (isFreeCell(maze, cellX + 1, cellY)) {
            weight[3] = (int) (Math.random() * 150) + 1000; // Right
        }
        // Discourage u-turns and favour moving straight
        if (direction == 'd') {
            // Reversing costs 200, leaving 800 to 949, so it loses to any free forward or side
            // cell but still passes the 500 threshold when it is the only way out.
            weight[0] -= 200;
            if (lastDirection != 'd') {
                weight[1] += 75;
            }
        }
        if (direction == 'u') {
            weight[1] -= 200;
            if (lastDirection != 'u') {
                weight[0] += 75;
            }
        }
        if (direction == 'r') {
            weight[2] -= 200;
            if (lastDirection != 'r') {
                weight[3] += 75;
            }
        }
        if (direction == 'l') {
            weight[3] -= 200;
            if (lastDirection != 'l') {
                weight[2] += 75;
            }
        }
        // Adjust weights by the player's position
        if (ball.getY() >= y && ball.getY() - 12 < y) weight[0] += 50; // Up
        if (ball.getY() <= y && ball.getY() + 12 > y) weight[1] += 50; // Down
        if (ball.getX() >= x && ball.getX() - 12 < x) weight[2] += 50; // Left
        if (ball.getX() <= x && ball.getX() + 12 > x) weight[3] += 50; // Right
        // Select most probable direction
        int maxval = 500;
        int maxPos = -1;
        for (int i = 0; i < 4; i++) {
            if (weight[i] > maxval) {
                maxPos = i;
                maxval = weight[maxPos];
            }
        }
        switch (maxPos) {
            case 0:  moveUp(maze); break;
            case 1:  moveDown(maze); break;
            case 2:  moveLeft(maze); break;
            case 3:  moveRight(maze); break;
            // With all four blocked maxPos stays -1, so the bug logs a warning and does not move
            // this call.
            default: logger.warning("Warning: can't move bug at " + x + "," + y); break;
        }
    }

    public void resetMoves() {
        moveCount = 0;
    }

    /**
     * Restores only position and direction; the active flag and move count are kept.
     */
    public void reset() {
        x = startX;
        y = startY;
        direction = ' ';
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
