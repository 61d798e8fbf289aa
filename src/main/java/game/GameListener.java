/*
 * Callbacks a level controller uses to report game events and to obtain the raw maze data for a
 * level and maze number.
 */
package game;

/**
 * An event listener for level interaction.
 */

public interface GameListener {

    void onLevelComplete(int level, int mazeCount);
    void onBugSquished();
    void onItemCollected(Pickup pickup);
    void onGameOver();
    void onPlayerDied();
    void onHit();
    byte[] loadMaze(int level, int mazeCount);
    void onMazeLoaded(int level, int mazeCount);
}
